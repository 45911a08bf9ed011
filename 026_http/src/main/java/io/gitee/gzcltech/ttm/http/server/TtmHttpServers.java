/*
 * Builds and binds two HTTP servers, each mapping fixed POST paths to fixed channel names. Paths
 * handled by handleSend answer 204 once the message is sent, while paths using
 * handleSendAndReceive wait for a reply and return it as JSON. Binding happens at once and blocks
 * until the port is open.
 */
package io.gitee.gzcltech.ttm.http.server;

import org.springframework.integration.core.MessagingTemplate;

import reactor.netty.http.server.HttpServer;

public final class TtmHttpServers {

    private TtmHttpServers() {
    }

    /**
     * On the coordinator, prepare and register-branch are one-way, while submit and abort need a
     * reply from their channel's flow.
     */
    public static BoundHttpServer bindCoordinatorServer(int port, MessagingTemplate messagingTemplate) {
        HttpServer server = HttpServer.create()
                .port(port)
                .route(routes -> routes
                        .post("/ttm/coordinator/prepare", (req, res) ->
                                HttpSiBridge.handleSend(req, res, messagingTemplate, "ttm.client.prepare"))
                        .post("/ttm/coordinator/register-branch", (req, res) ->
                                HttpSiBridge.handleSend(req, res, messagingTemplate, "ttm.client.registerBranch"))
                        .post("/ttm/coordinator/submit", (req, res) ->
                                HttpSiBridge.handleSendAndReceive(req, res, messagingTemplate, "ttm.client.submit"))
                        .post("/ttm/coordinator/abort", (req, res) ->
                                HttpSiBridge.handleSendAndReceive(req, res, messagingTemplate, "ttm.client.abort"))
                );
        // bindNow throws if the port cannot be bound; with port 0 the system picks a free port,
        // which port() then reports.
        return new BoundHttpServer(server.bindNow());
    }

    /**
     * Both branch routes expect replies, so each request holds a bounded-elastic thread until its
     * flow answers.
     */
    public static BoundHttpServer bindBranchDispatchServer(int port, MessagingTemplate messagingTemplate) {
        HttpServer server = HttpServer.create()
                .port(port)
                .route(routes -> routes
                        .post("/ttm/branch/dispatch", (req, res) ->
                                HttpSiBridge.handleSendAndReceive(req, res, messagingTemplate, "ttm.server.dispatch"))
                        .post("/ttm/branch/query-prepared", (req, res) ->
                                HttpSiBridge.handleSendAndReceive(req, res, messagingTemplate, "ttm.server.queryPrepared"))
                );
        return new BoundHttpServer(server.bindNow());
    }
}
