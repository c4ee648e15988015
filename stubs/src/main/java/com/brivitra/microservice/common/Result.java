package com.brivitra.microservice.common;

import lombok.Data;

/**
 * Stand-in for the maker's micro-service library: the answer of every HTTP call, data on success,
 * error code and message on failure.
 */
@Data
public class Result<T> {

    private boolean success;

    private T data;

    private String errCode;

    private String errMsg;
}
