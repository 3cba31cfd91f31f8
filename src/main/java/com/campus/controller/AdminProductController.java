/*
 * Admin HTTP endpoints for products: a paged listing with optional filters and sorting, taking a
 * product off sale, and auditing pending products. Each handler reads request parameters or a JSON
 * body map, hands the values to AdminProductService and wraps the return value in Result.success.
 * No exception handling happens here, so service failures propagate.
 */
package com.campus.controller;

import com.campus.entity.Product;
import com.campus.security.AdminRequired;
import com.campus.service.AdminProductService;
import com.campus.utils.Result;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 管理员商品控制器
 */
@RestController
@RequestMapping("/api/admin/products")
@AdminRequired
public class AdminProductController {
    
    @Autowired
    private AdminProductService adminProductService;
    
    /**
     * 获取商品列表（支持搜索、筛选、排序）
     */
    @GetMapping
    public Result<Map<String, Object>> getProductList(
            @RequestParam(required = false) String keyword,
            @RequestParam(required = false) Long categoryId,
            @RequestParam(required = false) Integer status,
            @RequestParam(required = false) String sortBy,
            @RequestParam(required = false, defaultValue = "desc") String sortOrder,
            @RequestParam(defaultValue = "1") Integer page,
            @RequestParam(defaultValue = "10") Integer size) {
        // Filters left out of the query arrive as null; sortOrder defaults to "desc", page to 1
        // and size to 10, so a bare GET passes (null, null, null, null, "desc", 1, 10).
        Map<String, Object> result = adminProductService.getProductList(keyword, categoryId, status, sortBy, sortOrder, page, size);
        return Result.success(result);
    }
    
    /**
     * 下架商品
     */
    @PostMapping("/{productId}/remove")
    public Result<?> removeProduct(@PathVariable Long productId, @RequestBody Map<String, String> params) {
        // A body without a "reason" key gives a null reason, which is forwarded as is.
        String reason = params.get("reason");
        adminProductService.removeProduct(productId, reason);
        return Result.success("下架成功");
    }
    
    /**
     * 获取待审核商品列表
     */
    @GetMapping("/pending")
    public Result<List<Product>> getPendingProducts() {
        List<Product> products = adminProductService.getPendingProducts();
        return Result.success(products);
    }
    
    /**
     * 审核商品
     */
    @PostMapping("/{productId}/audit")
    public Result<?> auditProduct(@PathVariable Long productId,
                                   @RequestBody Map<String, Object> params) {
        // The value goes through toString and then parseBoolean, so JSON true or the string "TRUE"
        // in any case yields true and anything else yields false; a missing "approved" key makes
        // toString throw NullPointerException.
        boolean approved = Boolean.parseBoolean(params.get("approved").toString());
        // The cast expects reason to be a JSON string or absent; a number in that field throws
        // ClassCastException.
        String reason = (String) params.get("reason");
        
        adminProductService.auditProduct(productId, approved, reason);
        return Result.success("审核完成");
    }
}
