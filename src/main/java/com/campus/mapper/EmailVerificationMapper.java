/*
 * MyBatis mapper for emailed verification codes. deleteByEmail clears earlier codes for an address
 * so the next insert becomes its only row. findLatestByEmail returns the newest row for the
 * address, or null if it has none.
 */
package com.campus.mapper;

import com.campus.entity.EmailVerification;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface EmailVerificationMapper {

    @Delete("DELETE FROM email_verification WHERE email = #{email}")
    int deleteByEmail(String email);

    @Insert("INSERT INTO email_verification (email, code, expire_time, used) VALUES (#{email}, #{code}, #{expireTime}, #{used})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(EmailVerification verification);

    @Select("SELECT * FROM email_verification WHERE email = #{email} ORDER BY create_time DESC, id DESC LIMIT 1")
    EmailVerification findLatestByEmail(String email);

    /**
     * Marks one code as used by its id. No query in this mapper filters on expire_time.
     */
    @Update("UPDATE email_verification SET used = 1 WHERE id = #{id}")
    int markAsUsed(Long id);
}
