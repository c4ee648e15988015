package com.cloudrelation.customer.product.start;

import org.springframework.boot.SpringApplication;

/**
 * Stand-in for the maker's start helper: runs a Spring Boot application.
 */
public class Start {

    public static void startWithSpringBoot(Class<?> source, String[] args) {
        SpringApplication.run(source, args);
    }
}
