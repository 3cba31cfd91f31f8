package com.campus.controller;

import com.campus.entity.ChatMessage;
import com.campus.entity.User;
import com.campus.mapper.ChatMessageMapper;
import com.campus.mapper.UserMapper;
import com.campus.security.LoginUser;
import com.campus.utils.Result;
import com.campus.vo.ChatContactVO;
import com.campus.websocket.WebSocketServer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 聊天控制器
 * 提供REST API 用于获取聊天历史记录和联系人列表
 */
@RestController
@RequestMapping("/api/chat")
public class ChatController {

    @Autowired
    private ChatMessageMapper chatMessageMapper;

    @Autowired
    private UserMapper userMapper;

    /**
     * 获取聊天历史
     * @param otherUserId 对方用户ID
     * @param loginUser 当前登录用户
     * @param afterTime 获取此时间之后的消息（用于增量刷新）
     * @return 聊天历史消息列表
     */
    @GetMapping("/history/{otherUserId}")
    public Result<List<ChatMessage>> getChatHistory(
            @PathVariable Long otherUserId,
            @AuthenticationPrincipal LoginUser loginUser,
            @RequestParam(required = false) String afterTime) {
        Long currentUserId = loginUser.getUser().getId();

        List<ChatMessage> messages;
        if (afterTime != null && !afterTime.isEmpty()) {
            // 获取指定时间之后的消息（增量刷新）
            messages = chatMessageMapper.findChatHistoryAfter(currentUserId, otherUserId, afterTime);
        } else {
            // 获取完整聊天历史
            messages = chatMessageMapper.findChatHistory(currentUserId, otherUserId);
        }

        // 标记消息为已读
        chatMessageMapper.markAsRead(currentUserId, otherUserId);

        return Result.success(messages);
    }

    /**
     * 获取最近联系人列表
     * @param loginUser 当前登录用户
     * @return 联系人列表
     */
    @GetMapping("/contacts")
    public Result<List<ChatContactVO>> getContacts(@AuthenticationPrincipal LoginUser loginUser) {
        Long userId = loginUser.getUser().getId();
        // 获取最近的聊天记录
        List<ChatMessage> recentMessages = chatMessageMapper.findRecentContacts(userId);

        // 转换为联系人VO
        List<ChatContactVO> contacts = new ArrayList<>();
        for (ChatMessage msg : recentMessages) {
            // 确定对方用户ID
            Long contactId = msg.getSenderId().equals(userId)
                           ? msg.getReceiverId()
                           : msg.getSenderId();

            // 获取用户信息
            User user = userMapper.findById(contactId);
            if (user != null) {
                ChatContactVO vo = new ChatContactVO();
                vo.setId(user.getId());
                vo.setUsername(user.getUsername());
                vo.setAvatar(user.getAvatar());
                vo.setLastMessage(msg.getContent());
                vo.setLastMessageTime(msg.getCreateTime());
                vo.setUnreadCount(chatMessageMapper.countUnreadFromContact(userId, contactId));
                // 添加在线状态
                vo.setIsOnline(WebSocketServer.isOnline(contactId));
                contacts.add(vo);
            }
        }

        return Result.success(contacts);
    }

    /**
     * 获取未读消息数
     * @param loginUser 当前登录用户
     * @return 未读消息数
     */
    @GetMapping("/unread/count")
    public Result<Integer> getUnreadCount(@AuthenticationPrincipal LoginUser loginUser) {
        Integer count = chatMessageMapper.countUnread(loginUser.getUser().getId());
        return Result.success(count);
    }

    /**
     * 检查用户是否在线
     * @param userId 用户ID
     * @return 是否在线
     */
    @GetMapping("/online/{userId}")
    public Result<Boolean> isUserOnline(@PathVariable Long userId) {
        boolean isOnline = WebSocketServer.isOnline(userId);
        return Result.success(isOnline);
    }

    /**
     * 删除聊天记录
     * @param otherUserId 对方用户ID
     * @param loginUser 当前登录用户
     * @return 删除结果
     */
    @DeleteMapping("/history/{otherUserId}")
    public Result<String> deleteChatHistory(
            @PathVariable Long otherUserId,
            @AuthenticationPrincipal LoginUser loginUser) {

        chatMessageMapper.deleteChatHistory(loginUser.getUser().getId(), otherUserId);
        return Result.success("Deleted");
    }
}
