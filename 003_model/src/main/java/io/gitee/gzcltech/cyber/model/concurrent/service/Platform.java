/*
 * Re-sets the current thread's interrupt flag when a caught throwable is an InterruptedException;
 * a null throwable throws NullPointerException.
 */
package io.gitee.gzcltech.cyber.model.concurrent.service;

import java.util.Objects;

final class Platform {

    static void restoreInterruptIfIsInterruptedException(Throwable t) {
        Objects.requireNonNull(t);

        if (t instanceof InterruptedException) {
            Thread.currentThread().interrupt();
        }
    }

    private Platform() {

    }
}
