/*
 * Declares how email verification codes are sent and checked, with an optional user id on checks.
 */
package com.campus.service;

public interface EmailVerificationService {
    boolean sendVerificationCode(String email);
    boolean verifyCode(String email, String code);
    boolean verifyCode(String email, String code, Long userId);
    boolean isValidSchoolEmail(String email);
}
