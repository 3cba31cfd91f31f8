/*
 * Suggests product categories for an image. The client posts an image URL, ImageRecognitionService
 * returns a list of category suggestions, and the controller sends that list back in a Result.
 */
package com.campus.controller;

import com.campus.service.ImageRecognitionService;
import com.campus.utils.Result;
import com.campus.vo.CategorySuggestion;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 图像识别接口
 * 用于识别商品图片并推荐分类
 */
@Tag(name = "图像识别", description = "图像识别相关接口")
@RestController
@RequestMapping("/api/image-recognition")
public class ImageRecognitionController {

    @Autowired
    private ImageRecognitionService imageRecognitionService;

    /**
     * 识别商品图片并返回分类建议
     * @param request 包含imageUrl的请求体
     * @return 分类建议列表
     */
    @Operation(summary = "识别商品分类")
    @PostMapping("/recognize")
    public Result<List<CategorySuggestion>> recognize(@RequestBody Map<String, String> request) {
        // The body is a free-form map, so only the imageUrl key is read and any other keys are
        // ignored.
        String imageUrl = request.get("imageUrl");
        // A missing key, an empty string or a whitespace-only value such as "  " is rejected here
        // before the service is called.
        if (imageUrl == null || imageUrl.trim().isEmpty()) {
            return Result.error("图片URL不能为空");
        }

        List<CategorySuggestion> suggestions = imageRecognitionService.recognizeCategory(imageUrl);
        return Result.success(suggestions);
    }
}
