/*
 * Manages a user's favorite products through FavoriteMapper, checking ProductMapper only when
 * adding. toggleFavorite reads the current state with isFavorited and then calls removeFavorite or
 * addFavorite; the check and the write are separate mapper calls.
 */
package com.campus.service.impl;

import com.campus.entity.Product;
import com.campus.exception.BusinessException;
import com.campus.mapper.FavoriteMapper;
import com.campus.mapper.ProductMapper;
import com.campus.service.FavoriteService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 收藏服务实现
 */
@Service
public class FavoriteServiceImpl implements FavoriteService {

    @Autowired
    private FavoriteMapper favoriteMapper;

    @Autowired
    private ProductMapper productMapper;

    @Override
    public void addFavorite(Long userId, Long productId) {
        // Adding a favorite for an unknown product fails with a BusinessException before any
        // insert, while removal has no such check.
        if (productMapper.findById(productId) == null) {
            throw new BusinessException("商品不存在");
        }
        favoriteMapper.insert(userId, productId);
    }

    @Override
    public void removeFavorite(Long userId, Long productId) {
        favoriteMapper.delete(userId, productId);
    }

    /**
     * Returns true when the product ends up favorited and false when it was removed.
     */
    @Override
    public boolean toggleFavorite(Long userId, Long productId) {
        if (isFavorited(userId, productId)) {
            removeFavorite(userId, productId);
            return false;
        }
        addFavorite(userId, productId);
        return true;
    }

    @Override
    public boolean isFavorited(Long userId, Long productId) {
        return favoriteMapper.exists(userId, productId);
    }

    @Override
    public List<Product> getUserFavorites(Long userId) {
        return favoriteMapper.findProductsByUserId(userId);
    }

    @Override
    public int getFavoriteCount(Long userId) {
        return favoriteMapper.countByUserId(userId);
    }
}
