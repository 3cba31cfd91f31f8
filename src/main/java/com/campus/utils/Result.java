/*
 * Wraps every response in a code, message and data triple: success uses code 200 with message
 * "success", error uses 500 with the given message.
 */
package com.campus.utils;

import lombok.Data;

/**
 * 统一响应结果
 */
@Data
public class Result<T> {

    /** 状态码：200 成功，500 失败 */
    private Integer code;

    /** 提示信息 */
    private String message;

    /** 响应数据 */
    private T data;

    /**
     * 成功响应
     */
    public static <T> Result<T> success(T data) {
        Result<T> result = new Result<>();
        result.setCode(200);
        result.setMessage("success");
        result.setData(data);
        return result;
    }

    /**
     * 失败响应
     */
    public static <T> Result<T> error(String message) {
        // Data stays null on errors.
        Result<T> result = new Result<>();
        result.setCode(500);
        result.setMessage(message);
        return result;
    }
}
