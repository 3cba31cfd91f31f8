/*
 * Reads and records real-name verification submissions in real_name_verification, with a review
 * step that sets the outcome, the reason and the review time.
 */
package com.campus.mapper;

import com.campus.entity.RealNameVerification;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface RealNameVerificationMapper {

    @Select("SELECT * FROM real_name_verification WHERE id = #{id}")
    RealNameVerification findById(Long id);

    /**
     * A user can have several submissions; ordering by create_time descending with LIMIT 1 returns
     * only the newest, or null when there is none.
     */
    @Select("SELECT * FROM real_name_verification WHERE user_id = #{userId} ORDER BY create_time DESC LIMIT 1")
    RealNameVerification findLatestByUserId(Long userId);

    /**
     * Oldest first, unlike findAll, so a pending list is served in submission order.
     */
    @Select("SELECT * FROM real_name_verification WHERE status = #{status} ORDER BY create_time")
    List<RealNameVerification> findByStatus(Integer status);

    @Select("SELECT * FROM real_name_verification ORDER BY create_time DESC")
    List<RealNameVerification> findAll();

    @Insert("INSERT INTO real_name_verification (user_id, real_name, id_photo_url, status) " +
            "VALUES (#{userId}, #{realName}, #{idPhotoUrl}, #{status})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(RealNameVerification verification);

    /**
     * reject_reason is written on every call, so passing null clears it; review_time is stamped
     * with the database's NOW(), not a caller value.
     */
    @Update("UPDATE real_name_verification SET status = #{status}, reject_reason = #{rejectReason}, review_time = NOW() WHERE id = #{id}")
    int updateStatus(@Param("id") Long id, @Param("status") Integer status, @Param("rejectReason") String rejectReason);
}
