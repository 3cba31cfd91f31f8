/*
 * Declares a per-user cart of products: adding, removing, checking membership, listing the cart's
 * products, and checking out a chosen subset of product ids into a list of orders.
 */
package com.campus.service;

import com.campus.entity.Order;
import com.campus.entity.Product;

import java.util.List;

public interface CartService {
    void addToCart(Long userId, Long productId);
    void removeFromCart(Long userId, Long productId);
    List<Product> getCartItems(Long userId);
    List<Order> checkoutCart(Long userId, List<Long> productIds);
    boolean isInCart(Long userId, Long productId);
}
