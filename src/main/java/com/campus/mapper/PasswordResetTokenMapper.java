/*
 * MyBatis mapper for password reset tokens. Deleting a user's tokens before inserting leaves only
 * the new row for that user. Tokens are looked up by their value.
 */
package com.campus.mapper;

import com.campus.entity.PasswordResetToken;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface PasswordResetTokenMapper {

    @Delete("DELETE FROM password_reset_token WHERE user_id = #{userId}")
    int deleteByUserId(Long userId);

    @Insert("INSERT INTO password_reset_token (user_id, token, expire_time, used) VALUES (#{userId}, #{token}, #{expireTime}, #{used})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(PasswordResetToken token);

    /**
     * Returns the row whatever its used flag or expire_time; the query does not filter on either.
     */
    @Select("SELECT * FROM password_reset_token WHERE token = #{token}")
    PasswordResetToken findByToken(String token);

    @Update("UPDATE password_reset_token SET used = 1 WHERE id = #{id}")
    int markAsUsed(Long id);
}
