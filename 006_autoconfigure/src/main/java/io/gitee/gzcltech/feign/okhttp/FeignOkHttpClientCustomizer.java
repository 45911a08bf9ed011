package io.gitee.gzcltech.feign.okhttp;

import okhttp3.OkHttpClient;

/**
 * Changes the shared Feign OkHttpClient before it is built. Beans of this type are applied in
 * {@code @Order}/{@code Ordered} sequence, after the configured settings.
 */
@FunctionalInterface
public interface FeignOkHttpClientCustomizer {

    void customize(OkHttpClient.Builder builder);
}
