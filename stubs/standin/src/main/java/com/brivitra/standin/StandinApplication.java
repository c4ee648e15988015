package com.brivitra.standin;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Stand-in app for the two remote services the pay-order service calls: pay-transaction (the
 * payment channel, a billing host that is not rebuilt) and statistics-query (order search over an
 * index server that is not here). It keeps everything in memory; the pay-order service's Feign
 * clients point at it through their ribbon.listOfServers settings.
 */
@SpringBootApplication
public class StandinApplication {

    public static void main(String[] args) {
        SpringApplication.run(StandinApplication.class, args);
    }
}
