/*
 * Declares product storage and lookup: by id, by seller, products on sale, by category, and by
 * title keyword, plus create and update that return a Product, deletion, and a status change by
 * id.
 */
package com.campus.service;

import com.campus.entity.Product;

import java.util.List;

/**
 * 商品 Service 接口
 */
public interface ProductService {

    Product findById(Long id);

    List<Product> findBySellerId(Long sellerId);

    List<Product> findAllOnSale();

    /**
     * Category ids are Integer here, while product and seller ids are Long.
     */
    List<Product> findByCategoryId(Integer categoryId);

    List<Product> searchByTitle(String keyword);

    Product create(Product product);

    Product update(Product product);

    void deleteById(Long id);

    /**
     * 更新商品状态
     */
    void updateStatus(Long id, Integer status);
}
