/*
 * Tests the cart and checkout endpoints: adding and removing items, the rules that refuse one's
 * own, unlisted or missing products, and checkout turning a list of product ids into orders. Each
 * successful order is checked for its snapshot fields, its product being marked reserved, an
 * order-log row and a seller notification. Products that cannot be ordered are skipped without
 * failing the whole request.
 */
package com.campus;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * 购物车与批量下单
 */
class CartCheckoutTest extends ApiTestSupport {

    /**
     * The cart list reports product ids under "id", which is why the results are compared with
     * product ids.
     */
    private List<Integer> cartIds(Account user) {
        List<Map<String, Object>> items = data(HttpMethod.GET, "/api/cart", null, user.token());
        return items.stream().map(p -> (Integer) p.get("id")).toList();
    }

    @Test
    void cartAndCheckout() {
        Account seller = newUser();
        Account buyer = newVerifiedUser();
        Long p1 = newProduct(seller.id(), 1, 1, "99.50");
        Long p2 = newProduct(seller.id(), 1, 2, "20.00");
        data(HttpMethod.POST, "/api/cart/add/" + p1, null, buyer.token());
        data(HttpMethod.POST, "/api/cart/add/" + p2, null, buyer.token());
        assertThat(cartIds(buyer)).containsExactlyInAnyOrder(p1.intValue(), p2.intValue());
        data(HttpMethod.DELETE, "/api/cart/remove/" + p2, null, buyer.token());
        assertThat(cartIds(buyer)).containsExactly(p1.intValue());

        // Checkout takes product ids from the request body rather than from the cart, so p2 is
        // ordered even though it was removed; orders come back in the given order.
        List<Map<String, Object>> orders = data(HttpMethod.POST, "/api/cart/checkout", List.of(p1, p2), buyer.token());
        assertThat(orders).hasSize(2);
        // amount and productPrice arrive from JSON as the Double 99.5, and status 0 marks a new
        // unpaid order.
        assertThat(orders.get(0)).containsEntry("status", 0).containsEntry("amount", 99.5).containsEntry("productPrice", 99.5)
                .containsEntry("buyerId", buyer.id().intValue()).containsEntry("sellerId", seller.id().intValue());
        assertThat(orders.get(0).get("productTitle")).isEqualTo(productMapper.findById(p1).getTitle());
        // Both products move to status 2, and the assertions below expect the cart to be empty
        // after checkout.
        assertThat(count("SELECT COUNT(*) FROM t_product WHERE id IN (?, ?) AND status = 2", p1, p2)).isEqualTo(2);
        assertThat(count("SELECT COUNT(*) FROM order_log l JOIN t_order o ON o.id = l.order_id "
                + "WHERE o.buyer_id = ? AND l.action = 'CREATE_ORDER'", buyer.id())).isEqualTo(2);
        assertThat(count("SELECT COUNT(*) FROM notification WHERE user_id = ? AND title = '您有新订单'", seller.id())).isEqualTo(2);
        assertThat(cartIds(buyer)).isEmpty();
    }

    @Test
    void addToCartRules() {
        Account seller = newUser();
        Long own = newProduct(seller.id(), 1, 1, "5");
        Long pending = newProduct(newUser().id(), 0, 1, "5");
        // One's own product, a product awaiting review (status 0) and an unknown id each get their
        // own message, and nothing is added.
        assertThat(result(HttpMethod.POST, "/api/cart/add/" + own, null, seller.token()).get("message")).isEqualTo("不能将自己的商品加入购物车");
        assertThat(result(HttpMethod.POST, "/api/cart/add/" + pending, null, seller.token()).get("message")).isEqualTo("商品已下架或已售出");
        assertThat(result(HttpMethod.POST, "/api/cart/add/99999999", null, seller.token()).get("message")).isEqualTo("商品不存在");
        assertThat(cartIds(seller)).isEmpty();
    }

    @Test
    void checkoutSkipsItemsThatCannotBeOrdered() {
        Account seller = newUser();
        Long product = newProduct(seller.id(), 1, 1, "10");

        // 邮箱未验证：成功但不下单，商品不变
        Account unverified = newUser();
        // Without a verified email the call still succeeds but returns no orders, and the product
        // stays on sale.
        assertThat((List<?>) data(HttpMethod.POST, "/api/cart/checkout", List.of(product), unverified.token())).isEmpty();
        assertThat(productMapper.findById(product).getStatus()).isEqualTo(1);

        // 混合：自己的商品下单失败，其余商品照常下单
        Account buyer = newVerifiedUser();
        Long own = newProduct(buyer.id(), 1, 1, "10");
        // The buyer's own product is skipped and stays at status 1, while the other product is
        // ordered and moves to status 2.
        List<Map<String, Object>> orders = data(HttpMethod.POST, "/api/cart/checkout", List.of(own, product), buyer.token());
        assertThat(orders).extracting(o -> o.get("productId")).containsExactly(product.intValue());
        assertThat(productMapper.findById(own).getStatus()).isEqualTo(1);
        assertThat(productMapper.findById(product).getStatus()).isEqualTo(2);
    }
}
