/*
 * MyBatis mapper whose two statements take table names, bound to their SQL by the @Param names
 * shown.
 */
package com.brivitra.payorder.route.mvc.dal.orderdatabase.mapper;

import org.apache.ibatis.annotations.Param;

public interface CopyTableMapper {
    int copyTable(@Param("source") String source, @Param("target") String target);

    void updateAutoIncrement(@Param("target") String target, @Param("increment") long incrementId);
}
