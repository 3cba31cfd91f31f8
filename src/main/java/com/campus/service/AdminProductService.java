/*
 * Declares admin product moderation: a filtered, sortable, paged listing returned as a map,
 * removal with a reason, listing products waiting for audit, and approving or rejecting them with
 * a remark.
 */
package com.campus.service;

import com.campus.entity.Product;

import java.util.List;
import java.util.Map;

public interface AdminProductService {
    Map<String, Object> getProductList(String keyword, Long categoryId, Integer status, String sortField, String sortOrder, Integer page, Integer pageSize);
    void removeProduct(Long productId, String reason);
    List<Product> getPendingProducts();
    void auditProduct(Long productId, boolean approved, String remark);
}
