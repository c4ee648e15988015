/*
 * MyBatis mapper for payment order rows: count, insert, and query by example or by key, plus a
 * selective update. Key lookup takes the table name, so the caller chooses which table is read.
 */
package com.brivitra.payorder.order.mvc.dal.orderdatabase.mapper;

import com.brivitra.payorder.order.mvc.dal.orderdatabase.model.OrderPay;
import com.brivitra.payorder.order.mvc.dal.orderdatabase.model.OrderPayExample;
import com.brivitra.payorder.order.mvc.dal.orderdatabase.model.OrderPayWithBLOBs;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface OrderPayDalMapper {
    long countByExample(OrderPayExample example);

    int insertSelective(OrderPayWithBLOBs record);

    List<OrderPayWithBLOBs> selectByExampleWithBLOBs(OrderPayExample example);

    List<OrderPay> selectByExample(OrderPayExample example);

    OrderPayWithBLOBs selectByPrimaryKey(@Param("tableName") String tableName, @Param("id") Long id);

    int updateByPrimaryKeySelective(OrderPayWithBLOBs record);

}
