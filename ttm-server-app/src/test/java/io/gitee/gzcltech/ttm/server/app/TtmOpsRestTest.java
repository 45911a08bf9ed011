/*
 * Boots the whole coordinator program on a random port with a fixed ops token and the JobRunr
 * background server off, then drives the /ttm/ops endpoints over real HTTP. Each test seeds a
 * prepared MSG transaction through the injected coordinator. It may also register an in-process
 * branch handler that answers a fixed result. It then calls endpoints through the call helper and
 * checks results both in response bodies and directly in the store. The coordinator, store and
 * registry beans are the ones of the running program, so handlers registered here live in the same
 * context the endpoints use.
 */
package io.gitee.gzcltech.ttm.server.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.gitee.gzcltech.ttm.client.TransContext;
import io.gitee.gzcltech.ttm.client.handler.BranchHandler;
import io.gitee.gzcltech.ttm.client.registry.TtmBranchRegistry;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransOptions;
import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.core.model.TransType;
import io.gitee.gzcltech.ttm.core.id.TtmGid;
import io.gitee.gzcltech.ttm.server.TtmCoordinatorService;
import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

/** Ops REST under /ttm/ops on the coordinator program, guarded by X-Ttm-Ops-Token. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "ttm.ops.api-token=it-token", "jobrunr.background-job-server.enabled=false"})
class TtmOpsRestTest {

    // Bound to the port picked at start-up; call builds every ops URL from it.
    @LocalServerPort int port;
    @Autowired TtmCoordinatorService coordinator;
    @Autowired Store store;
    @Autowired TtmBranchRegistry registry;

    // One client for all requests; it carries no token itself, and each call sets the header.
    private final HttpClient http = HttpClient.newHttpClient();

    @Test
    void opsEndpointsActOnATransaction() throws Exception {
        // The empty sixth argument leaves the query-prepared key blank, and branch b1 targets
        // it.none, a key no test here registers a handler for.
        String gid = TtmGid.newGid();
        coordinator.prepareMsg(new TransGlobal(gid, TransType.MSG, TransStatus.PREPARED, TransOptions.DEFAULT, "direct",
                "", "", null, null, null, 0L, ""), "b1", "it.none", "{}");

        // A wrong token is refused with 401, while the same read with the right token returns the
        // view with the lower-case status name.
        assertEquals(401, call("GET", "/transactions/" + gid, null, "wrong").statusCode());
        HttpResponse<String> view = call("GET", "/transactions/" + gid, null, "it-token");
        assertEquals(200, view.statusCode());
        assertTrue(view.body().contains("\"status\":\"prepared\""), view.body());
        // An unknown gid answers 404 here, whereas the batch query below still answers for the
        // known gid and lists the unknown one under notFound.
        assertEquals(404, call("GET", "/transactions/unknown" + gid, null, "it-token").statusCode());
        HttpResponse<String> query = call("POST", "/transactions/query",
                "{\"gids\":[\"" + gid + "\",\"missing" + gid + "\"]}", "it-token");
        assertTrue(query.body().contains("\"notFound\":[\"missing" + gid + "\"]"), query.body());

        // Order matters: pause first, then a retry that must be refused with 400 while paused,
        // then resume back to prepared before processing.
        assertEquals(200, call("POST", "/transactions/" + gid + "/pause", null, "it-token").statusCode());
        assertEquals("paused", status(gid));
        assertEquals(400, call("POST", "/transactions/" + gid + "/retry", null, "it-token").statusCode());
        assertEquals(200, call("POST", "/transactions/" + gid + "/resume", null, "it-token").statusCode());
        assertEquals("prepared", status(gid));
        // no queryPrepared handler: processing moves the message to submitted
        assertEquals(200, call("POST", "/transactions/" + gid + "/process", null, "it-token").statusCode());
        assertEquals("submitted", status(gid));
        // The forced branch success is checked in the store, because the response body is not
        // read.
        assertEquals(200, call("POST", "/transactions/" + gid + "/branches/b1/action/force-success", null, "it-token")
                .statusCode());
        assertEquals("succeed", store.findBranches(gid).getFirst().status());
        // Retry on the submitted transaction is accepted and sets its next cron time to now or
        // earlier, so it is due at once.
        assertEquals(200, call("POST", "/transactions/" + gid + "/retry", null, "it-token").statusCode());
        assertTrue(store.findTransGlobal(gid).orElseThrow().nextCronTime() <= System.currentTimeMillis());
    }

    /** The processed view carries the branch statuses written during processing, not the ones read before. */
    @Test
    void processAnswersTheBranchesAsProcessed() throws Exception {
        // processMsg already moved the message to submitted, so the process call below is the one
        // that runs the SUCCESS handler and ends in succeed.
        register("it.ops.ok", BranchResult.SUCCESS);
        String gid = processMsg("it.ops.ok");
        HttpResponse<String> done = call("POST", "/transactions/" + gid + "/process", null, "it-token");
        assertEquals("succeed", status(gid));
        // The branch key and its new status must sit side by side in the same branch entry of the
        // returned body.
        assertTrue(done.body().contains("\"branchKey\":\"it.ops.ok\",\"status\":\"succeed\""), done.body());
    }

    /** A queryPrepared that answers ongoing (the sender's local transaction is still open) leaves the message prepared. */
    @Test
    void ongoingQueryPreparedLeavesTheMessagePrepared() throws Exception {
        // Registered under the key passed below as the query-prepared key, so the check answers
        // ONGOING.
        register("it.query.ongoing", BranchResult.ONGOING);
        String gid = TtmGid.newGid();
        coordinator.prepareMsg(new TransGlobal(gid, TransType.MSG, TransStatus.PREPARED, TransOptions.DEFAULT, "direct",
                "it.query.ongoing", "", null, null, null, 0L, ""), "b1", "it.none", "{}");
        // The response is ignored; only the stored status is asserted.
        call("POST", "/transactions/" + gid + "/process", null, "it-token");
        assertEquals("prepared", status(gid));
    }

    /** The program's TTM meters are recorded and read at /actuator/metrics: branch dispatches by outcome. */
    @Test
    void branchDispatchMetersAreRead() throws Exception {
        // One success and one failure handler give the dispatch meter both outcome values to
        // report.
        register("it.metrics.ok", BranchResult.SUCCESS);
        register("it.metrics.fail", BranchResult.FAILURE);
        // Each message was moved to submitted inside processMsg, so this second process call is
        // the one that dispatches its branch.
        call("POST", "/transactions/" + processMsg("it.metrics.ok") + "/process", null, "it-token");
        call("POST", "/transactions/" + processMsg("it.metrics.fail") + "/process", null, "it-token");
        // The actuator path lies outside /ttm/ops and is read without the ops token.
        HttpResponse<String> meters = http.send(HttpRequest.newBuilder(URI.create(
                "http://127.0.0.1:" + port + "/actuator/metrics/ttm.branch.dispatch")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, meters.statusCode());
        // Only the presence of both outcome values is checked, not their counts, since other tests
        // in the same context also dispatch branches.
        assertTrue(meters.body().contains("\"success\"") && meters.body().contains("\"failure\""), meters.body());
    }

    // Adds an anonymous handler that ignores context and payload and answers the fixed result;
    // each test uses its own key so handlers do not mix.
    private void register(String branchKey, BranchResult result) {
        registry.register(new BranchHandler() {
            @Override
            public String branchKey() {
                return branchKey;
            }

            @Override
            public BranchResult handle(TransContext ctx, String payload) {
                return result;
            }
        });
    }

    /** A prepared MSG with one branch, processed once (no queryPrepared handler: it moves to submitted). */
    private String processMsg(String branchKey) throws Exception {
        String gid = TtmGid.newGid();
        // Blank query-prepared key; branch b1 is bound to the given handler key.
        coordinator.prepareMsg(new TransGlobal(gid, TransType.MSG, TransStatus.PREPARED, TransOptions.DEFAULT, "direct",
                "", "", null, null, null, 0L, ""), "b1", branchKey, "{}");
        call("POST", "/transactions/" + gid + "/process", null, "it-token");
        return gid;
    }

    private String status(String gid) {
        // A missing gid maps to an empty string, so callers compare with assertEquals instead of
        // handling an empty Optional.
        return store.findTransGlobal(gid).map(TransGlobalStore::status).orElse("");
    }

    // Every ops request carries the token and a JSON content type; a null body becomes an empty
    // body, so GETs and body-less POSTs share one path.
    private HttpResponse<String> call(String method, String path, String body, String token) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/ttm/ops" + path))
                .header("X-Ttm-Ops-Token", token)
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        return http.send(req.build(), HttpResponse.BodyHandlers.ofString());
    }
}
