/*
 * Declares read-only category lookup, either all categories or one by its Integer id.
 */
package com.campus.service;

import com.campus.entity.Category;

import java.util.List;

public interface CategoryService {
    List<Category> getAllCategories();
    Category getCategoryById(Integer categoryId);
}
