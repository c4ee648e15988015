package com.brivitra.payorder.route.mvc.service.condition;

import java.io.Serializable;

import lombok.Data;

/**
 * Finds the table of a logical table by a row id.
 */
@Data
public class TableIdCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tableName;

    private Long tableId;
}
