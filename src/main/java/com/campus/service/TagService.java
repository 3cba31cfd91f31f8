/*
 * Declares product tags: reading and deleting a product's tags, adding tags given as strings, and
 * finding the ids of products that match a list of tags.
 */
package com.campus.service;

import com.campus.entity.ProductTag;

import java.util.List;

public interface TagService {
    List<ProductTag> getTagsByProductId(Long productId);
    void addTagsToProduct(Long productId, List<String> tags);
    void deleteTagsByProductId(Long productId);
    List<Long> searchProductIdsByTags(List<String> tags);
}
