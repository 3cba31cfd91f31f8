package com.campus.service;

import com.campus.entity.Product;

import java.util.List;

/**
 * 收藏/心愿单 Service 接口
 */
public interface FavoriteService {

    /**
     * 添加收藏
     */
    void addFavorite(Long userId, Long productId);

    /**
     * 取消收藏
     */
    void removeFavorite(Long userId, Long productId);

    /**
     * 切换收藏状态（已收藏则取消，未收藏则添加）
     */
    boolean toggleFavorite(Long userId, Long productId);

    /**
     * 判断是否已收藏
     */
    boolean isFavorited(Long userId, Long productId);

    /**
     * 获取用户的收藏列表（带商品信息）
     */
    List<Product> getUserFavorites(Long userId);

    /**
     * 获取用户收藏数量
     */
    int getFavoriteCount(Long userId);
}
