/*
 * Extends the checking record with two large JSON text fields, one for each side of a compared
 * order. Setters trim the values before storing them.
 */
package com.brivitra.payorder.order.mvc.dao.defaultdatabase.model;

import java.io.Serializable;

public class AutoOrderCheckingWithBLOBs extends AutoOrderChecking implements Serializable {
    /**
     * 支付机构订单
     */
    private String payOrderJson;

    /**
     * 第三方订单
     */
    private String modifyOrderJson;

    private static final long serialVersionUID = 1L;

    public String getPayOrderJson() {
        return payOrderJson;
    }

    public void setPayOrderJson(String payOrderJson) {
        // Null stays null, and other values lose leading and trailing whitespace; for example, "
        // {} " is stored as "{}".
        this.payOrderJson = payOrderJson == null ? null : payOrderJson.trim();
    }

    public String getModifyOrderJson() {
        return modifyOrderJson;
    }

    public void setModifyOrderJson(String modifyOrderJson) {
        this.modifyOrderJson = modifyOrderJson == null ? null : modifyOrderJson.trim();
    }

    /**
     * Prints only the hash code and the two JSON fields, not the base-class fields.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" [");
        sb.append("Hash = ").append(hashCode());
        sb.append(", payOrderJson=").append(payOrderJson);
        sb.append(", modifyOrderJson=").append(modifyOrderJson);
        sb.append("]");
        return sb.toString();
    }
}
