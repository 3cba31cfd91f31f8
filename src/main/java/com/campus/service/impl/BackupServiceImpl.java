/*
 * Creates, lists, restores and deletes MySQL dump files in a single backup directory by running
 * the mysqldump and mysql command-line clients. Host, port, database and user come from the Spring
 * datasource settings, and command turns them into client options. run starts the process with the
 * password in the MYSQL_PWD environment variable and throws on a non-zero exit. Restore and delete
 * go through backupFile, which accepts only an existing .sql file directly inside the backup
 * directory.
 */
package com.campus.service.impl;

import com.campus.exception.BusinessException;
import com.campus.service.BackupService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 数据库备份服务实现：使用 mysqldump 备份，mysql 客户端恢复
 */
@Slf4j
@Service
public class BackupServiceImpl implements BackupService {

    /** jdbc:mysql://主机[:端口]/数据库 */
    private static final Pattern JDBC_URL = Pattern.compile("jdbc:mysql://([^:/?]+)(?::(\\d+))?/([^?]+).*");

    @Value("${spring.datasource.url}")
    private String url;

    @Value("${spring.datasource.username}")
    private String username;

    @Value("${spring.datasource.password:}")
    private String password;

    /** 备份目录 */
    @Value("${backup.path:backups}")
    private String backupPath;

    @Override
    public void backupDatabase() throws Exception {
        Path dir = Paths.get(backupPath);
        Files.createDirectories(dir);
        // The pattern includes milliseconds, so two backups started in the same second get
        // different names.
        String filename = "backup_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS")) + ".sql";
        Path file = dir.resolve(filename);
        // --single-transaction makes mysqldump read InnoDB tables in one consistent snapshot
        // without locking them. --result-file writes the dump straight to the absolute path.
        run(new ProcessBuilder(command("mysqldump", "--single-transaction", "--result-file=" + file.toAbsolutePath())));
        log.info("数据库备份完成: {}", file);
    }

    @Override
    public void restoreDatabase(String filename) throws Exception {
        File file = backupFile(filename);
        // The backup file becomes the mysql client's standard input, so its statements run against
        // the configured database.
        run(new ProcessBuilder(command("mysql")).redirectInput(file));
        log.info("数据库已从备份恢复: {}", filename);
    }

    @Override
    public List<Map<String, Object>> listBackups() {
        List<Map<String, Object>> list = new ArrayList<>();
        // listFiles returns null when the directory is missing or unreadable, which produces an
        // empty list.
        File[] files = new File(backupPath).listFiles((d, name) -> name.endsWith(".sql"));
        if (files == null) {
            return list;
        }
        Stream.of(files)
                .sorted(Comparator.comparingLong(File::lastModified).thenComparing(File::getName).reversed())
                .forEach(f -> {
                    Map<String, Object> item = new HashMap<>();
                    item.put("name", f.getName());
                    item.put("size", f.length());
                    item.put("time", LocalDateTime.ofInstant(Instant.ofEpochMilli(f.lastModified()), ZoneId.systemDefault()));
                    list.add(item);
                });
        return list;
    }

    @Override
    public void deleteBackup(String filename) {
        File file = backupFile(filename);
        if (!file.delete()) {
            throw new BusinessException("删除备份文件失败");
        }
        log.info("已删除备份文件: {}", filename);
    }

    /**
     * 取备份目录下的备份文件，不存在或越出备份目录时抛出业务异常
     */
    private File backupFile(String filename) {
        Path dir = Paths.get(backupPath).toAbsolutePath().normalize();
        Path file = dir.resolve(filename).normalize();
        // Normalizing first resolves dot segments. A name such as "../x.sql" or "sub/x.sql"
        // therefore has a parent other than the backup directory and is refused, as is a name
        // without .sql or a path that is not an existing regular file.
        if (!file.getParent().equals(dir) || !filename.endsWith(".sql") || !Files.isRegularFile(file)) {
            throw new BusinessException("备份文件不存在: " + filename);
        }
        return file.toFile();
    }

    /**
     * 客户端命令：连接参数取自数据源设置（密码经环境变量传递），数据库名在最后
     */
    private List<String> command(String program, String... options) {
        Matcher matcher = JDBC_URL.matcher(url);
        if (!matcher.matches()) {
            throw new BusinessException("无法解析数据库连接地址: " + url);
        }
        List<String> command = new ArrayList<>(List.of(program, "--protocol=TCP", "--host=" + matcher.group(1),
                "--port=" + (matcher.group(2) != null ? matcher.group(2) : "3306"), "--user=" + username));
        command.addAll(List.of(options));
        // The database name is appended after every option, as the clients' positional argument.
        command.add(matcher.group(3));
        return command;
    }

    private void run(ProcessBuilder builder) throws IOException, InterruptedException {
        builder.environment().put("MYSQL_PWD", password);
        // Merging stderr into stdout lets one read drain both streams. Reading before waitFor
        // keeps the child process from blocking on a full pipe.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(builder.command().get(0) + " 执行失败: " + output.trim());
        }
    }
}
