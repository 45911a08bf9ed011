/*
 * Wraps a bound Reactor Netty server so a Spring container can read its port and, through destroy,
 * block until the server is shut down.
 */
package io.gitee.gzcltech.ttm.http.server;

import org.springframework.beans.factory.DisposableBean;

import reactor.netty.DisposableServer;

public class BoundHttpServer implements DisposableBean {

    private final DisposableServer server;

    public BoundHttpServer(DisposableServer server) {
        this.server = server;
    }

    public int port() {
        return this.server.port();
    }

    @Override
    public void destroy() {
        this.server.disposeNow();
    }
}
