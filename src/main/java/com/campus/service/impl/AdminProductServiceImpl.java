/*
 * Backs admin product management: an in-memory filtered, optionally sorted and paged listing over
 * every product, a query for status-0 products, and two state changes, takedown and audit. Each
 * state change loads the product, rejects an unknown id, sets a status, persists it and notifies
 * the seller. Takedown sets status 2. Audit sets 1 (on sale) or 3 (rejected), as its inline
 * comments say.
 */
package com.campus.service.impl;

import com.campus.entity.Product;
import com.campus.exception.BusinessException;
import com.campus.mapper.ProductMapper;
import com.campus.service.AdminProductService;
import com.campus.service.NotificationService;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 管理员商品服务实现
 */
@Slf4j
@Service
public class AdminProductServiceImpl implements AdminProductService {

    @Autowired
    private ProductMapper productMapper;

    @Autowired
    private NotificationService notificationService;

    /**
     * Filters by title substring, category and status; each filter is skipped when its argument is
     * null, and keyword is also skipped when empty. The category id is converted to long so it
     * compares as a Long whatever wrapper the getter returns.
     */
    @Override
    public Map<String, Object> getProductList(String keyword, Long categoryId, Integer status,
                                               String sortBy, String sortOrder,
                                               Integer page, Integer size) {
        // 查询所有商品，在内存中筛选和分页
        List<Product> allProducts = productMapper.findAll();

        // 过滤
        List<Product> filtered = allProducts.stream()
                .filter(p -> keyword == null || keyword.isEmpty() || p.getTitle().contains(keyword))
                .filter(p -> categoryId == null || categoryId.equals(p.getCategoryId().longValue()))
                .filter(p -> status == null || status.equals(p.getStatus()))
                .collect(Collectors.toList());

        // 排序
        if (sortBy != null) {
            // A null sortBy keeps the mapper's order, and an unrecognised sortBy falls back to id.
            // Only a case-insensitive "desc" reverses the order, so any other sortOrder, including
            // null, sorts ascending.
            Comparator<Product> comparator;
            switch (sortBy) {
                case "price":
                    comparator = Comparator.comparing(Product::getPrice);
                    break;
                case "viewCount":
                    comparator = Comparator.comparing(Product::getViewCount);
                    break;
                case "createTime":
                    comparator = Comparator.comparing(Product::getCreateTime);
                    break;
                default:
                    comparator = Comparator.comparing(Product::getId);
            }
            if ("desc".equalsIgnoreCase(sortOrder)) {
                comparator = comparator.reversed();
            }
            // Sorting happens before paging, so page 2 of a price-desc listing holds the next most
            // expensive items after page 1.
            filtered.sort(comparator);
        }

        // 分页
        int total = filtered.size();
        // Paging is 1-based: page 3 with size 5 gives start 10 and end min(15, total); a page past
        // the end is empty.
        int start = (page - 1) * size;
        int end = Math.min(start + size, total);
        List<Product> paged = start < total ? filtered.subList(start, end) : List.of();

        Map<String, Object> result = new HashMap<>();
        // Here the list holds Product entities directly, with no view-object conversion.
        result.put("list", paged);
        result.put("total", total);
        result.put("page", page);
        result.put("size", size);
        return result;
    }

    /**
     * The reason appears only in the seller notification and the log; it is not stored on the
     * product.
     */
    @Override
    @Transactional
    public void removeProduct(Long productId, String reason) {
        Product product = productMapper.findById(productId);
        if (product == null) {
            throw new BusinessException("商品不存在");
        }

        // 设置商品状态为下架
        product.setStatus(2);
        productMapper.update(product);

        // 通知商品卖家
        notificationService.sendNotification(product.getSellerId(), "SYSTEM",
                "商品下架通知", "您的商品「" + product.getTitle() + "」已被管理员下架，原因: " + reason, productId);

        log.info("商品 {} 已被下架，原因: {}", productId, reason);
    }

    @Override
    public List<Product> getPendingProducts() {
        // Returns all status-0 products, unpaged, straight from the mapper.
        return productMapper.findByStatus(0);
    }

    @Override
    @Transactional
    public void auditProduct(Long productId, boolean approved, String reason) {
        Product product = productMapper.findById(productId);
        if (product == null) {
            throw new BusinessException("商品不存在");
        }

        // reason is used only on rejection. Both branches notify before update, so both calls run
        // inside the same transaction.
        if (approved) {
            product.setStatus(1); // 在售
            notificationService.sendNotification(product.getSellerId(), "SYSTEM",
                    "商品审核通过", "您的商品「" + product.getTitle() + "」已通过审核，现已上架", productId);
        } else {
            product.setStatus(3); // 审核未通过
            notificationService.sendNotification(product.getSellerId(), "SYSTEM",
                    "商品审核未通过", "您的商品「" + product.getTitle() + "」未通过审核，原因: " + reason, productId);
        }

        productMapper.update(product);
        log.info("商品 {} 审核结果: {}", productId, approved ? "通过" : "拒绝");
    }
}
