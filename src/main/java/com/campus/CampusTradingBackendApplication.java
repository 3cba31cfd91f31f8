/*
 * Starts the Spring Boot application from this package, and the annotations on the class turn on
 * component scanning and scheduled tasks.
 */
package com.campus;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling // 启用定时任务
public class CampusTradingBackendApplication {

    public static void main(String[] args) {
        SpringApplication.run(CampusTradingBackendApplication.class, args);
    }

}
