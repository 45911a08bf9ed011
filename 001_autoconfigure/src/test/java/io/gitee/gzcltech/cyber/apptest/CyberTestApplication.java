package io.gitee.gzcltech.cyber.apptest;

import io.gitee.gzcltech.cyber.model.context.ContextFactory;
import io.gitee.gzcltech.cyber.model.context.IContext;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * A minimal application with 001 on its class path; the cyber auto-configurations are found only
 * through AutoConfiguration.imports (this package is outside theirs).
 */
@SpringBootApplication
public class CyberTestApplication {

    @RestController
    static class WhoAmIController {

        @GetMapping("/whoami")
        Map<String, String> whoami() {
            IContext context = ContextFactory.getContext();
            Map<String, String> body = new HashMap<>();
            body.put("traceId", context.getTraceId());
            body.put("userId", context.getUser() == null ? null : context.getUser().getUserId());
            return body;
        }
    }
}
