/*
 * Exposes the logged-in user's shopping cart over REST under /api/cart: adding and removing a
 * product by id, listing the cart's products, and checking out a chosen set of products into
 * orders. Each handler reads the user id from the authenticated principal injected by Spring
 * Security, hands it with the request data to CartService, and wraps the outcome in a Result. The
 * controller keeps no state of its own.
 */
package com.campus.controller;

import com.campus.entity.Order;
import com.campus.entity.Product;
import com.campus.security.LoginUser;
import com.campus.service.CartService;
import com.campus.utils.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 购物车控制器
 */
@Tag(name = "购物车", description = "购物车相关接口")
@RestController
@RequestMapping("/api/cart")
public class CartController {

    @Autowired
    private CartService cartService;

    /**
     * 添加到购物车
     */
    @Operation(summary = "添加到购物车")
    @PostMapping("/add/{productId}")
    public Result<?> addToCart(@AuthenticationPrincipal LoginUser loginUser,
                               @PathVariable Long productId) {
        // The user id comes from the principal, not from a path or body value, so the product id
        // is the only client-supplied input here.
        cartService.addToCart(loginUser.getUser().getId(), productId);
        return Result.success("已加入购物车");
    }

    /**
     * 从购物车移除
     */
    @Operation(summary = "从购物车移除")
    @DeleteMapping("/remove/{productId}")
    public Result<?> removeFromCart(@AuthenticationPrincipal LoginUser loginUser,
                                    @PathVariable Long productId) {
        cartService.removeFromCart(loginUser.getUser().getId(), productId);
        return Result.success("已从购物车移除");
    }

    /**
     * 获取购物车列表
     */
    @Operation(summary = "获取购物车列表")
    @GetMapping
    public Result<List<Product>> getCartItems(@AuthenticationPrincipal LoginUser loginUser) {
        List<Product> items = cartService.getCartItems(loginUser.getUser().getId());
        return Result.success(items);
    }

    /**
     * 批量下单
     */
    @Operation(summary = "批量下单")
    @PostMapping("/checkout")
    public Result<List<Order>> checkout(@AuthenticationPrincipal LoginUser loginUser,
                                        @RequestBody List<Long> productIds) {
        // The body is a JSON array of product ids, for example [3, 7]; the orders the service
        // creates for them are returned as the response payload.
        List<Order> orders = cartService.checkoutCart(loginUser.getUser().getId(), productIds);
        return Result.success(orders);
    }
}
