/*
 * MyBatis mapper that looks up AutoRuleRecord rows for a table name by table id, by a Date, by a
 * date string, or by a date plus a type. Its SQL is bound through the @Param names.
 */
package com.brivitra.payorder.route.mvc.dal.orderdatabase.mapper;

import com.brivitra.payorder.route.mvc.dao.orderdatabase.model.AutoRuleRecord;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface RuleRecordDalMapper {

    AutoRuleRecord selectByTableAndTableId(@Param("tableName") String tableName, @Param("tableId") Long tableId);

    AutoRuleRecord selectByTableAndDate(@Param("tableName") String tableName, @Param("date") Date date);

    /**
     * Takes the date as a String, which getNextTableByDateAndTableName passes through unparsed.
     */
    AutoRuleRecord selectNextTableByTableAndDate(@Param("tableName") String tableName, @Param("date") String date);

    List<AutoRuleRecord> selectByDateAndTableAndChooseType(@Param("tableName") String tableName,
                                                           @Param("date") Date date,
                                                           @Param("type") String type);

    List<AutoRuleRecord> getTableAutoIncrementMaxId(String tableName);

}
