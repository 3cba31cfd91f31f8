/*
 * Runs the order lifecycle of a marketplace where one product is sold through one order. Each
 * state-changing method loads the order, checks that it exists, that the caller is the buyer or
 * the seller as required, and that the integer status allows the step. It then saves the order,
 * updates the product status where needed, adds an OrderLog row and notifies the other party.
 * Order status moves 0 → 1 → 2 or 3 → 4. Status 5 is reached from 0, status 6 from 1, 2 or 3, and
 * status 6 leads to 7 or back. Product status goes 1 → 2 when ordered, 3 when completed, and back
 * to 1 on cancel or an agreed refund.
 */
package com.campus.service.impl;

import com.campus.dto.CreateOrderDTO;
import com.campus.dto.RefundOrderDTO;
import com.campus.dto.ShipOrderDTO;
import com.campus.entity.Address;
import com.campus.entity.Order;
import com.campus.entity.OrderLog;
import com.campus.entity.Product;
import com.campus.entity.User;
import com.campus.exception.BusinessException;
import com.campus.mapper.AddressMapper;
import com.campus.mapper.OrderLogMapper;
import com.campus.mapper.OrderMapper;
import com.campus.mapper.ProductMapper;
import com.campus.mapper.UserMapper;
import com.campus.service.NotificationService;
import com.campus.service.OrderService;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrderServiceImpl implements OrderService {
    
    @Autowired
    private OrderMapper orderMapper;
    
    @Autowired
    private ProductMapper productMapper;
    
    @Autowired
    private UserMapper userMapper;
    
    @Autowired
    private NotificationService notificationService;
    
    @Autowired
    private AddressMapper addressMapper;
    
    @Autowired
    private OrderLogMapper orderLogMapper;
    
    private void addOrderLog(Long orderId, Long operatorId, String operatorType, String action, String content) {
        OrderLog log = new OrderLog();
        log.setOrderId(orderId);
        log.setOperatorId(operatorId);
        log.setOperatorType(operatorType);
        log.setAction(action);
        log.setContent(content);
        log.setCreateTime(LocalDateTime.now());
        orderLogMapper.insert(log);
    }
    
    private String generateOrderNo() {
        // Appends the current epoch milliseconds and a random int from 0 to 999 without zero
        // padding, so millis 1000 and random 42 give "ORD100042".
        return "ORD" + System.currentTimeMillis() + (int)(Math.random() * 1000);
    }
    
    @Override
    @Transactional
    public Order createOrder(CreateOrderDTO dto) {
        // Checks run from cheapest to most specific: the buyer exists, the buyer is verified, the
        // product exists, the product is available, and the product is not the buyer's own. Only
        // then is the product reserved and the order inserted.
        User buyer = userMapper.findById(dto.getBuyerId());
        if (buyer == null) {
            throw new BusinessException("用户不存在");
        }
        // A null emailVerified flag counts as unverified, so only an explicit true lets the
        // purchase continue.
        if (buyer.getEmailVerified() == null || !buyer.getEmailVerified()) {
            throw new BusinessException("请先完成邮箱验证后再购买商品");
        }
        Product product = productMapper.findById(dto.getProductId());
        
        if (product == null) {
            throw new BusinessException("商品不存在");
        }
        
        // Only product status 1 can be ordered. A product in status 2 or 3 is rejected here before
        // any write.
        if (product.getStatus() != 1) {
            throw new BusinessException("商品已被预订或已售出");
        }
        
        if (product.getSellerId().equals(dto.getBuyerId())) {
            throw new BusinessException("不能购买自己的商品");
        }
        
        Order order = new Order();
        order.setOrderNo(generateOrderNo());
        order.setProductId(dto.getProductId());
        order.setBuyerId(dto.getBuyerId());
        order.setSellerId(product.getSellerId());
        // Amount and the later productPrice both copy the product's price as it is now.
        order.setAmount(product.getPrice());
        order.setStatus(0);
        order.setCreateTime(LocalDateTime.now());
        
        // With an addressId, receiver fields are filled only when the stored address exists and
        // belongs to the buyer. Otherwise they stay unset and the order still proceeds. Without an
        // addressId, the free-text receiver fields from the DTO are used.
        if (dto.getAddressId() != null) {
            Address address = addressMapper.findById(dto.getAddressId());
            // 只能使用自己的收货地址
            if (address != null && dto.getBuyerId().equals(address.getUserId())) {
                order.setAddressId(address.getId());
                order.setReceiverName(address.getReceiverName());
                order.setReceiverPhone(address.getPhone());
                // Joins campus area and detail with one space, so "North" and "Bldg 3, Room 201"
                // become "North Bldg 3, Room 201".
                order.setReceiverAddress(address.getCampusArea() + " " + address.getDetailAddress());
            }
        } else {
            order.setReceiverName(dto.getReceiverName());
            order.setReceiverPhone(dto.getReceiverPhone());
            order.setReceiverAddress(dto.getReceiverAddress());
        }
        
        // These values are copied onto the order, so later edits to the product do not change what
        // the order shows.
        order.setProductTitle(product.getTitle());
        order.setProductImage(product.getMainImage());
        order.setProductPrice(product.getPrice());
        
        // The reservation uses the version read above and moves the product to status 2 only if
        // the stored row still matches. A result of 0 means another request changed the product
        // after findById. The order is inserted only after this succeeds.
        int updated = productMapper.updateStatusWithOptimisticLock(dto.getProductId(), 2, product.getVersion(), 1);
        if (updated == 0) {
            throw new BusinessException("商品已被预订或已售出，请选择其他商品");
        }
        
        orderMapper.insert(order);
        
        // order.getId() is read after the insert above, for both the log and the notification
        // link.
        addOrderLog(order.getId(), dto.getBuyerId(), "BUYER", "CREATE_ORDER", "创建订单");
        
        notificationService.sendNotification(product.getSellerId(), "ORDER", "您有新订单",
                "您的商品「" + product.getTitle() + "」有新的订单，请及时处理", order.getId());
        
        return order;
    }
    
    @Override
    public Order findById(Long id) {
        return orderMapper.findById(id);
    }
    
    @Override
    public List<Order> findByBuyerId(Long buyerId) {
        return orderMapper.findByBuyerId(buyerId);
    }
    
    @Override
    public List<Order> findBySellerId(Long sellerId) {
        return orderMapper.findBySellerId(sellerId);
    }
    
    @Override
    @Transactional
    public void payOrder(Long orderId) {
        // Status 0 is the only state that can be paid. Paying sets status 1 and payTime, then
        // notifies both the seller and the buyer.
        Order order = orderMapper.findById(orderId);
        if (order == null) {
            throw new BusinessException("订单不存在");
        }
        if (order.getStatus() != 0) {
            throw new BusinessException("订单状态不正确");
        }
        order.setStatus(1);
        order.setPayTime(LocalDateTime.now());
        orderMapper.update(order);
        
        addOrderLog(orderId, order.getBuyerId(), "BUYER", "PAY_ORDER", "买家已付款");
        
        notificationService.sendNotification(order.getSellerId(), "ORDER", "买家已付款",
                "订单「" + order.getOrderNo() + "」买家已付款，请尽快发货或约定面交", orderId);
        
        notificationService.sendNotification(order.getBuyerId(), "ORDER", "支付成功",
                "订单「" + order.getOrderNo() + "」支付成功，等待卖家发货", orderId);
    }
    
    @Override
    @Transactional
    public void shipOrder(ShipOrderDTO dto, Long sellerId) {
        Order order = orderMapper.findById(dto.getOrderId());
        if (order == null) {
            throw new BusinessException("订单不存在");
        }
        // Only the order's own seller may ship, and only from status 1.
        if (!order.getSellerId().equals(sellerId)) {
            throw new BusinessException("无权操作此订单");
        }
        if (order.getStatus() != 1) {
            throw new BusinessException("订单状态不正确，当前状态不允许发货");
        }
        
        order.setDeliveryMethod(dto.getDeliveryMethod());
        order.setDeliveryNote(dto.getDeliveryNote());
        order.setShipTime(LocalDateTime.now());
        
        // These stay empty when deliveryMethod is not 0, 1 or 2. In that case the status is left
        // at 1, while method, note and shipTime are still saved.
        String logContent = "";
        String notificationContent = "";
        
        // Method 0 is face-to-face and moves the order to status 3 rather than 2. handleRefund and
        // confirmReceive rely on this split.
        if (dto.getDeliveryMethod() == 0) {
            order.setStatus(3);
            order.setMeetingLocation(dto.getMeetingLocation());
            if (dto.getMeetingTime() != null && !dto.getMeetingTime().isEmpty()) {
                // meetingTime must match "yyyy-MM-dd HH:mm:ss", or parse throws. A null or empty
                // string leaves the meeting time unset, and the notification then omits the time
                // part.
                order.setMeetingTime(LocalDateTime.parse(dto.getMeetingTime(), 
                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            }
            logContent = "卖家选择面交，地点：" + dto.getMeetingLocation();
            notificationContent = "卖家选择面交方式，地点：" + dto.getMeetingLocation() + 
                (order.getMeetingTime() != null ? "，时间：" + order.getMeetingTime().format(
                    DateTimeFormatter.ofPattern("MM-dd HH:mm")) : "");
        } else if (dto.getDeliveryMethod() == 1) {
            // Method 1 records courier and tracking number and moves the order to status 2.
            order.setStatus(2);
            order.setCourierCompany(dto.getCourierCompany());
            order.setTrackingNumber(dto.getTrackingNumber());
            logContent = "卖家已发货，快递公司：" + dto.getCourierCompany() + "，单号：" + dto.getTrackingNumber();
            notificationContent = "卖家已发货，快递公司：" + dto.getCourierCompany() + "，单号：" + dto.getTrackingNumber();
        } else if (dto.getDeliveryMethod() == 2) {
            // Method 2 moves the order to status 2 with no courier data.
            order.setStatus(2);
            logContent = "卖家选择校内配送";
            notificationContent = "卖家选择校内配送，请注意查收";
        }
        
        orderMapper.update(order);
        
        addOrderLog(dto.getOrderId(), sellerId, "SELLER", "SHIP_ORDER", logContent);
        
        notificationService.sendNotification(order.getBuyerId(), "ORDER", "卖家已发货",
                notificationContent, dto.getOrderId());
    }
    
    @Override
    @Transactional
    public void confirmReceive(Long orderId, Long userId) {
        // Only the buyer can confirm, from status 2 or 3. Confirming sets status 4 with matching
        // confirm and finish times, and marks the product sold as status 3.
        Order order = orderMapper.findById(orderId);
        if (order == null) {
            throw new BusinessException("订单不存在");
        }
        if (!order.getBuyerId().equals(userId)) {
            throw new BusinessException("无权操作此订单");
        }
        if (order.getStatus() != 2 && order.getStatus() != 3) {
            throw new BusinessException("订单状态不正确");
        }
        order.setStatus(4);
        order.setBuyerConfirmTime(LocalDateTime.now());
        order.setFinishTime(LocalDateTime.now());
        orderMapper.update(order);
        
        productMapper.updateStatus(order.getProductId(), 3);
        
        // Log wording depends on deliveryMethod 0, so a face-to-face sale is logged as a completed
        // meeting.
        String logContent = order.getDeliveryMethod() == 0 ? "买家确认面交完成" : "买家确认收货";
        addOrderLog(orderId, userId, "BUYER", "CONFIRM_RECEIVE", logContent);
        
        notificationService.sendNotification(order.getSellerId(), "ORDER", "交易完成",
                "订单「" + order.getOrderNo() + "」买家已确认收货，交易完成", orderId);
    }
    
    @Override
    @Transactional
    public void confirmMeeting(Long orderId, Long sellerId) {
        // The seller's confirmation records only sellerConfirmTime. Status stays 3 until the buyer
        // calls confirmReceive.
        Order order = orderMapper.findById(orderId);
        if (order == null) {
            throw new BusinessException("订单不存在");
        }
        if (!order.getSellerId().equals(sellerId)) {
            throw new BusinessException("无权操作此订单");
        }
        if (order.getStatus() != 3) {
            throw new BusinessException("订单状态不正确");
        }
        
        order.setSellerConfirmTime(LocalDateTime.now());
        orderMapper.update(order);
        
        addOrderLog(orderId, sellerId, "SELLER", "CONFIRM_MEETING", "卖家确认已面交");
        
        notificationService.sendNotification(order.getBuyerId(), "ORDER", "卖家已确认面交",
                "卖家已确认面交，请确认是否收到商品", orderId);
    }
    
    @Override
    @Transactional
    public void cancelOrder(Long orderId, Long userId) {
        // Either party can cancel, but only in status 0. The product returns to status 1 so it can
        // be ordered again.
        Order order = orderMapper.findById(orderId);
        if (order == null) {
            throw new BusinessException("订单不存在");
        }
        boolean isBuyer = order.getBuyerId().equals(userId);
        boolean isSeller = order.getSellerId().equals(userId);
    
        if (!isBuyer && !isSeller) {
            throw new BusinessException("无权操作此订单");
        }
        if (order.getStatus() != 0) {
            throw new BusinessException("当前订单状态不允许取消");
        }
        order.setStatus(5);
        orderMapper.update(order);
    
        productMapper.updateStatus(order.getProductId(), 1);
    
        // isBuyer is tested first in each choice. The log names the canceller, and the
        // notification goes to the other party.
        String operatorType = isBuyer ? "BUYER" : "SELLER";
        String logContent = isBuyer ? "买家取消订单" : "卖家取消订单";
        addOrderLog(orderId, userId, operatorType, "CANCEL_ORDER", logContent);
    
        Long notifyUserId = isBuyer ? order.getSellerId() : order.getBuyerId();
        String notifyTitle = isBuyer ? "买家已取消订单" : "卖家已取消订单";
        notificationService.sendNotification(notifyUserId, "ORDER", notifyTitle,
                "订单「" + order.getOrderNo() + "」已被取消", orderId);
    }
    
    @Override
    @Transactional
    public void applyRefund(RefundOrderDTO dto, Long buyerId) {
        // Only the buyer can request a refund, from status 1, 2 or 3. The order moves to 6 and
        // stores the reason, which also appears in the log and the seller's notice.
        Order order = orderMapper.findById(dto.getOrderId());
        if (order == null) {
            throw new BusinessException("订单不存在");
        }
        if (!order.getBuyerId().equals(buyerId)) {
            throw new BusinessException("无权操作此订单");
        }
        if (order.getStatus() != 1 && order.getStatus() != 2 && order.getStatus() != 3) {
            throw new BusinessException("当前订单状态不允许申请退款");
        }
        order.setStatus(6);
        order.setRefundReason(dto.getRefundReason());
        orderMapper.update(order);
    
        addOrderLog(dto.getOrderId(), buyerId, "BUYER", "APPLY_REFUND", "买家申请退款，原因：" + dto.getRefundReason());
    
        notificationService.sendNotification(order.getSellerId(), "ORDER", "买家申请退款",
                "订单「" + order.getOrderNo() + "」买家申请退款，原因：" + dto.getRefundReason(), dto.getOrderId());
    }
    
    @Override
    @Transactional
    public void handleRefund(RefundOrderDTO dto, Long sellerId) {
        // Only the seller can decide, and only in status 6. Agreeing sets status 7 and refundTime
        // and frees the product back to status 1.
        Order order = orderMapper.findById(dto.getOrderId());
        if (order == null) {
            throw new BusinessException("订单不存在");
        }
        if (!order.getSellerId().equals(sellerId)) {
            throw new BusinessException("无权操作此订单");
        }
        if (order.getStatus() != 6) {
            throw new BusinessException("订单状态不正确");
        }
        if (dto.getAgree()) {
            order.setStatus(7);
            order.setRefundTime(LocalDateTime.now());
            orderMapper.update(order);
        
            productMapper.updateStatus(order.getProductId(), 1);
        
            addOrderLog(dto.getOrderId(), sellerId, "SELLER", "AGREE_REFUND", "卖家同意退款");
        
            notificationService.sendNotification(order.getBuyerId(), "ORDER", "退款成功",
                    "订单「" + order.getOrderNo() + "」退款已通过，款项将原路退回", dto.getOrderId());
        } else {
            // Rejecting restores the pre-refund status from saved fields. No shipTime gives 1. A
            // shipped order with method 0 gives 3, and any other method gives 2. A courier
            // shipment therefore returns to 2.
            if (order.getShipTime() != null) {
                if (order.getDeliveryMethod() == 0) {
                    order.setStatus(3);
                } else {
                    order.setStatus(2);
                }
            } else {
                order.setStatus(1);
            }
            orderMapper.update(order);
        
            addOrderLog(dto.getOrderId(), sellerId, "SELLER", "REJECT_REFUND", "卖家拒绝退款");
        
            notificationService.sendNotification(order.getBuyerId(), "ORDER", "退款被拒绝",
                    "订单「" + order.getOrderNo() + "」退款申请被卖家拒绝", dto.getOrderId());
        }
    }
    
    @Override
    @Transactional
    public void deleteOrder(Long orderId, Long userId) {
        // Either party may delete, but only in status 4, 5 or 7. The log row is written after the
        // delete and keeps the removed order's id.
        Order order = orderMapper.findById(orderId);
        if (order == null) {
            throw new BusinessException("订单不存在");
        }
        boolean isBuyer = order.getBuyerId().equals(userId);
        boolean isSeller = order.getSellerId().equals(userId);
    
        if (!isBuyer && !isSeller) {
            throw new BusinessException("无权操作此订单");
        }
        if (order.getStatus() != 4 && order.getStatus() != 5 && order.getStatus() != 7) {
            throw new BusinessException("当前订单状态不允许删除");
        }
        orderMapper.delete(orderId);
    
        String operatorType = isBuyer ? "BUYER" : "SELLER";
        addOrderLog(orderId, userId, operatorType, "DELETE_ORDER", "删除订单");
    }
    
    @Override
    public List<OrderLog> getOrderLogs(Long orderId) {
        // Returns this order's log rows, including any logged for an order already removed by
        // deleteOrder.
        return orderLogMapper.findByOrderId(orderId);
    }
}
