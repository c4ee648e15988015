/*
 * Refund states with a string name and an integer code. Lookup is by name only, and an unmatched
 * name throws PayOrderException.
 */
package com.brivitra.payorder.common;

import com.brivitra.payorder.order.mvc.exception.PayOrderException;

/**
 * 退款状态
 */
public enum  RefundStatus {
    /**
     * name ：枚举对象名称
     * code ： 枚举代码
     */
    CHANGE("CHANGE",0),
    SUCCESS("SUCCESS",1),         //退款成功
    /**
     * Uses code 0 like CHANGE, so the code alone cannot tell the two apart.
     */
    REFUNDCLOSE("REFUNDCLOSE", 0),   //退款关闭
    PROCESSING("PROCESSING", 2); //退款处理中


    private String name;
    private int code;

    RefundStatus(String name, int code) {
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
     * Exact, case-sensitive match; a null name never matches, so it throws.
     */
    public static RefundStatus getByName(String name) {
        for (RefundStatus value : RefundStatus.values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        throw new PayOrderException("退款状态获取异常");
    }


}
