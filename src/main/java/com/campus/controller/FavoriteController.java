/*
 * Manages a logged-in user's favourite products under /api/favorites: toggling one product,
 * checking its state, and listing all favourites. The user id is taken from the authenticated
 * principal and passed with the product id to FavoriteService, which holds the favourite state.
 */
package com.campus.controller;

import com.campus.entity.Product;
import com.campus.security.LoginUser;
import com.campus.service.FavoriteService;
import com.campus.utils.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 商品收藏控制器
 */
@Tag(name = "商品收藏", description = "商品收藏相关接口")
@RestController
@RequestMapping("/api/favorites")
public class FavoriteController {

    @Autowired
    private FavoriteService favoriteService;

    /**
     * 切换收藏状态
     */
    @Operation(summary = "切换收藏状态")
    @PostMapping("/toggle/{productId}")
    public Result<?> toggleFavorite(@AuthenticationPrincipal LoginUser loginUser,
                                    @PathVariable Long productId) {
        // The service returns the state after the toggle: true means the product is now
        // favourited, false that it was just removed, and the message is chosen to match.
        boolean favorited = favoriteService.toggleFavorite(loginUser.getUser().getId(), productId);
        return Result.success(favorited ? "已收藏" : "已取消收藏");
    }

    /**
     * 检查是否已收藏
     */
    @Operation(summary = "检查是否已收藏")
    @GetMapping("/check/{productId}")
    public Result<Boolean> checkFavorite(@AuthenticationPrincipal LoginUser loginUser,
                                         @PathVariable Long productId) {
        // Only the current state is read here; nothing is changed.
        boolean favorited = favoriteService.isFavorited(loginUser.getUser().getId(), productId);
        return Result.success(favorited);
    }

    /**
     * 获取我的收藏列表
     */
    @Operation(summary = "获取我的收藏列表")
    @GetMapping("/my")
    public Result<List<Product>> getMyFavorites(@AuthenticationPrincipal LoginUser loginUser) {
        // The response carries full product records, not favourite ids.
        List<Product> favorites = favoriteService.getUserFavorites(loginUser.getUser().getId());
        return Result.success(favorites);
    }
}
