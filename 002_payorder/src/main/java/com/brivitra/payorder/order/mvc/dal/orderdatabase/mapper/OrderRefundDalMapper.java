/*
 * MyBatis mapper for refund rows. It has the same shape as the payment mapper: example queries,
 * insert, selective update, and key lookup against a table named by the caller.
 */
package com.brivitra.payorder.order.mvc.dal.orderdatabase.mapper;

import com.brivitra.payorder.order.mvc.dal.orderdatabase.model.OrderRefund;
import com.brivitra.payorder.order.mvc.dal.orderdatabase.model.OrderRefundExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface OrderRefundDalMapper {
    long countByExample(OrderRefundExample example);

    int insertSelective(OrderRefund record);

    List<OrderRefund> selectByExample(OrderRefundExample example);

    OrderRefund selectByPrimaryKey(@Param("tableName") String tableName, @Param("id") Long id);

    int updateByPrimaryKeySelective(OrderRefund record);
}
