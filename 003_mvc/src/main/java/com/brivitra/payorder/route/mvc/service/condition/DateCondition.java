package com.brivitra.payorder.route.mvc.service.condition;

import java.io.Serializable;

import lombok.Data;

/**
 * Finds the table of a logical table for a date (yyyy-MM-dd HH:mm:ss).
 */
@Data
public class DateCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tableName;

    private String date;
}
