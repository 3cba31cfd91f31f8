/*
 * MyBatis mapper for the credit ledger. Each insert records one change, the balance after it and
 * the operator. findByUserId lists a user's entries newest first, with id breaking ties.
 */
package com.campus.mapper;

import com.campus.entity.CreditLog;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface CreditLogMapper {

    @Insert("INSERT INTO credit_log (user_id, change_value, balance_after, reason, operator_id) " +
            "VALUES (#{userId}, #{changeValue}, #{balanceAfter}, #{reason}, #{operatorId})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(CreditLog creditLog);

    @Select("SELECT * FROM credit_log WHERE user_id = #{userId} ORDER BY create_time DESC, id DESC")
    List<CreditLog> findByUserId(Long userId);
}
