/*
 * Unchecked exception carrying only a message, used to skip a single container run.
 */
package io.gitee.gzcltech.mvp.component;

/**
 * 容器的doRun抛出此异常时, 只记录日志并继续下一次循环
 */
public class IgnoredException extends RuntimeException {

    public IgnoredException(String message) {
        super(message);
    }
}
