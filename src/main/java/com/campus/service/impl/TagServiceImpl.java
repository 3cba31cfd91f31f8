/*
 * Lists, replaces, deletes and searches the tags attached to products through the tag mapper.
 * Adding tags is a full replacement in one transaction: the product's existing tags are deleted,
 * then each non-blank name is inserted trimmed.
 */
package com.campus.service.impl;

import com.campus.entity.ProductTag;
import com.campus.exception.BusinessException;
import com.campus.mapper.ProductTagMapper;
import com.campus.service.TagService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 标签服务实现类
 */
@Service
public class TagServiceImpl implements TagService {

    /**
     * The cap is checked against the list as given, so blank or null entries count toward it even
     * though they are skipped later.
     */
    private static final int MAX_TAGS = 5;

    @Autowired
    private ProductTagMapper tagMapper;

    @Override
    public List<ProductTag> getTagsByProductId(Long productId) {
        return tagMapper.findByProductId(productId);
    }

    @Override
    @Transactional
    public void addTagsToProduct(Long productId, List<String> tags) {
        // A null or empty list returns early and leaves the existing tags untouched, while any
        // non-empty list replaces them.
        if (tags == null || tags.isEmpty()) return;

        // 限制标签数量
        if (tags.size() > MAX_TAGS) {
            // Throwing before the delete leaves the current tags in place when the list is too
            // long.
            throw new BusinessException("最多只能添加" + MAX_TAGS + "个标签");
        }

        // 删除已有标签
        tagMapper.deleteByProductId(productId);

        // 添加新标签
        for (String tagName : tags) {
            // For example, the list "  book ", "" and null stores the single tag "book". Duplicate
            // names are inserted as given.
            if (tagName != null && !tagName.trim().isEmpty()) {
                ProductTag tag = new ProductTag();
                tag.setProductId(productId);
                tag.setTagName(tagName.trim());
                tagMapper.insert(tag);
            }
        }
    }

    @Override
    public void deleteTagsByProductId(Long productId) {
        tagMapper.deleteByProductId(productId);
    }

    @Override
    public List<Long> searchProductIdsByTags(List<String> tags) {
        // Matching semantics, such as any or all of the tags, are left entirely to the mapper
        // query.
        return tagMapper.findProductIdsByTags(tags);
    }
}
