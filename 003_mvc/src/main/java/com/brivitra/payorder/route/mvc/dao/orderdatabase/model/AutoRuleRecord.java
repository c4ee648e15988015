package com.brivitra.payorder.route.mvc.dao.orderdatabase.model;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A routing row: the physical table tableName + tableSuffix holds the rows created from startTime
 * (inclusive) to endTime (exclusive), with ids from startId to endId.
 */
@Data
public class AutoRuleRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String tableName;

    private String tableSuffix;

    private Date startTime;

    private Date endTime;

    private Long startId;

    private Long endId;
}
