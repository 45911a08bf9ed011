/*
 * Flat record of one global transaction row, including its next cron time and lease owner.
 */
package io.gitee.gzcltech.ttm.storage.model;

public record TransGlobalStore(String gid, String transType, String status,
                               String queryPrepared, String protocol,
                               String options, String customData,
                               long nextCronTime, String owner) {}
