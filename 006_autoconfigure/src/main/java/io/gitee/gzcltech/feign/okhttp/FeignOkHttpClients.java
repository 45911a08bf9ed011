package io.gitee.gzcltech.feign.okhttp;

import java.time.Duration;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttpClient that Feign sends its requests through.
 */
public final class FeignOkHttpClients {

    private FeignOkHttpClients() {
    }

    /**
     * A builder with the settings applied, then each customizer in list order.
     */
    public static OkHttpClient.Builder newBuilder(Settings settings, List<FeignOkHttpClientCustomizer> customizers) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(settings.connectTimeout())
                .readTimeout(settings.readTimeout())
                .writeTimeout(settings.writeTimeout());
        for (FeignOkHttpClientCustomizer customizer : customizers) {
            customizer.customize(builder);
        }
        return builder;
    }

    /**
     * The OkHttp settings taken from the Feign properties.
     */
    public record Settings(Duration connectTimeout, Duration readTimeout, Duration writeTimeout) {
    }
}
