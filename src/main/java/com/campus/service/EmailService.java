package com.campus.service;

/**
 * 邮件发送服务接口
 */
public interface EmailService {
    
    /**
     * 发送简单文本邮件
     * @param to 收件人
     * @param subject 主题
     * @param text 内容
     * @return 是否成功
     */
    boolean sendSimpleMail(String to, String subject, String text);
    
    /**
     * 发送HTML邮件
     * @param to 收件人
     * @param subject 主题
     * @param html HTML内容
     * @return 是否成功
     */
    boolean sendHtmlMail(String to, String subject, String html);
}
