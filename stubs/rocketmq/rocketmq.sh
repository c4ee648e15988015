#!/usr/bin/env bash
# Runs Apache RocketMQ 4.9.7 (from Maven Central) as this machine's message broker: the name server
# on 127.0.0.1:9876 and one broker on 127.0.0.1:10911, store and logs under run/ (not tracked).
#   bash rocketmq.sh start   starts both unless a broker already answers; prints "started" when it
#                            started them, "running" when they were up already
#   bash rocketmq.sh stop    stops what start started, by pid
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=$here/run
namesrv=127.0.0.1:9876
topics="ORDER_TOPIC TRANSACTION_TOPIC"

flags=(-Drocketmq.home.dir="$here" -Duser.home="$run" -Dtls.server.mode=disabled -Drocketmq.client.logRoot="$run/logs"
    -Xms256m -Xmx512m -cp "$run/lib/*")

admin() {
    java -Drocketmq.home.dir="$here" -Duser.home="$run" -Drocketmq.client.logRoot="$run/logs" -cp "$run/lib/*" \
        org.apache.rocketmq.tools.command.MQAdminStartup "$@" -n "$namesrv"
}

# a broker is ready when a real send returns SEND_OK
ready() {
    admin sendMessage -t READY_CHECK -p ready 2>/dev/null | grep -q SEND_OK
}

wait_port() {
    for _ in $(seq 1 60); do
        (echo > "/dev/tcp/127.0.0.1/$1") 2>/dev/null && return 0
        sleep 1
    done
    echo "rocketmq: port $1 did not open" >&2
    return 1
}

start() {
    if [ ! -d "$run/lib" ]; then
        mvn -B -q -f "$here/pom.xml" dependency:copy-dependencies -DoutputDirectory="$run/lib" >&2
    fi
    mkdir -p "$run/logs" "$run/store"
    if (echo > /dev/tcp/127.0.0.1/9876) 2>/dev/null && ready; then
        echo running
        return 0
    fi
    nohup java "${flags[@]}" org.apache.rocketmq.namesrv.NamesrvStartup > "$run/logs/namesrv.out" 2>&1 &
    echo $! > "$run/namesrv.pid"
    wait_port 9876
    cat > "$run/broker.conf" <<CONF
brokerClusterName=DefaultCluster
brokerName=broker-a
brokerId=0
brokerIP1=127.0.0.1
listenPort=10911
namesrvAddr=$namesrv
storePathRootDir=$run/store
storePathCommitLog=$run/store/commitlog
autoCreateTopicEnable=true
autoCreateSubscriptionGroup=true
mappedFileSizeCommitLog=67108864
mappedFileSizeConsumeQueue=60000
maxHashSlotNum=50000
maxIndexNum=200000
CONF
    nohup java "${flags[@]}" --add-opens=java.base/java.nio=ALL-UNNAMED --add-opens=java.base/jdk.internal.ref=ALL-UNNAMED \
        org.apache.rocketmq.broker.BrokerStartup -n "$namesrv" -c "$run/broker.conf" > "$run/logs/broker.out" 2>&1 &
    echo $! > "$run/broker.pid"
    wait_port 10911
    for _ in $(seq 1 30); do
        if ready; then
            # topics made now reach consumers at once, not after the next route refresh
            for topic in $topics; do
                admin updateTopic -c DefaultCluster -t "$topic" -r 4 -w 4 > /dev/null
            done
            echo started
            return 0
        fi
        sleep 1
    done
    echo "rocketmq: the broker did not answer a send" >&2
    return 1
}

stop() {
    for name in broker namesrv; do
        if [ -f "$run/$name.pid" ]; then
            pid=$(cat "$run/$name.pid")
            kill "$pid" 2>/dev/null || true
            for _ in $(seq 1 30); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
            rm -f "$run/$name.pid"
        fi
    done
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: bash rocketmq.sh start|stop" >&2; exit 2 ;;
esac
