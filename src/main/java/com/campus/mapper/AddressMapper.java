/*
 * MyBatis mapper for a user's delivery addresses. The update, delete and setDefault statements
 * filter on both id and user_id. As a result, a call naming an address that another user owns
 * matches no row and returns 0.
 */
package com.campus.mapper;

import com.campus.entity.Address;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface AddressMapper {

    /**
     * Lists the default address first, then the newest, because is_default sorts 1 before 0 in
     * descending order.
     */
    @Select("SELECT * FROM address WHERE user_id = #{userId} ORDER BY is_default DESC, create_time DESC")
    List<Address> findByUserId(Long userId);

    @Select("SELECT * FROM address WHERE id = #{id}")
    Address findById(Long id);

    @Insert("INSERT INTO address (user_id, receiver_name, phone, campus_area, detail_address, is_default) " +
            "VALUES (#{userId}, #{receiverName}, #{phone}, #{campusArea}, #{detailAddress}, #{isDefault})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(Address address);

    /**
     * COALESCE keeps the stored is_default when the passed isDefault is null, so an edit without
     * the flag leaves the default unchanged.
     */
    @Update("UPDATE address SET receiver_name = #{receiverName}, phone = #{phone}, campus_area = #{campusArea}, " +
            "detail_address = #{detailAddress}, is_default = COALESCE(#{isDefault}, is_default) WHERE id = #{id} AND user_id = #{userId}")
    int update(Address address);

    @Delete("DELETE FROM address WHERE id = #{id} AND user_id = #{userId}")
    int delete(@Param("id") Long id, @Param("userId") Long userId);

    @Update("UPDATE address SET is_default = 0 WHERE user_id = #{userId}")
    int clearDefault(Long userId);

    /**
     * Sets only this row and leaves the other rows' flags as they are. clearDefault must run first
     * for the user to end up with a single default.
     */
    @Update("UPDATE address SET is_default = 1 WHERE id = #{id} AND user_id = #{userId}")
    int setDefault(@Param("id") Long id, @Param("userId") Long userId);
}
