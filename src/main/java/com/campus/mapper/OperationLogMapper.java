/*
 * MyBatis mapper for the operation log. find and count share the same optional filters, so a page
 * and its total count the same rows.
 */
package com.campus.mapper;

import com.campus.entity.OperationLog;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface OperationLogMapper {

    /**
     * Writes only user, type and content; create_time, which the queries sort on, is not set by
     * this insert.
     */
    @Insert("INSERT INTO operation_log (user_id, operation_type, content) VALUES (#{userId}, #{operationType}, #{content})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(OperationLog log);

    /**
     * 按用户和类型筛选（为空则不限），最新的在前
     */
    @Select("<script>SELECT * FROM operation_log <where>" +
            "<if test='userId != null'>user_id = #{userId}</if>" +
            "<if test='operationType != null'> AND operation_type = #{operationType}</if>" +
            "</where> ORDER BY create_time DESC, id DESC LIMIT #{offset}, #{limit}</script>")
    List<OperationLog> find(@Param("userId") Long userId, @Param("operationType") String operationType,
                            @Param("offset") int offset, @Param("limit") int limit);

    /**
     * The <where> element adds WHERE only when a filter is present and strips a leading AND. For
     * example, a null userId with a type gives WHERE operation_type = ?, and both null give no
     * clause.
     */
    @Select("<script>SELECT COUNT(*) FROM operation_log <where>" +
            "<if test='userId != null'>user_id = #{userId}</if>" +
            "<if test='operationType != null'> AND operation_type = #{operationType}</if>" +
            "</where></script>")
    int count(@Param("userId") Long userId, @Param("operationType") String operationType);
}
