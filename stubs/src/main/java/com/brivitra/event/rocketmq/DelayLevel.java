package com.brivitra.event.rocketmq;

/**
 * Stand-in for the maker's RocketMQ library: the broker's delay levels that are used
 * (default levels "1s 5s 10s 30s 1m 2m 3m 4m 5m ...").
 */
public enum DelayLevel {
    FIVE_MINUTES(9);

    private final int level;

    DelayLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
