/*
 * Outcome of an ops action: a failure carries only its message, and a success also carries the
 * transaction view as it stands after the action.
 */
package io.gitee.gzcltech.ttm.server.ops;

public record OpsActionResult(boolean ok, String message, OpsTransactionView transaction) {

    public static OpsActionResult success(String message, OpsTransactionView transaction) {
        return new OpsActionResult(true, message, transaction);
    }

    public static OpsActionResult failure(String message) {
        return new OpsActionResult(false, message, null);
    }
}
