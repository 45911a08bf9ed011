/*
 * Unchecked exception for general code generation failures, carrying a message and optionally the
 * underlying cause.
 */
package io.gitee.gzcltech.mvp.codegen.exceptions;

public class CodegenCommonException extends RuntimeException {
    public CodegenCommonException(String message) {
        super(message);
    }

    public CodegenCommonException(String message, Throwable cause) {
        super(message, cause);
    }
}
