/*
 * A Lombok bean answering a refund creation: the refund's id and number, a preformatted time
 * string and a status byte.
 */
package com.brivitra.payorder.order.mvc.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * What create-refund answers.
 */
@Data
public class CreateRefundDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long refundId;

    private String refundNumber;

    private String refundOrderTime;

    private Byte refundStatus;
}
