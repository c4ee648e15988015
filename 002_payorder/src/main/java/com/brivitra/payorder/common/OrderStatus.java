/*
 * Payment order states, each pairing a status string with an integer code. Lookups go both ways:
 * getByName by string and getByCode by number, and both throw PayOrderException when nothing
 * matches. Some names are gateway-style codes and others are Chinese labels.
 */
package com.brivitra.payorder.common;

import com.brivitra.payorder.order.mvc.exception.PayOrderException;

/**
 * 支付状态
 */
public enum OrderStatus {
    /**
     * name ：枚举对象名称
     * code ： 枚举代码
     */
    NOT_PAID("NOTPAY", 0),   //未支付
    /**
     * Shares code 0 with NOT_PAID, so getByCode(0) always returns NOT_PAID and never this
     * constant.
     */
    USERPAYING("USERPAYING",0),//用户支付中
    PAID("SUCCESS", 1),    //支付成功
    CANCELLED("REVOKED", 2), //已取消
    REFUNDED("REFUND", 3), //已退款
    FAILED("PAYERROR", 4), //支付失败
    PARTIAL_REFUNDED("部分退款", 5), //部分退款
    CLOSED("CLOSED", 6), //支付订单已关闭
    FREEZE("冻结中",7),
    REFUNDPROCESSING("退款中", 8), //退款处理中
    REFUNDFILED("退款失败", 9);    //退款失败

    private String name;
    private int code;

    OrderStatus(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    /**
     * Matches the name exactly and case-sensitively, in declaration order; a null or unknown name
     * throws.
     */
    public static OrderStatus getByName(String name) {
        for (OrderStatus value : OrderStatus.values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        throw new PayOrderException("支付状态获取异常");
    }

    /**
     * Returns the first constant whose code matches; e.g. 0 gives NOT_PAID.
     */
    public static OrderStatus getByCode(int code) {
        for (OrderStatus value : OrderStatus.values()) {
            if (value.code == code) {
                return value;
            }
        }
        throw new PayOrderException("支付状态获取异常");
    }

}
