/*
 * Unchecked exception for generator configuration problems, carrying a message and optionally the
 * underlying cause.
 */
package io.gitee.gzcltech.mvp.codegen.exceptions;

public class CodegenConfigException extends RuntimeException {
    public CodegenConfigException(String message) {
        super(message);
    }

    public CodegenConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
