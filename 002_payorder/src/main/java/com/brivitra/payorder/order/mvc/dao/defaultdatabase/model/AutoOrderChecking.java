package com.brivitra.payorder.order.mvc.dao.defaultdatabase.model;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A reconciliation record: an order as it was before and after a bill line corrected it.
 */
@Data
public class AutoOrderChecking implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long orderId;

    private Byte type;

    private Date createTime;

    private Date updateTime;
}
