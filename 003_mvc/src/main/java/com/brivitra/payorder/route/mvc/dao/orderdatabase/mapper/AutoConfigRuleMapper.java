/*
 * MyBatis mapper for AutoConfigRule rows: count, select and update either by an
 * AutoConfigRuleExample filter or by Long id, insert records, and delete by id only.
 */
package com.brivitra.payorder.route.mvc.dao.orderdatabase.mapper;

import com.brivitra.payorder.route.mvc.dao.orderdatabase.model.AutoConfigRule;
import com.brivitra.payorder.route.mvc.dao.orderdatabase.model.AutoConfigRuleExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoConfigRuleMapper {

    long countByExample(AutoConfigRuleExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoConfigRule record);

    int insertSelective(AutoConfigRule record);

    List<AutoConfigRule> selectByExample(AutoConfigRuleExample example);

    /**
     * MyBatis returns null when no row matches the id.
     */
    AutoConfigRule selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoConfigRule record, @Param("example") AutoConfigRuleExample example);

    int updateByExample(@Param("record") AutoConfigRule record, @Param("example") AutoConfigRuleExample example);

    int updateByPrimaryKeySelective(AutoConfigRule record);

    int updateByPrimaryKey(AutoConfigRule record);
}
