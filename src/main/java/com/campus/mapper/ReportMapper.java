/*
 * Records reports in the report table and lets a handler close them with a status and a note.
 */
package com.campus.mapper;

import com.campus.entity.Report;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface ReportMapper {

    /**
     * Returns null when the id has no row.
     */
    @Select("SELECT * FROM report WHERE id = #{id}")
    Report findById(Long id);

    @Select("SELECT * FROM report WHERE status = #{status} ORDER BY create_time DESC")
    List<Report> findByStatus(Integer status);

    @Select("SELECT * FROM report ORDER BY create_time DESC")
    List<Report> findAll();

    /**
     * The generated id is copied into report.id; admin_note and the timestamps are not part of the
     * insert.
     */
    @Insert("INSERT INTO report (reporter_id, type, target_id, reason, description, status) " +
            "VALUES (#{reporterId}, #{type}, #{targetId}, #{reason}, #{description}, #{status})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(Report report);

    /**
     * admin_note is overwritten on every call, null included, and process_time is stamped with the
     * database's NOW().
     */
    @Update("UPDATE report SET status = #{status}, admin_note = #{adminNote}, process_time = NOW() WHERE id = #{id}")
    int updateStatus(@Param("id") Long id, @Param("status") Integer status, @Param("adminNote") String adminNote);
}
