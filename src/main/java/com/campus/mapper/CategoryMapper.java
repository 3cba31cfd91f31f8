/*
 * Reads every category from sys_category in id order, with no filtering.
 */
package com.campus.mapper;

import com.campus.entity.Category;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface CategoryMapper {

    @Select("SELECT * FROM sys_category ORDER BY id")
    List<Category> findAll();
}
