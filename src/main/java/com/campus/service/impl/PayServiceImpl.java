/*
 * Connects marketplace orders to Alipay page payment, using orderNo as Alipay's out_trade_no.
 * createAlipayOrder returns the HTML form produced by the client, or the marker "DISABLED" when
 * Alipay is off or no client bean exists. handleAlipayNotify checks the signature of Alipay's
 * asynchronous callback and moves an unpaid order (status 0) to paid (1), writing an order log and
 * notifying both seller and buyer. queryPayStatus answers from the stored status first and asks
 * Alipay only while the order is still unpaid and Alipay is available.
 */
package com.campus.service.impl;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.request.AlipayTradePagePayRequest;
import com.alipay.api.request.AlipayTradeQueryRequest;
import com.alipay.api.response.AlipayTradePagePayResponse;
import com.alipay.api.response.AlipayTradeQueryResponse;
import com.campus.config.AlipayConfig;
import com.campus.entity.Order;
import com.campus.entity.OrderLog;
import com.campus.mapper.OrderLogMapper;
import com.campus.mapper.OrderMapper;
import com.campus.mapper.ProductMapper;
import com.campus.service.NotificationService;
import com.campus.service.PayService;

import java.time.LocalDateTime;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PayServiceImpl implements PayService {

    private static final Logger logger = LoggerFactory.getLogger(PayServiceImpl.class);

    @Autowired
    private AlipayConfig alipayConfig;

    // 可选注入，未配置支付宝客户端时为 null
    @Autowired(required = false)
    private AlipayClient alipayClient;

    @Autowired
    private OrderMapper orderMapper;

    @Autowired
    private ProductMapper productMapper;

    @Autowired
    private NotificationService notificationService;

    @Autowired
    private OrderLogMapper orderLogMapper;

    @Override
    public String createAlipayOrder(Order order) {
        // Callers get the string "DISABLED" instead of a payment form and must handle it
        // themselves.
        if (!alipayConfig.isEnabled() || alipayClient == null) {
            logger.warn("支付宝支付未启用，使用模拟支付");
            return "DISABLED";
        }

        try {
            AlipayTradePagePayRequest request = new AlipayTradePagePayRequest();
            request.setNotifyUrl(alipayConfig.getNotifyUrl());
            // The order number is appended as a query parameter, so the page the buyer returns to
            // receives it.
            request.setReturnUrl(alipayConfig.getReturnUrl() + "?orderNo=" + order.getOrderNo());

            // 转义商品标题，避免破坏 JSON 结构
            String title = order.getProductTitle() == null ? null
                    : order.getProductTitle().replace("\\", "\\\\").replace("\"", "\\\"");
            // The amount is formatted with two decimals, so 12.5 becomes "12.50". A null title is
            // formatted as the text null inside the quotes.
            String bizContent = String.format(
                    "{\"out_trade_no\":\"%s\",\"total_amount\":\"%.2f\",\"subject\":\"%s\",\"product_code\":\"FAST_INSTANT_TRADE_PAY\"}",
                    order.getOrderNo(),
                    order.getAmount(),
                    title
            );
            request.setBizContent(bizContent);

            AlipayTradePagePayResponse response = alipayClient.pageExecute(request);
            String form = response.getBody();

            logger.info("创建支付宝订单成功，订单号：{}", order.getOrderNo());
            return form;

        } catch (AlipayApiException e) {
            logger.error("创建支付宝订单失败：{}", e.getMessage(), e);
            // The checked Alipay exception is rethrown unchecked, so the caller receives an
            // exception instead of a form.
            throw new RuntimeException("创建支付订单失败：" + e.getMessage());
        }
    }

    @Override
    @Transactional
    public boolean handleAlipayNotify(Map<String, String> params) {
        try {
            // The parameters are verified against the configured Alipay public key, charset and
            // sign type before any field is read.
            boolean signVerified = AlipaySignature.rsaCheckV1(
                    params,
                    alipayConfig.getAlipayPublicKey(),
                    alipayConfig.getCharset(),
                    alipayConfig.getSignType()
            );

            if (!signVerified) {
                logger.error("支付宝回调签名验证失败");
                return false;
            }

            String tradeStatus = params.get("trade_status");
            String outTradeNo = params.get("out_trade_no");

            logger.info("收到支付宝回调，订单号：{}，状态：{}", outTradeNo, tradeStatus);

            // Only TRADE_SUCCESS and TRADE_FINISHED change data. Any other status still falls
            // through to return true, acknowledging the callback.
            if ("TRADE_SUCCESS".equals(tradeStatus) || "TRADE_FINISHED".equals(tradeStatus)) {
                Order order = orderMapper.findByOrderNo(outTradeNo);
                if (order == null) {
                    logger.error("订单不存在：{}", outTradeNo);
                    return false;
                }

                // Repeated callbacks for the same trade find the status already past 0. They then
                // skip the update, log and notifications but still return true.
                if (order.getStatus() == 0) {
                    order.setStatus(1);
                    order.setPayTime(LocalDateTime.now());
                    orderMapper.update(order);

                    OrderLog log = new OrderLog();
                    log.setOrderId(order.getId());
                    log.setOperatorId(order.getBuyerId());
                    log.setOperatorType("BUYER");
                    log.setAction("PAY_ORDER");
                    // trade_no is Alipay's own transaction number, and it is kept in the log text
                    // alongside the local order number.
                    log.setContent("买家通过支付宝完成支付，交易号：" + params.get("trade_no"));
                    log.setCreateTime(LocalDateTime.now());
                    orderLogMapper.insert(log);

                    notificationService.sendNotification(
                            order.getSellerId(),
                            "ORDER",
                            "买家已付款",
                            "订单「" + order.getOrderNo() + "」买家已付款，请尽快发货或约定面交",
                            order.getId()
                    );

                    // The seller and the buyer each receive a notification tied to the order id.
                    notificationService.sendNotification(
                            order.getBuyerId(),
                            "ORDER",
                            "支付成功",
                            "订单「" + order.getOrderNo() + "」支付成功，等待卖家发货",
                            order.getId()
                    );

                    logger.info("订单 {} 支付成功，状态已更新", outTradeNo);
                }
            }
            // true is also returned for ignored statuses and already-paid orders; false only means
            // a bad signature, a missing order or an exception.
            return true;
        } catch (AlipayApiException e) {
            logger.error("处理支付宝回调异常：{}", e.getMessage(), e);
            return false;
        }
    }

    @Override
    public String queryPayStatus(Long orderId) {
        Order order = orderMapper.findById(orderId);
        if (order == null) {
            return "ORDER_NOT_FOUND";
        }
        // Status 1 maps to TRADE_SUCCESS, and any other non-zero status maps to UNKNOWN, both
        // without contacting Alipay.
        if (order.getStatus() != 0) {
            return order.getStatus() == 1 ? "TRADE_SUCCESS" : "UNKNOWN";
        }

        // With Alipay off, an unpaid order always reads as WAIT_BUYER_PAY.
        if (!alipayConfig.isEnabled() || alipayClient == null) {
            return "WAIT_BUYER_PAY";
        }

        try {
            AlipayTradeQueryRequest request = new AlipayTradeQueryRequest();
            request.setBizContent("{\"out_trade_no\":\"" + order.getOrderNo() + "\"}");
            AlipayTradeQueryResponse response = alipayClient.execute(request);

            if (!response.isSuccess()) {
                return "QUERY_FAILED";
            }
            // Alipay's trade status string is returned as received; the local order row is not
            // updated here.
            return response.getTradeStatus();
        } catch (AlipayApiException e) {
            logger.error("查询支付状态失败：{}", e.getMessage());
            return "QUERY_ERROR";
        }
    }
}
