package io.gitee.gzcltech.ttm.server.app;

import io.gitee.gzcltech.ttm.autoconfigure.EnableTtmServer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * TTM coordinator program: the coordinator, its store, the JobRunr recovery/cleanup jobs and the ops REST API.
 */
@EnableTtmServer
@SpringBootApplication
public class TtmServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(TtmServerApplication.class, args);
    }
}
