/*
 * Keeps a per-user shopping cart of product ids and turns a chosen subset of it into orders.
 * Adding checks that the product exists, is on sale (status 1) and is not the user's own. Reading
 * resolves the stored ids to current Product rows. Checkout calls OrderService.createOrder once
 * per product and removes each cart entry only after its order is created.
 */
package com.campus.service.impl;

import com.campus.dto.CreateOrderDTO;
import com.campus.entity.CartItem;
import com.campus.entity.Order;
import com.campus.entity.Product;
import com.campus.exception.BusinessException;
import com.campus.mapper.CartItemMapper;
import com.campus.mapper.ProductMapper;
import com.campus.service.CartService;
import com.campus.service.OrderService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 购物车服务实现
 */
@Service
public class CartServiceImpl implements CartService {

    @Autowired
    private CartItemMapper cartItemMapper;

    @Autowired
    private ProductMapper productMapper;

    @Autowired
    private OrderService orderService;

    /**
     * Adding a product already in the cart is a silent no-op, so repeated adds never create
     * duplicate rows or errors.
     */
    @Override
    public void addToCart(Long userId, Long productId) {
        Product product = productMapper.findById(productId);
        if (product == null) {
            throw new BusinessException("商品不存在");
        }
        if (product.getStatus() != 1) {
            throw new BusinessException("商品已下架或已售出");
        }
        if (product.getSellerId().equals(userId)) {
            throw new BusinessException("不能将自己的商品加入购物车");
        }
        
        CartItem existing = cartItemMapper.findByUserAndProduct(userId, productId);
        if (existing == null) {
            CartItem cartItem = new CartItem();
            cartItem.setUserId(userId);
            cartItem.setProductId(productId);
            cartItemMapper.insert(cartItem);
        }
    }

    @Override
    public void removeFromCart(Long userId, Long productId) {
        // The delete result is ignored, so removing something not in the cart raises nothing here.
        cartItemMapper.deleteByUserAndProduct(userId, productId);
    }

    @Override
    public List<Product> getCartItems(Long userId) {
        List<CartItem> cartItems = cartItemMapper.findByUserId(userId);
        List<Product> products = new ArrayList<>();
        
        // Cart rows whose product no longer exists are dropped from the result but stay in the
        // table; sold or off-sale products are still returned.
        for (CartItem item : cartItems) {
            Product product = productMapper.findById(item.getProductId());
            if (product != null) {
                products.add(product);
            }
        }
        
        return products;
    }

    @Override
    public List<Order> checkoutCart(Long userId, List<Long> productIds) {
        List<Order> orders = new ArrayList<>();
        
        // Each product is handled independently. Missing or not-on-sale products are skipped, and
        // any exception is swallowed, so the result holds only the orders actually created and may
        // be empty.
        for (Long productId : productIds) {
            Product product = productMapper.findById(productId);
            if (product == null || product.getStatus() != 1) {
                continue;
            }
            
            try {
                CreateOrderDTO dto = new CreateOrderDTO();
                dto.setBuyerId(userId);
                dto.setProductId(productId);
                Order order = orderService.createOrder(dto);
                orders.add(order);
                
                // Deleting after createOrder keeps the cart entry whenever ordering fails, so the
                // user can try again.
                cartItemMapper.deleteByUserAndProduct(userId, productId);
            } catch (Exception e) {
                // 忽略单个商品的下单失败
            }
        }
        
        return orders;
    }

    @Override
    public boolean isInCart(Long userId, Long productId) {
        return cartItemMapper.findByUserAndProduct(userId, productId) != null;
    }
}
