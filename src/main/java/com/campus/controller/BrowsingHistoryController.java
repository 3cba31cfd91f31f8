/*
 * Serves the logged-in user's browsing history: listing it, deleting one entry and clearing all
 * entries. Each handler calls ViewHistoryMapper directly, with no service layer in between. The
 * user id always comes from the principal that Spring Security injects, and every mapper call
 * receives that id.
 */
package com.campus.controller;

import com.campus.dto.BrowsingHistoryDTO;
import com.campus.mapper.ViewHistoryMapper;
import com.campus.security.LoginUser;
import com.campus.utils.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "浏览记录", description = "用户浏览历史记录管理")
@RestController
@RequestMapping("/api/browsing-history")
public class BrowsingHistoryController {

    @Autowired
    private ViewHistoryMapper viewHistoryMapper;

    /**
     * 获取浏览记录列表
     */
    @Operation(summary = "获取浏览记录列表")
    @GetMapping("/list")
    public Result<List<BrowsingHistoryDTO>> getList(
            @AuthenticationPrincipal LoginUser loginUser,
            @RequestParam(defaultValue = "50") int limit) {
        // A request without an authenticated principal leaves loginUser null, so this line would
        // throw; limit defaults to 50 when omitted.
        Long userId = loginUser.getUser().getId();
        List<BrowsingHistoryDTO> list = viewHistoryMapper.findHistoryDtoByUserId(userId, limit);
        return Result.success(list);
    }

    /**
     * 删除单条浏览记录
     */
    @Operation(summary = "删除单条浏览记录")
    @DeleteMapping("/{id}")
    public Result<String> delete(
            @AuthenticationPrincipal LoginUser loginUser,
            @PathVariable Long id) {
        Long userId = loginUser.getUser().getId();
        // The caller's id is passed along with the record id, and the mapper's result is ignored,
        // so success is returned whether or not a row matched.
        viewHistoryMapper.deleteByIdAndUserId(id, userId);
        return Result.success("删除成功");
    }

    /**
     * 清空浏览记录
     */
    @Operation(summary = "清空浏览记录")
    @DeleteMapping("/clear")
    public Result<String> clear(@AuthenticationPrincipal LoginUser loginUser) {
        // Spring ranks the literal /clear path ahead of the /{id} pattern, so a DELETE to /clear
        // reaches this method rather than delete.
        Long userId = loginUser.getUser().getId();
        // The mapper's result is ignored here as well, so success is reported even when the caller
        // had no history.
        viewHistoryMapper.deleteByUserId(userId);
        return Result.success("清空成功");
    }
}
