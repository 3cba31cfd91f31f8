/*
 * Binds the alipay.* settings onto its fields and, only when alipay.enabled is true, builds one
 * AlipayClient bean from them. With the flag false or missing, no client bean exists, so anything
 * that injects one needs the flag on.
 */
package com.campus.config;

import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;

import lombok.Data;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 支付宝配置
 */
@Data
@Configuration
@ConfigurationProperties("alipay")
public class AlipayConfig {

    /** 是否启用支付宝支付 */
    private boolean enabled;

    private String appId;

    private String privateKey;

    private String alipayPublicKey;

    private String gatewayUrl;

    private String notifyUrl;

    private String returnUrl;

    private String charset = "UTF-8";

    private String signType = "RSA2";

    /**
     * 支付宝客户端，仅在 alipay.enabled=true 时创建
     */
    @Bean
    @ConditionalOnProperty(prefix = "alipay", name = "enabled", havingValue = "true")
    public AlipayClient alipayClient() {
        // The argument order is fixed by the DefaultAlipayClient constructor. The literal "json"
        // is the request format, and charset and signType fall back to UTF-8 and RSA2 when they
        // are not configured.
        return new DefaultAlipayClient(gatewayUrl, appId, privateKey, "json", charset, alipayPublicKey, signType);
    }
}
