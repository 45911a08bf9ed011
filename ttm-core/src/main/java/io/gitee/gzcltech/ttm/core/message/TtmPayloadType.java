package io.gitee.gzcltech.ttm.core.message;

/**
 * 跨进程传输时负载的类型标记（HTTP 信封 / Kafka 头 ttm-payload-type）。
 */
public enum TtmPayloadType {
    TRANS_GLOBAL, COORDINATOR_RESULT, BRANCH_RESULT, CLIENT_MAP, STRING
}
