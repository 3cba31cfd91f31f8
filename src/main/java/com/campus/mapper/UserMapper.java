/*
 * Maps sys_user rows to User objects for lookups by id, username, student id or email, full-row
 * writes, counters and dashboard statistics. The trend query groups sign-ups by calendar day since
 * the date that many days before today, so days without sign-ups are absent rather than zero. The
 * seller ranking sorts by sales_count, caps the result at the given limit and returns plain column
 * maps instead of User objects.
 */
package com.campus.mapper;

import com.campus.entity.User;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface UserMapper {

    @Select("SELECT * FROM sys_user WHERE id = #{id}")
    User findById(Long id);

    /**
     * Like the other single-row lookups, returns null when nothing matches and fails in MyBatis if
     * the column holds duplicates.
     */
    @Select("SELECT * FROM sys_user WHERE username = #{username}")
    User findByUsername(String username);

    @Select("SELECT * FROM sys_user WHERE student_id = #{studentId}")
    User findByStudentId(String studentId);

    @Select("SELECT * FROM sys_user WHERE email = #{email}")
    User findByEmail(String email);

    @Select("SELECT * FROM sys_user")
    List<User> findAll();

    @Insert("INSERT INTO sys_user(username, password, student_id, real_name, avatar, email, credit_score, role, status, create_time) " +
            "VALUES(#{username}, #{password}, #{studentId}, #{realName}, #{avatar}, #{email}, #{creditScore}, #{role}, #{status}, #{createTime})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(User user);

    /**
     * Every listed column, password included, is taken from the object, so callers must pass a
     * fully loaded User or those fields become NULL; create_time is not changed.
     */
    @Update("UPDATE sys_user SET username=#{username}, password=#{password}, student_id=#{studentId}, " +
            "real_name=#{realName}, avatar=#{avatar}, email=#{email}, credit_score=#{creditScore}, " +
            "role=#{role}, status=#{status}, sales_count=#{salesCount}, email_verified=#{emailVerified}, " +
            "real_name_verified=#{realNameVerified} WHERE id=#{id}")
    int update(User user);

    /**
     * COALESCE treats a NULL count as 0, so a user's first sale stores 1 instead of leaving NULL.
     */
    @Update("UPDATE sys_user SET sales_count = COALESCE(sales_count, 0) + 1 WHERE id = #{id}")
    int incrementSalesCount(Long id);

    @Delete("DELETE FROM sys_user WHERE id = #{id}")
    int deleteById(Long id);

    @Select("SELECT COUNT(*) FROM sys_user")
    int countAll();

    @Select("SELECT COUNT(*) FROM sys_user WHERE status = #{status}")
    int countByStatus(Integer status);

    /**
     * Sets the score to an absolute value, so any adjustment has to be computed by the caller
     * beforehand.
     */
    @Update("UPDATE sys_user SET credit_score = #{creditScore} WHERE id = #{id}")
    int updateCreditScore(@Param("id") Long id, @Param("creditScore") Integer creditScore);

    // 查询用户增长趋势（最近N天）
    @Select("SELECT DATE(create_time) as date, COUNT(*) as count FROM sys_user " +
            "WHERE create_time >= DATE_SUB(CURDATE(), INTERVAL #{days} DAY) " +
            "GROUP BY DATE(create_time) ORDER BY date ASC")
    List<Map<String, Object>> selectUserTrend(int days);

    // 查询销量排行榜
    @Select("SELECT u.id, u.username, u.avatar, u.sales_count as salesCount, u.credit_score as creditScore " +
            "FROM sys_user u " +
            "ORDER BY u.sales_count DESC " +
            "LIMIT #{limit}")
    List<Map<String, Object>> selectTopSellers(int limit);
}
