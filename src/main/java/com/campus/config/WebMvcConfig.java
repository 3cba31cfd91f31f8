package com.campus.config;

import com.campus.interceptor.AdminInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Web MVC 配置
 */
@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    /** 上传目录 */
    @Value("${file.upload-path:uploads}")
    private String uploadPath;

    /**
     * Any other /api/verification path not listed in addInterceptors does not pass through this
     * interceptor.
     */
    @Autowired
    private AdminInterceptor adminInterceptor;

    /**
     * 配置静态资源访问
     * 让服务器可以访问上传的图片
     */
    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // 将 /uploads/** 的请求映射到上传目录
        registry.addResourceHandler("/uploads/**")
                .addResourceLocations("file:" + uploadPath + "/");
    }

    /**
     * 注册拦截器
     */
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // 为管理员接口添加拦截器
        registry.addInterceptor(adminInterceptor)
                .addPathPatterns("/api/admin/**")
                .addPathPatterns("/api/verification/pending")
                .addPathPatterns("/api/verification/list")
                .addPathPatterns("/api/verification/review");
    }
}
