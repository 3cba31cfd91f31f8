/*
 * MyBatis mapper for an order's action log. Each insert records who did what and when.
 * findByOrderId returns the entries oldest first, with id breaking timestamp ties.
 */
package com.campus.mapper;

import com.campus.entity.OrderLog;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface OrderLogMapper {

    @Insert("INSERT INTO order_log (order_id, operator_id, operator_type, action, content, create_time) " +
            "VALUES (#{orderId}, #{operatorId}, #{operatorType}, #{action}, #{content}, #{createTime})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(OrderLog log);

    @Select("SELECT * FROM order_log WHERE order_id = #{orderId} ORDER BY create_time, id")
    List<OrderLog> findByOrderId(Long orderId);
}
