/*
 * Declares a single shared string constant, WATCH, whose value is "watch".
 */
package io.gitee.gzcltech.mvp.models.app.vqs.redis;

public class RedisKeyConst {
    public static final String WATCH = "watch";
}
