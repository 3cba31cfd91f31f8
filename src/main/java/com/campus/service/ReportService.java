/*
 * Declares user reports: submitting one with a type, a reported id and a reason, fetching one,
 * listing pending or all reports, and processing a report with a status and a remark.
 */
package com.campus.service;

import com.campus.entity.Report;

import java.util.List;

public interface ReportService {
    void submitReport(Long reporterId, String reportType, Long reportedId, String reason, String description);
    Report getReport(Long reportId);
    List<Report> getPendingReports();
    List<Report> getAllReports();
    void processReport(Long reportId, Integer status, String remark);
}
