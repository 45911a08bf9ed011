/*
 * Holds five string values (title, description, license URL, contact name and contact email), each
 * null until its setter is called.
 */
package io.gitee.gzcltech.mvp.codegen.config;

public class SwaggerConfig {

    private String title;

    private String desc;

    private String licenseUrl;

    private String contactName;

    private String contactEmail;

    /**
     * Each setter returns this, so all values can be set in one chain such as new
     * SwaggerConfig().setTitle(t).setDesc(d).
     */
    public SwaggerConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public SwaggerConfig setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public SwaggerConfig setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
        return this;
    }

    public SwaggerConfig setContactName(String contactName) {
        this.contactName = contactName;
        return this;
    }

    public SwaggerConfig setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactEmail() {
        return contactEmail;
    }

}
