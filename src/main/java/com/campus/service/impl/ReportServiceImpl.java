/*
 * Stores user reports and lets administrators resolve them. submitReport saves a report in status
 * 0, pending. processReport writes the admin's status and note, then notifies the reporter. The
 * notification labels status 1 as approved and every other value as rejected. The remaining
 * methods read reports by id, by pending status or in full.
 */
package com.campus.service.impl;

import com.campus.entity.Report;
import com.campus.exception.BusinessException;
import com.campus.mapper.ReportMapper;
import com.campus.service.NotificationService;
import com.campus.service.ReportService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 举报服务实现
 */
@Slf4j
@Service
public class ReportServiceImpl implements ReportService {

    @Autowired
    private ReportMapper reportMapper;

    @Autowired
    private NotificationService notificationService;

    @Override
    public void submitReport(Long reporterId, String type, Long targetId, String reason, String description) {
        Report report = new Report();
        report.setReporterId(reporterId);
        report.setType(type);
        report.setTargetId(targetId);
        report.setReason(reason);
        report.setDescription(description);
        report.setStatus(0); // 待处理
        reportMapper.insert(report);
        log.info("用户 {} 提交了举报，类型: {}, 目标ID: {}", reporterId, type, targetId);
    }

    @Override
    public Report getReport(Long reportId) {
        return reportMapper.findById(reportId);
    }

    @Override
    public List<Report> getPendingReports() {
        // Status 0 returns reports not yet processed.
        return reportMapper.findByStatus(0);
    }

    @Override
    public List<Report> getAllReports() {
        return reportMapper.findAll();
    }

    @Override
    public void processReport(Long reportId, Integer status, String adminNote) {
        Report report = reportMapper.findById(reportId);
        if (report == null) {
            throw new BusinessException("举报不存在");
        }

        // The status is stored as given, with no check of the current status. Processing an
        // already handled report again rewrites it and sends another notification.
        reportMapper.updateStatus(reportId, status, adminNote);

        // 发送通知给举报人
        String statusText = status == 1 ? "已通过" : "已驳回";
        String content = "您的举报已处理，结果: " + statusText;
        // The note is appended only when it is non-blank, e.g. "已驳回，理由：…".
        if (adminNote != null && !adminNote.trim().isEmpty()) {
            content += "，理由：" + adminNote;
        }

        // The report id travels as the notification's related id, so the message refers back to
        // this report.
        notificationService.sendNotification(
                report.getReporterId(),
                "SYSTEM",
                "举报处理结果",
                content,
                reportId
        );

        log.info("管理员处理举报 {}，状态: {}", reportId, status);
    }
}
