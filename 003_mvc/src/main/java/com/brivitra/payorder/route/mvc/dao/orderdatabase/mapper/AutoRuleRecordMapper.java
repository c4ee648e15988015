/*
 * MyBatis mapper for AutoRuleRecord rows, mirroring the rule mapper: counting, selecting and
 * updating by an AutoRuleRecordExample filter or by Long id, inserting, and deleting by id alone.
 */
package com.brivitra.payorder.route.mvc.dao.orderdatabase.mapper;

import com.brivitra.payorder.route.mvc.dao.orderdatabase.model.AutoRuleRecord;
import com.brivitra.payorder.route.mvc.dao.orderdatabase.model.AutoRuleRecordExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoRuleRecordMapper {

    long countByExample(AutoRuleRecordExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoRuleRecord record);

    int insertSelective(AutoRuleRecord record);

    List<AutoRuleRecord> selectByExample(AutoRuleRecordExample example);

    /**
     * Yields null, not an exception, when the id matches no row.
     */
    AutoRuleRecord selectByPrimaryKey(Long id);

    /**
     * The "record" and "example" names are what the mapped statement refers to; both must stay.
     */
    int updateByExampleSelective(@Param("record") AutoRuleRecord record, @Param("example") AutoRuleRecordExample example);

    int updateByExample(@Param("record") AutoRuleRecord record, @Param("example") AutoRuleRecordExample example);

    int updateByPrimaryKeySelective(AutoRuleRecord record);

    int updateByPrimaryKey(AutoRuleRecord record);
}
