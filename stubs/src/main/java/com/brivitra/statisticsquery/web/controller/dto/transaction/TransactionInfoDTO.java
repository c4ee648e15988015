package com.brivitra.statisticsquery.web.controller.dto.transaction;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Stand-in for the statistics-query service's client library: an indexed order, refund or pre-
 * transaction; createTime routes it to its table.
 */
@Data
public class TransactionInfoDTO implements Serializable {

    private Date createTime;
}
