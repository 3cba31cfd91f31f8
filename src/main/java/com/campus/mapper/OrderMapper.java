/*
 * Maps order rows in t_order for MyBatis: inserts a new order together with its product snapshot
 * fields, rewrites an order's changeable fields by id, and reads orders singly, by buyer, by
 * seller, all at once, or when they are still unpaid after a given time. The list queries return
 * the newest orders first. The order-number lookup takes a row lock, so it only holds other
 * writers back when it runs inside a transaction.
 */
package com.campus.mapper;

import com.campus.entity.Order;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface OrderMapper {

    /**
     * Only creation-time columns are written here; review flags, delivery, payment and refund
     * columns get the table's defaults. useGeneratedKeys copies the new key into order.id, which
     * ApiTestSupport.newOrder relies on.
     */
    @Insert("INSERT INTO t_order (order_no, product_id, buyer_id, seller_id, amount, status, address_id, " +
            "receiver_name, receiver_phone, receiver_address, create_time, product_title, product_image, product_price) " +
            "VALUES (#{orderNo}, #{productId}, #{buyerId}, #{sellerId}, #{amount}, #{status}, #{addressId}, " +
            "#{receiverName}, #{receiverPhone}, #{receiverAddress}, #{createTime}, #{productTitle}, #{productImage}, #{productPrice})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(Order order);

    /**
     * Every listed column is overwritten from the object, so a null field clears the stored value;
     * load the order, change it and pass the whole object back.
     */
    @Update("UPDATE t_order SET status = #{status}, buyer_reviewed = #{buyerReviewed}, seller_reviewed = #{sellerReviewed}, " +
            "delivery_type = #{deliveryType}, delivery_note = #{deliveryNote}, ship_time = #{shipTime}, pay_time = #{payTime}, " +
            "delivery_method = #{deliveryMethod}, tracking_number = #{trackingNumber}, courier_company = #{courierCompany}, " +
            "meeting_location = #{meetingLocation}, meeting_time = #{meetingTime}, buyer_confirm_time = #{buyerConfirmTime}, " +
            "seller_confirm_time = #{sellerConfirmTime}, refund_reason = #{refundReason}, refund_time = #{refundTime}, " +
            "remark = #{remark}, finish_time = #{finishTime} WHERE id = #{id}")
    int update(Order order);

    @Select("SELECT * FROM t_order WHERE id = #{id}")
    Order findById(Long id);

    /**
     * 按订单号查询并锁定该行（支付回调在事务中调用，重复回调依次处理）
     */
    @Select("SELECT * FROM t_order WHERE order_no = #{orderNo} FOR UPDATE")
    Order findByOrderNo(String orderNo);

    /**
     * id DESC breaks ties between orders with the same create_time, so the order of the list is
     * stable.
     */
    @Select("SELECT * FROM t_order ORDER BY create_time DESC, id DESC")
    List<Order> findAll();

    @Select("SELECT * FROM t_order WHERE buyer_id = #{buyerId} ORDER BY create_time DESC, id DESC")
    List<Order> findByBuyerId(Long buyerId);

    @Select("SELECT * FROM t_order WHERE seller_id = #{sellerId} ORDER BY create_time DESC, id DESC")
    List<Order> findBySellerId(Long sellerId);

    @Delete("DELETE FROM t_order WHERE id = #{id}")
    int delete(Long id);

    /**
     * 查询超过指定分钟数仍未支付的订单
     */
    @Select("SELECT * FROM t_order WHERE status = 0 AND create_time < NOW() - INTERVAL #{minutes} MINUTE")
    List<Order> findExpiredUnpaidOrders(int minutes);
}
