/*
 * MyBatis mapper for the order checking table. Methods come in pairs: the WithBLOBs variants read
 * or write the subclass that also carries the two JSON text fields, and the plain variants use the
 * base type without them. A caller that needs the JSON must use selectByExampleWithBLOBs or
 * selectByPrimaryKey, because selectByExample returns the base type.
 */
package com.brivitra.payorder.order.mvc.dao.defaultdatabase.mapper;

import com.brivitra.payorder.order.mvc.dao.defaultdatabase.model.AutoOrderChecking;
import com.brivitra.payorder.order.mvc.dao.defaultdatabase.model.AutoOrderCheckingExample;
import com.brivitra.payorder.order.mvc.dao.defaultdatabase.model.AutoOrderCheckingWithBLOBs;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoOrderCheckingMapper {
    long countByExample(AutoOrderCheckingExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoOrderCheckingWithBLOBs record);

    int insertSelective(AutoOrderCheckingWithBLOBs record);

    List<AutoOrderCheckingWithBLOBs> selectByExampleWithBLOBs(AutoOrderCheckingExample example);

    List<AutoOrderChecking> selectByExample(AutoOrderCheckingExample example);

    AutoOrderCheckingWithBLOBs selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoOrderCheckingWithBLOBs record, @Param("example") AutoOrderCheckingExample example);

    int updateByExampleWithBLOBs(@Param("record") AutoOrderCheckingWithBLOBs record, @Param("example") AutoOrderCheckingExample example);

    int updateByExample(@Param("record") AutoOrderChecking record, @Param("example") AutoOrderCheckingExample example);

    int updateByPrimaryKeySelective(AutoOrderCheckingWithBLOBs record);

    int updateByPrimaryKeyWithBLOBs(AutoOrderCheckingWithBLOBs record);

    int updateByPrimaryKey(AutoOrderChecking record);
}
