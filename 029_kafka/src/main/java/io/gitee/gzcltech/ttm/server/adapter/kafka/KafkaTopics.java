/*
 * Derives every coordinator topic name from one prefix, so client and server agree on names only
 * when both are configured with the same prefix. Reply topics are the request topic plus ".reply".
 * With prefix "ttm", serverDispatchReply() yields "ttm.server.dispatch.reply".
 */
package io.gitee.gzcltech.ttm.server.adapter.kafka;

/**
 * Shared Kafka topic naming for the TTM coordinator. Server owns the coordinator-side topics.
 */
public final class KafkaTopics {

    /**
     * Prepended unchanged; each method supplies the dot separator itself.
     */
    private final String prefix;

    public KafkaTopics(String prefix) {
        this.prefix = prefix;
    }

    public String clientPrepare() {
        return prefix + ".client.prepare";
    }

    public String clientSubmit() {
        return prefix + ".client.submit";
    }

    /**
     * Built from clientSubmit() instead of a literal, so the reply name always follows the request
     * name.
     */
    public String clientSubmitReply() {
        return clientSubmit() + ".reply";
    }

    public String clientAbort() {
        return prefix + ".client.abort";
    }

    public String clientAbortReply() {
        return clientAbort() + ".reply";
    }

    public String clientRegisterBranch() {
        return prefix + ".client.register-branch";
    }

    /** Delivery acknowledgements of the one-way prepare and register-branch commands. */
    public String clientPrepareReply() {
        return clientPrepare() + ".reply";
    }

    public String clientRegisterBranchReply() {
        return clientRegisterBranch() + ".reply";
    }

    public String serverDispatch() {
        return prefix + ".server.dispatch";
    }

    public String serverDispatchReply() {
        return serverDispatch() + ".reply";
    }

    public String serverQueryPrepared() {
        return prefix + ".server.query-prepared";
    }

    public String serverQueryPreparedReply() {
        return serverQueryPrepared() + ".reply";
    }
}
