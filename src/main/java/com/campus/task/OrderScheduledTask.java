/*
 * Runs every 60 seconds to cancel orders that the mapper reports as unpaid past the configured
 * timeout. For each such order it sets status 5, returns the product to status 1, writes a system
 * action log and notifies the buyer and the seller. The whole sweep runs in one transaction, and
 * each order gets its own savepoint. A failure therefore undoes only that order's writes, while
 * the other orders proceed and commit together when the method returns.
 */
package com.campus.task;

import com.campus.entity.Order;
import com.campus.entity.OrderLog;
import com.campus.mapper.OrderLogMapper;
import com.campus.mapper.OrderMapper;
import com.campus.mapper.ProductMapper;
import com.campus.service.NotificationService;

import java.time.LocalDateTime;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 订单定时任务。
 * <p>
 * 使用 Spring {@link Scheduled} 注解定期检查并自动取消超时未支付的订单。
 * </p>
 * <p>
 * 核心逻辑：
 * <ul>
 *     <li>定时扫描超过 order.timeout.minutes 分钟仍未支付的订单</li>
 *     <li>将超时订单自动取消（状态改为 5 已取消）</li>
 *     <li>解除商品锁定，恢复商品为可售状态</li>
 *     <li>记录订单动作日志（操作人为系统）</li>
 *     <li>同时通知买家和卖家订单已自动取消</li>
 *     <li>每 60 秒执行一次</li>
 * </ul>
 * </p>
 */
@Component
public class OrderScheduledTask {

    private static final Logger logger = LoggerFactory.getLogger(OrderScheduledTask.class);

    @Autowired
    private OrderMapper orderMapper;

    @Autowired
    private ProductMapper productMapper;

    @Autowired
    private NotificationService notificationService;

    @Autowired
    private OrderLogMapper orderLogMapper;

    /**
     * 订单超时时间（分钟）。
     * <p>
     * 从配置文件 order.timeout.minutes 读取，默认值为 30 分钟。
     * </p>
     */
    @Value("${order.timeout.minutes:30}")
    private int orderTimeoutMinutes;

    /**
     * 定时检查并取消超时未支付的订单。
     * <p>
     * 执行频率：每 60 秒（60000 毫秒）执行一次。
     * </p>
     */
    @Scheduled(fixedRate = 60_000)
    @Transactional
    public void cancelExpiredOrders() {
        logger.debug("开始检查超时未支付订单...");

        try {
            // 查询所有超时未支付的订单
            List<Order> expiredOrders = orderMapper.findExpiredUnpaidOrders(orderTimeoutMinutes);

            // With no expired orders the method returns before any savepoint or write.
            if (expiredOrders.isEmpty()) {
                logger.debug("没有超时未支付的订单");
                return;
            }

            logger.info("发现 {} 个超时未支付订单，开始自动取消", expiredOrders.size());

            // 逐个取消超时订单
            for (Order order : expiredOrders) {
                // 单个订单失败时回滚到保存点，不留下部分取消的状态
                Object savepoint = TransactionAspectSupport.currentTransactionStatus().createSavepoint();
                // The savepoint is created before this order's first write, so rolling back to it
                // undoes the order update, product status change and log insert for this order
                // only.
                try {
                    cancelSingleOrder(order);
                    logger.info("订单 {} 已自动取消（超时未支付）", order.getOrderNo());
                } catch (Exception e) {
                    // After the rollback the loop moves on to the next order; only the exception
                    // message is logged, without a stack trace.
                    TransactionAspectSupport.currentTransactionStatus().rollbackToSavepoint(savepoint);
                    logger.error("自动取消订单 {} 失败: {}", order.getOrderNo(), e.getMessage());
                }
            }
        } catch (Exception e) {
            // Because exceptions are caught here, the transactional method returns normally and
            // work already done for earlier orders is still committed.
            logger.error("检查超时订单任务执行失败: {}", e.getMessage(), e);
        }
    }

    /**
     * 取消单个订单。
     * <p>
     * 操作步骤：
     * <ol>
     *     <li>更新订单状态为已取消（status=5）</li>
     *     <li>解除商品锁定（将商品状态改回可售，status=1）</li>
     *     <li>记录订单动作日志（操作人为系统）</li>
     *     <li>通知买家和卖家</li>
     * </ol>
     * </p>
     *
     * @param order 要取消的订单
     */
    private void cancelSingleOrder(Order order) {
        // 1. 更新订单状态为已取消
        order.setStatus(5);
        // The whole order object is written back with status 5.
        orderMapper.update(order);

        // 2. 解除商品锁定，恢复为可售状态
        productMapper.updateStatus(order.getProductId(), 1);

        // 3. 记录订单动作日志
        OrderLog log = new OrderLog();
        log.setOrderId(order.getId());
        // Operator id 0 together with type SYSTEM marks the entry as an automatic action.
        log.setOperatorId(0L); // 系统操作，ID为0
        log.setOperatorType("SYSTEM");
        log.setAction("AUTO_CANCEL");
        // The configured timeout is embedded in the text, for example 30 minutes with the default
        // setting.
        log.setContent("订单超时未支付，系统自动取消（超时时间：" + orderTimeoutMinutes + "分钟）");
        log.setCreateTime(LocalDateTime.now());
        // The two notifications follow this insert, so an exception from either one reaches the
        // savepoint handler and also undoes this order's database changes.
        orderLogMapper.insert(log);

        // 4. 通知买家
        notificationService.sendNotification(
                order.getBuyerId(),
                "ORDER",
                "订单已自动取消",
                "您的订单「" + order.getOrderNo() + "」因超过" + orderTimeoutMinutes + "分钟未支付，已被系统自动取消",
                order.getId()
        );

        // 5. 通知卖家
        notificationService.sendNotification(
                order.getSellerId(),
                "ORDER",
                "订单已自动取消",
                "订单「" + order.getOrderNo() + "」因买家超时未支付，已被系统自动取消，商品已恢复上架",
                order.getId()
        );
    }
}
