/*
 * Four constants each carry a fixed header text, which getName returns in place of the constant's
 * own name().
 */
package io.gitee.gzcltech.mvp.models.rest;

public enum RestHeaderNames {

    USER_ID("GZ-USER-ID"),

    APP_ID("GZ-APP-ID"),
    TENANT_ID("GZ-TENANT-ID"),

    FORWARD("GZ-FORWARDED");

    private final String name;

    RestHeaderNames(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
