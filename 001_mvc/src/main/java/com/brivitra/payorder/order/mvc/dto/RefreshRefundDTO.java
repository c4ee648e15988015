/*
 * Answer of a refund refresh: ids, the outside refund number, appid, a status byte and a
 * preformatted order time string.
 */
package com.brivitra.payorder.order.mvc.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * A refund as refresh-refund leaves it.
 */
@Data
public class RefreshRefundDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long refundId;

    private String refundNumber;

    private Long merchantId;

    private String outRefundNumber;

    private String appid;

    private Byte refundStatus;

    private String refundOrderTime;
}
