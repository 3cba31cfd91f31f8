/*
 * Declares product comments. parentId and replyToUserId on addComment tie a reply to another
 * comment and user. Listing returns each comment as a map. Liking, deletion by a user and counting
 * are also declared.
 */
package com.campus.service;

import com.campus.entity.ProductComment;

import java.util.List;
import java.util.Map;

public interface ProductCommentService {
    List<Map<String, Object>> getProductComments(Long productId);
    ProductComment addComment(Long productId, Long userId, String content, Long parentId, Long replyToUserId);
    void likeComment(Long commentId);
    void deleteComment(Long commentId, Long userId);
    int getCommentCount(Long productId);
}
