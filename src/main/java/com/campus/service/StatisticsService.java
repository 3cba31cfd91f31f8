package com.campus.service;

import java.util.List;
import java.util.Map;

/**
 * 数据统计Service
 */
public interface StatisticsService {
    
    /**
     * 获取平台总览数据
     */
    Map<String, Object> getOverview();
    
    /**
     * 获取最近若干天用户增长趋势
     */
    List<Map<String, Object>> getUserTrend(int days);
    
    /**
     * 获取最近若干天订单量趋势
     */
    List<Map<String, Object>> getOrderTrend(int days);
    
    /**
     * 获取商品分类分布
     */
    List<Map<String, Object>> getCategoryDistribution();
    
    /**
     * 获取卖家排行
     */
    List<Map<String, Object>> getTopSellers(int limit);
}
