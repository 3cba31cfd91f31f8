/*
 * Tests services that have no controller by calling the Spring beans directly and checking results
 * in the database or through the services. Each test builds fresh users, products and orders
 * through the ApiTestSupport helpers, so the data does not depend on other tests. Topics covered:
 * reviews and their credit effect, reports, payment with Alipay disabled, tags, recommendations
 * and recent views, admin order actions, addresses, and the full order lifecycle, including
 * meeting handover, courier shipping, refunds and cancellation. The address, createOrder, ship and
 * refund helpers build the inputs these tests pass in.
 */
package com.campus;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.campus.dto.CreateOrderDTO;
import com.campus.dto.RefundOrderDTO;
import com.campus.dto.ShipOrderDTO;
import com.campus.entity.Address;
import com.campus.entity.Order;
import com.campus.entity.OrderLog;
import com.campus.entity.ProductTag;
import com.campus.entity.Report;
import com.campus.exception.BusinessException;
import com.campus.mapper.ViewHistoryMapper;
import com.campus.service.AddressService;
import com.campus.service.AdminOrderService;
import com.campus.service.CreditService;
import com.campus.service.OrderService;
import com.campus.service.PayService;
import com.campus.service.RecommendationService;
import com.campus.service.ReportService;
import com.campus.service.ReviewService;
import com.campus.service.TagService;
import com.campus.vo.AdminOrderVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 没有控制器的服务：按程序装配的 Spring Bean 调用，检查数据库中的结果
 */
class ServiceCallsTest extends ApiTestSupport {

    @Autowired private ReviewService reviewService;
    @Autowired private CreditService creditService;
    @Autowired private ReportService reportService;
    @Autowired private PayService payService;
    @Autowired private TagService tagService;
    @Autowired private RecommendationService recommendationService;
    @Autowired private AdminOrderService adminOrderService;
    @Autowired private AddressService addressService;
    @Autowired private OrderService orderService;
    @Autowired private ViewHistoryMapper viewHistoryMapper;

    /**
     * Counts the notifications with a given title sent to one user.
     */
    private int notifications(Long userId, String title) {
        return count("SELECT COUNT(*) FROM notification WHERE user_id = ? AND title = ?", userId, title);
    }

    @Test
    void review() {
        Account buyer = newUser();
        Account seller = newUser();
        Long orderId = newOrder(buyer.id(), seller.id(), 1, 0).getId();
        // A user who is not a party to the order cannot review it.
        assertThat(reviewService.canReview(orderId, newUser().id())).isFalse();

        // The buyer's 5-star review raises the seller's credit from 100 to 105, sets buyerReviewed
        // and notifies the seller; a second review by the buyer is refused.
        reviewService.submitReview(orderId, buyer.id(), 5, "很好");
        assertThat(reviewService.getUserReviews(seller.id())).extracting("rating", "comment").containsExactly(
                tuple(5, "很好"));
        assertThat(orderMapper.findById(orderId).getBuyerReviewed()).isTrue();
        assertThat(creditService.getCreditScore(seller.id())).isEqualTo(105);
        assertThat(notifications(seller.id(), "收到新评价")).isEqualTo(1);
        assertThat(reviewService.canReview(orderId, buyer.id())).isFalse();
        assertThatThrownBy(() -> reviewService.submitReview(orderId, buyer.id(), 5, "再评")).hasMessage("无法评价此订单");

        // The seller's 1-star review lowers the buyer's credit from 100 to 90.
        reviewService.submitReview(orderId, seller.id(), 1, "不守时");
        assertThat(creditService.getCreditScore(buyer.id())).isEqualTo(90);
        assertThat(orderMapper.findById(orderId).getSellerReviewed()).isTrue();
        // The seller has already reviewed, yet the error is about the score range, so the range
        // check runs before the can-review check.
        assertThatThrownBy(() -> reviewService.submitReview(orderId, seller.id(), 6, "")).hasMessage("评分必须在1-5之间");
    }

    @Test
    void report() {
        Account reporter = newUser();
        Long target = newUser().id();
        reportService.submitReport(reporter.id(), "USER", target, "诈骗", "描述");
        // Filtered by reporter because pending reports left by other tests may also be in the
        // list.
        Report report = reportService.getPendingReports().stream()
                .filter(r -> r.getReporterId().equals(reporter.id())).findFirst().orElseThrow();
        assertThat(report.getTargetId()).isEqualTo(target);

        // Processing with status 1 stores the note and time and notifies the reporter with content
        // containing "已通过".
        reportService.processReport(report.getId(), 1, "属实");
        Report processed = reportService.getReport(report.getId());
        assertThat(processed.getStatus()).isEqualTo(1);
        assertThat(processed.getAdminNote()).isEqualTo("属实");
        assertThat(processed.getProcessTime()).isNotNull();
        assertThat(count("SELECT COUNT(*) FROM notification WHERE user_id = ? AND title = '举报处理结果' AND content LIKE '%已通过%'",
                reporter.id())).isEqualTo(1);
        assertThatThrownBy(() -> reportService.processReport(99999999L, 1, "")).hasMessage("举报不存在");
    }

    @Test
    void payWithAlipayDisabled() {
        Order order = newOrder(newUser().id(), newUser().id(), 0, 0);
        // With Alipay disabled, creating a payment returns "DISABLED", and the pay status is
        // derived from the stored order: unpaid gives WAIT_BUYER_PAY, and an unknown id gives
        // ORDER_NOT_FOUND.
        assertThat(payService.createAlipayOrder(order)).isEqualTo("DISABLED");
        assertThat(payService.queryPayStatus(order.getId())).isEqualTo("WAIT_BUYER_PAY");
        assertThat(payService.queryPayStatus(99999999L)).isEqualTo("ORDER_NOT_FOUND");

        // Wrapped in a HashMap so the service gets a mutable map; a Map.of map would throw if the
        // service tried to change it.
        Map<String, String> forged = new HashMap<>(Map.of("out_trade_no", order.getOrderNo(), "trade_status", "TRADE_SUCCESS",
                "trade_no", "2026", "sign", "Zm9yZ2Vk", "sign_type", "RSA2"));
        // The notification carries an invalid signature, so it is rejected and the order stays
        // unpaid at status 0.
        assertThat(payService.handleAlipayNotify(forged)).isFalse();
        assertThat(orderMapper.findById(order.getId()).getStatus()).isZero();

        orderService.payOrder(order.getId());
        // Once the order is paid through OrderService, the status query reports TRADE_SUCCESS.
        assertThat(payService.queryPayStatus(order.getId())).isEqualTo("TRADE_SUCCESS");
    }

    @Test
    void tags() {
        Long seller = newUser().id();
        Long onSale = newProduct(seller, 1, 1, "5");
        Long sold = newProduct(seller, 3, 1, "5");
        String tag = unique("tag");
        // Six tags exceed the limit of five and are rejected.
        assertThatThrownBy(() -> tagService.addTagsToProduct(onSale, List.of("a", "b", "c", "d", "e", "f")))
                .hasMessage("最多只能添加5个标签");
        // Tag names are trimmed: " 九成新 " is stored as "九成新".
        tagService.addTagsToProduct(onSale, List.of(tag, " 九成新 "));
        tagService.addTagsToProduct(sold, List.of(tag));
        assertThat(tagService.getTagsByProductId(onSale)).extracting(ProductTag::getTagName).containsExactlyInAnyOrder(tag, "九成新");
        // The sold product carries the same tag but is not returned, and an unknown tag in the
        // list does not stop the match.
        assertThat(tagService.searchProductIdsByTags(List.of(tag, unique("none")))).containsExactly(onSale);
    }

    @Test
    void recommendations() {
        Account user = newUser();
        Long seller = newUser().id();
        // Takes the current highest view count in the table so the new products can be placed
        // above every existing one.
        int top = jdbc.queryForObject("SELECT COALESCE(MAX(view_count), 0) FROM t_product", Integer.class);
        Long viewed = newProduct(seller, 1, 4, "10");
        Long best = newProduct(seller, 1, 4, "10");
        Long second = newProduct(seller, 1, 4, "10");
        Long reserved = newProduct(seller, 2, 4, "10");
        // For example, if top is 40: reserved gets 43, best 42 and second 41. reserved ranks first
        // by views but never appears in the results because of its status, so the expected order
        // is best, second.
        jdbc.update("UPDATE t_product SET view_count = CASE id WHEN ? THEN ? WHEN ? THEN ? WHEN ? THEN ? END WHERE id IN (?, ?, ?)",
                best, top + 2, second, top + 1, reserved, top + 3, best, second, reserved);

        recommendationService.recordView(user.id(), viewed);
        assertThat(count("SELECT COUNT(*) FROM view_history WHERE user_id = ? AND product_id = ?", user.id(), viewed)).isEqualTo(1);
        // All four products share one category; the viewed product is left out of the personalized
        // and similar lists, and its view count is lower than the others in the popular list.
        assertThat(recommendationService.getPersonalizedRecommendations(user.id(), 2)).extracting("id").containsExactly(best, second);
        assertThat(recommendationService.getSimilarProducts(viewed, 2)).extracting("id").containsExactly(best, second);
        assertThat(recommendationService.getPopularProducts(2)).extracting("id").containsExactly(best, second);

        // 最近浏览按每件商品最后一次浏览的时间排序
        jdbc.update("INSERT INTO view_history (user_id, product_id, view_time) VALUES (?, ?, NOW() - INTERVAL 2 HOUR), "
                + "(?, ?, NOW() - INTERVAL 1 HOUR), (?, ?, NOW() + INTERVAL 1 HOUR)", user.id(), best, user.id(), second, user.id(), best);
        assertThat(viewHistoryMapper.findRecentProductIds(user.id(), 10)).containsExactly(best, viewed, second);
    }

    @Test
    void adminOrders() {
        Account buyer = newUser();
        Account seller = newUser();
        Order order = newOrder(buyer.id(), seller.id(), 0, 0);
        // Filtered by order number and status 0, the list holds just this order, with buyer and
        // seller names joined in; filtering by status 1 gives a total of 0.
        Map<String, Object> page = adminOrderService.getOrderList(order.getOrderNo(), 0, 1, 10);
        assertThat(page).containsEntry("total", 1);
        AdminOrderVO vo = ((List<AdminOrderVO>) page.get("list")).get(0);
        assertThat(vo.getId()).isEqualTo(order.getId());
        assertThat(vo.getBuyerName()).isEqualTo(buyer.username());
        assertThat(vo.getSellerName()).isEqualTo(seller.username());
        assertThat(adminOrderService.getOrderList(order.getOrderNo(), 1, 1, 10)).containsEntry("total", 0);

        // Cancelling sets status 3 and notifies both parties; "complete" then brings the order to
        // status 1 and notifies the seller.
        adminOrderService.interveneOrder(order.getId(), "cancel", "纠纷");
        assertThat(orderMapper.findById(order.getId()).getStatus()).isEqualTo(3);
        assertThat(notifications(buyer.id(), "订单取消通知") + notifications(seller.id(), "订单取消通知")).isEqualTo(2);
        adminOrderService.interveneOrder(order.getId(), "complete", null);
        assertThat(adminOrderService.getOrderDetail(order.getId()).getStatus()).isEqualTo(1);
        assertThat(notifications(seller.id(), "订单完成通知")).isEqualTo(1);
        // Any action other than the handled ones is rejected with "未知操作: " plus the action.
        assertThatThrownBy(() -> adminOrderService.interveneOrder(order.getId(), "refund", "")).hasMessage("未知操作: refund");
    }

    private Address address(Long userId, Integer isDefault) {
        Address address = new Address();
        address.setUserId(userId);
        address.setReceiverName("王五");
        address.setPhone("13800000000");
        address.setCampusArea("东校区");
        address.setDetailAddress("3号楼");
        address.setIsDefault(isDefault);
        // addAddress fills in the generated id on the object passed in, which is why the helper
        // can return it and callers can use getId.
        addressService.addAddress(address);
        return address;
    }

    private List<Long> defaults(Long userId) {
        return addressService.findMyAddresses(userId).stream().filter(a -> a.getIsDefault() == 1).map(Address::getId).toList();
    }

    @Test
    void addresses() {
        Long userId = newUser().id();
        // With isDefault null, the user's first address becomes the default; the second, added
        // with 0, does not.
        Address first = address(userId, null);
        Address second = address(userId, 0);
        assertThat(defaults(userId)).containsExactly(first.getId());

        // setDefault makes the chosen address the only default; updating another address with
        // isDefault 1 later moves the default back to it.
        addressService.setDefault(second.getId(), userId);
        assertThat(defaults(userId)).containsExactly(second.getId());

        first.setDetailAddress("5号楼");
        first.setIsDefault(1);
        addressService.updateAddress(first);
        assertThat(addressService.findById(first.getId()).getDetailAddress()).isEqualTo("5号楼");
        assertThat(defaults(userId)).containsExactly(first.getId());

        // A delete by a user who does not own the address removes nothing, so two addresses
        // remain.
        addressService.deleteAddress(second.getId(), newUser().id());
        assertThat(addressService.findMyAddresses(userId)).hasSize(2);
        addressService.deleteAddress(second.getId(), userId);
        assertThat(addressService.findMyAddresses(userId)).extracting(Address::getId).containsExactly(first.getId());

        // 下单只能使用自己的收货地址
        Account buyer = newVerifiedUser();
        Long own = address(buyer.id(), 1).getId();
        // With the buyer's own address, the order copies its id and receiver name; with another
        // user's address, both fields stay null and the order is still created.
        assertThat(createOrder(buyer, userId, own)).extracting("addressId", "receiverName").containsExactly(own, "王五");
        assertThat(createOrder(buyer, userId, first.getId())).extracting("addressId", "receiverName").containsExactly(null, null);
    }

    private Order createOrder(Account buyer, Long sellerId, Long addressId) {
        CreateOrderDTO dto = new CreateOrderDTO();
        dto.setBuyerId(buyer.id());
        dto.setAddressId(addressId);
        // Each order gets a new product from the given seller, so orders never share a product.
        dto.setProductId(newProduct(sellerId, 1, 1, "30"));
        return orderService.createOrder(dto);
    }

    private ShipOrderDTO ship(Long orderId, int method) {
        ShipOrderDTO dto = new ShipOrderDTO();
        dto.setOrderId(orderId);
        dto.setDeliveryMethod(method);
        dto.setMeetingLocation("图书馆门口");
        // Parsed into a date-time whose string form leaves out zero seconds, which is what the
        // assertion below compares against.
        dto.setMeetingTime("2026-12-20 14:00:00");
        dto.setCourierCompany("顺丰");
        dto.setTrackingNumber("SF123");
        return dto;
    }

    private RefundOrderDTO refund(Long orderId, Boolean agree) {
        RefundOrderDTO dto = new RefundOrderDTO();
        dto.setOrderId(orderId);
        dto.setRefundReason("不想要了");
        dto.setAgree(agree);
        return dto;
    }

    @Test
    void orderMeetingFlow() {
        Account buyer = newVerifiedUser();
        Account seller = newUser();
        Long id = createOrder(buyer, seller.id(), null).getId();
        orderService.payOrder(id);
        // Paying twice, shipping by the buyer, and confirming before shipment are each rejected.
        assertThatThrownBy(() -> orderService.payOrder(id)).hasMessage("订单状态不正确");
        assertThatThrownBy(() -> orderService.shipOrder(ship(id, 0), buyer.id())).hasMessage("无权操作此订单");
        assertThatThrownBy(() -> orderService.confirmReceive(id, buyer.id())).hasMessage("订单状态不正确");

        // Delivery method 0 moves the order to status 3 and stores the meeting place and time.
        orderService.shipOrder(ship(id, 0), seller.id());
        Order shipped = orderService.findById(id);
        assertThat(shipped.getStatus()).isEqualTo(3);
        assertThat(shipped.getMeetingLocation()).isEqualTo("图书馆门口");
        assertThat(shipped.getMeetingTime()).hasToString("2026-12-20T14:00");

        // Confirming receipt sets status 4 and the finish time and marks the product as status 3;
        // the log holds the four actions in order.
        orderService.confirmReceive(id, buyer.id());
        assertThat(orderService.findById(id).getStatus()).isEqualTo(4);
        assertThat(orderService.findById(id).getFinishTime()).isNotNull();
        assertThat(productMapper.findById(orderService.findById(id).getProductId()).getStatus()).isEqualTo(3);
        assertThat(orderService.getOrderLogs(id)).extracting(OrderLog::getAction)
                .containsExactly("CREATE_ORDER", "PAY_ORDER", "SHIP_ORDER", "CONFIRM_RECEIVE");

        assertThatThrownBy(() -> orderService.deleteOrder(id, newUser().id())).hasMessage("无权操作此订单");
        // Deletion is allowed only for a party to the order; after the buyer deletes it, neither
        // findById nor the buyer's order list returns it.
        orderService.deleteOrder(id, buyer.id());
        assertThat(orderService.findById(id)).isNull();
        assertThat(orderService.findByBuyerId(buyer.id())).isEmpty();
    }

    @Test
    void orderCourierRefundAndCancel() {
        Account buyer = newVerifiedUser();
        Account seller = newUser();
        Order order = createOrder(buyer, seller.id(), null);
        Long id = order.getId();
        // Refunds cannot be requested before payment.
        assertThatThrownBy(() -> orderService.applyRefund(refund(id, null), buyer.id())).hasMessage("当前订单状态不允许申请退款");
        orderService.payOrder(id);
        // Delivery method 1 moves the order to status 2 and stores the tracking number.
        orderService.shipOrder(ship(id, 1), seller.id());
        assertThat(orderService.findById(id).getStatus()).isEqualTo(2);
        assertThat(orderService.findById(id).getTrackingNumber()).isEqualTo("SF123");

        // A refund request sets status 6; the seller's refusal returns the order to 2, after which
        // handling a refund again fails because the order is no longer at 6.
        orderService.applyRefund(refund(id, null), buyer.id());
        assertThat(orderService.findById(id).getStatus()).isEqualTo(6);
        orderService.handleRefund(refund(id, false), seller.id());
        assertThat(orderService.findById(id).getStatus()).isEqualTo(2);
        assertThatThrownBy(() -> orderService.handleRefund(refund(id, true), seller.id())).hasMessage("订单状态不正确");
        orderService.applyRefund(refund(id, null), buyer.id());
        // The second request, accepted, sets status 7, puts the product back to 1 and notifies the
        // buyer.
        orderService.handleRefund(refund(id, true), seller.id());
        assertThat(orderService.findById(id).getStatus()).isEqualTo(7);
        assertThat(productMapper.findById(order.getProductId()).getStatus()).isEqualTo(1);
        assertThat(notifications(buyer.id(), "退款成功")).isEqualTo(1);

        Order other = createOrder(buyer, seller.id(), null);
        // The seller cancels an unpaid order: status 5, product back to 1, and the buyer is
        // notified. A second cancel, by the buyer, is then refused because of that status.
        orderService.cancelOrder(other.getId(), seller.id());
        assertThat(orderService.findBySellerId(seller.id())).extracting("id", "status")
                .contains(tuple(other.getId(), 5));
        assertThat(productMapper.findById(other.getProductId()).getStatus()).isEqualTo(1);
        assertThat(notifications(buyer.id(), "卖家已取消订单")).isEqualTo(1);
        assertThatThrownBy(() -> orderService.cancelOrder(other.getId(), buyer.id())).isInstanceOf(BusinessException.class)
                .hasMessage("当前订单状态不允许取消");
    }
}
