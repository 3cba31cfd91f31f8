/*
 * Tests favorites and browsing history. Favorites go through the REST toggle, check and list
 * endpoints. Views are recorded by calling RecommendationService directly, and the history list,
 * delete and clear endpoints are then checked, including that a user cannot delete another user's
 * rows.
 */
package com.campus;

import static org.assertj.core.api.Assertions.assertThat;

import com.campus.service.RecommendationService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * 收藏与浏览记录
 */
class FavoriteHistoryTest extends ApiTestSupport {

    @Autowired
    private RecommendationService recommendationService;

    @Test
    void toggleFavorite() {
        Account user = newUser();
        Long product = newProduct(newUser().id(), 1, 1, "8");
        // The same toggle call adds or removes the favorite and returns a text saying which it
        // did; the first call adds it.
        assertThat((String) data(HttpMethod.POST, "/api/favorites/toggle/" + product, null, user.token())).isEqualTo("已收藏");
        assertThat((Boolean) data(HttpMethod.GET, "/api/favorites/check/" + product, null, user.token())).isTrue();
        List<Map<String, Object>> mine = data(HttpMethod.GET, "/api/favorites/my", null, user.token());
        assertThat(mine).extracting(p -> p.get("id")).containsExactly(product.intValue());
        // The favorites list returns product details, and the title matches the stored product
        // row.
        assertThat(mine.get(0).get("title")).isEqualTo(productMapper.findById(product).getTitle());

        assertThat((String) data(HttpMethod.POST, "/api/favorites/toggle/" + product, null, user.token())).isEqualTo("已取消收藏");
        assertThat((Boolean) data(HttpMethod.GET, "/api/favorites/check/" + product, null, user.token())).isFalse();
        assertThat((List<?>) data(HttpMethod.GET, "/api/favorites/my", null, user.token())).isEmpty();
        // Toggling an id with no product is rejected with "商品不存在".
        assertThat(result(HttpMethod.POST, "/api/favorites/toggle/99999999", null, user.token()).get("message")).isEqualTo("商品不存在");
    }

    @Test
    void browsingHistory() throws InterruptedException {
        Account user = newUser();
        Account other = newUser();
        Long book = newProduct(other.id(), 1, 2, "15");
        Long phone = newProduct(other.id(), 1, 1, "300");
        recommendationService.recordView(user.id(), book);
        // The pause gives the two views distinct timestamps, so the newest-first order of the list
        // (phone, then book) is deterministic.
        Thread.sleep(1100);
        recommendationService.recordView(user.id(), phone);
        // This view by the other user must not appear in the user's own list.
        recommendationService.recordView(other.id(), phone);

        List<Map<String, Object>> list = data(HttpMethod.GET, "/api/browsing-history/list?limit=10", null, user.token());
        assertThat(list).extracting(h -> h.get("productId")).containsExactly(phone.intValue(), book.intValue());
        // Each entry joins in the product's price, status and category name; the price arrives as
        // a JSON decimal and is read as a Double.
        assertThat(list.get(0)).containsEntry("price", 300.0).containsEntry("status", 1).containsEntry("categoryName", "数码产品")
                .containsEntry("title", productMapper.findById(phone).getTitle());
        assertThat((List<?>) data(HttpMethod.GET, "/api/browsing-history/list?limit=1", null, user.token())).hasSize(1);

        // 只能删除自己的记录
        Long othersRow = jdbc.queryForObject("SELECT id FROM view_history WHERE user_id = ?", Long.class, other.id());
        // Deleting another user's row does not fail; it just removes nothing, and the row count
        // stays at 1.
        data(HttpMethod.DELETE, "/api/browsing-history/" + othersRow, null, user.token());
        assertThat(count("SELECT COUNT(*) FROM view_history WHERE id = ?", othersRow)).isEqualTo(1);
        // Removes the newest entry (phone), leaving only book.
        data(HttpMethod.DELETE, "/api/browsing-history/" + list.get(0).get("id"), null, user.token());
        assertThat((List<?>) data(HttpMethod.GET, "/api/browsing-history/list", null, user.token())).hasSize(1);

        // Clear removes only this user's rows; the other user's view is still there afterwards.
        data(HttpMethod.DELETE, "/api/browsing-history/clear", null, user.token());
        assertThat((List<?>) data(HttpMethod.GET, "/api/browsing-history/list", null, user.token())).isEmpty();
        assertThat(count("SELECT COUNT(*) FROM view_history WHERE user_id = ?", other.id())).isEqualTo(1);
    }
}
