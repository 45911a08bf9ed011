/*
 * Exposes HTTP endpoints under /ttm/ops for inspecting and steering coordinator transactions:
 * single and batch lookup, pause, resume, immediate retry or processing, and forcing one branch
 * operation to success. Every endpoint first runs authorize against the X-Ttm-Ops-Token header.
 * The mutating endpoints then go through action, which defers the TtmOpsService call in a Supplier
 * and maps its OpsActionResult, or a NoSuchElementException, to a status code.
 */
package io.gitee.gzcltech.ttm.autoconfigure;

import io.gitee.gzcltech.ttm.core.util.StringUtils;
import io.gitee.gzcltech.ttm.server.ops.OpsActionResult;
import io.gitee.gzcltech.ttm.server.ops.TtmOpsService;

import java.util.NoSuchElementException;
import java.util.function.Supplier;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/** Lightweight operational HTTP API, guarded by a configured ops token. */
@RestController
@RequestMapping("/ttm/ops")
public class TtmOpsController {
    static final String TOKEN_HEADER = "X-Ttm-Ops-Token";

    private final TtmOpsService opsService;
    private final TtmProperties.Ops opsProperties;

    public TtmOpsController(TtmOpsService opsService, TtmProperties properties) {
        this.opsService = opsService;
        // Only the ops section is kept, and the token is read from it on each request in authorize
        // rather than copied here.
        this.opsProperties = properties.getOps();
    }

    @GetMapping("/transactions/{gid}")
    public ResponseEntity<?> get(
            @RequestHeader(value = TOKEN_HEADER, required = false) String token,
            @PathVariable String gid
    ) {
        ResponseEntity<?> auth = authorize(token);
        if (auth != null) {
            return auth;
        }
        // An empty Optional becomes a 404 with the gid echoed in the body; a present value is
        // returned as 200.
        return opsService.get(gid)
                .<ResponseEntity<?>>map(ResponseEntity::ok)
                .orElseGet(() -> ResponseEntity.status(HttpStatus.NOT_FOUND)
                        .body("transaction not found: " + gid));
    }

    @PostMapping("/transactions/query")
    public ResponseEntity<?> queryBatch(
            @RequestHeader(value = TOKEN_HEADER, required = false) String token,
            @RequestBody OpsBatchQueryRequest request
    ) {
        ResponseEntity<?> auth = authorize(token);
        if (auth != null) {
            return auth;
        }
        // A null request is forwarded as null gids; how a null or empty list is answered is left
        // to getBatch.
        return ResponseEntity.ok(opsService.getBatch(request == null ? null : request.gids()));
    }

    @PostMapping("/transactions/{gid}/pause")
    public ResponseEntity<?> pause(
            @RequestHeader(value = TOKEN_HEADER, required = false) String token,
            @PathVariable String gid
    ) {
        return action(token, () -> opsService.pause(gid));
    }

    @PostMapping("/transactions/{gid}/resume")
    public ResponseEntity<?> resume(
            @RequestHeader(value = TOKEN_HEADER, required = false) String token,
            @PathVariable String gid,
            @RequestParam(defaultValue = "false") boolean process
    ) {
        // For example, .../resume?process=true passes true to opsService.resume; omitting the
        // parameter passes false.
        return action(token, () -> opsService.resume(gid, process));
    }

    @PostMapping("/transactions/{gid}/retry")
    public ResponseEntity<?> retry(
            @RequestHeader(value = TOKEN_HEADER, required = false) String token,
            @PathVariable String gid
    ) {
        return action(token, () -> opsService.retryNow(gid));
    }

    @PostMapping("/transactions/{gid}/process")
    public ResponseEntity<?> process(
            @RequestHeader(value = TOKEN_HEADER, required = false) String token,
            @PathVariable String gid
    ) {
        return action(token, () -> opsService.processNow(gid));
    }

    @PostMapping("/transactions/{gid}/branches/{branchId}/{op}/force-success")
    public ResponseEntity<?> forceBranchSuccess(
            @RequestHeader(value = TOKEN_HEADER, required = false) String token,
            @PathVariable String gid,
            @PathVariable String branchId,
            @PathVariable String op
    ) {
        return action(token, () -> opsService.forceBranchSuccess(gid, branchId, op));
    }

    /**
     * Authorization is checked before the Supplier is invoked, so an unauthorized call never
     * reaches TtmOpsService. A result whose ok() is false returns 400 with the result as the body,
     * and one whose ok() is true returns 200. A NoSuchElementException becomes a 404 carrying its
     * message, and any other exception propagates to Spring's error handling.
     */
    private ResponseEntity<?> action(String token, Supplier<OpsActionResult> action) {
        ResponseEntity<?> auth = authorize(token);
        if (auth != null) {
            return auth;
        }
        try {
            OpsActionResult result = action.get();
            if (!result.ok()) {
                return ResponseEntity.badRequest().body(result);
            }
            return ResponseEntity.ok(result);
        } catch (NoSuchElementException ex) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(ex.getMessage());
        }
    }

    /**
     * Returns null when the caller may proceed, otherwise the error response to send. With no
     * ttm.ops.api-token set, every request gets a 403 whatever header it sends, so the API stays
     * closed until a token is configured. With a token set, a header that is missing (null) or
     * different gets a 401.
     */
    private ResponseEntity<?> authorize(String token) {
        if (StringUtils.isBlank(opsProperties.getApiToken())) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN)
                    .body("ttm.ops.api-token is not configured");
        }
        if (!StringUtils.equals(opsProperties.getApiToken(), token)) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body("invalid ops token");
        }
        return null;
    }
}
