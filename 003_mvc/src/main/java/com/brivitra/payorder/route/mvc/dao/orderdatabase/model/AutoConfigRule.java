package com.brivitra.payorder.route.mvc.dao.orderdatabase.model;

import java.io.Serializable;

import lombok.Data;

/**
 * The routing rule of a logical table: type (day, month or year) is the span of one physical table.
 */
@Data
public class AutoConfigRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String tableName;

    private String type;
}
