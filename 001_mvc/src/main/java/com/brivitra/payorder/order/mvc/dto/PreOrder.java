package com.brivitra.payorder.order.mvc.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * A pre-created order, with the pre-transaction's number in mode 3.
 */
@Data
public class PreOrder extends CreateOrderDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String transactionNumber;
}
