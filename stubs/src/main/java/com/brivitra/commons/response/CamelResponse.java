package com.brivitra.commons.response;

import lombok.Data;

/**
 * Stand-in for the maker's commons library: the answer of the statistics-query service.
 */
@Data
public class CamelResponse<T> {

    private boolean success;

    private T data;
}
