/*
 * Unchecked exception whose message GlobalExceptionHandler sends back as Result.error.
 */
package com.campus.exception;

/**
 * 业务异常：业务规则不满足时抛出
 */
public class BusinessException extends RuntimeException {

    public BusinessException(String message) {
        super(message);
    }
}
