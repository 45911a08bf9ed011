/*
 * Collects the values that describe a Maven POM: the parent coordinates, the project's own
 * coordinates, name, description and final name, and three lists of Gav entries for dependencies,
 * managed dependencies and plugins. The list setters append rather than replace: the plural forms
 * call addAll and the singular forms call add, so repeated calls accumulate entries and duplicates
 * are kept. Getters hand out the internal lists themselves, so a caller that modifies them changes
 * this configuration.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import io.gitee.gzcltech.mvp.codegen.commons.Gav;

import java.util.ArrayList;
import java.util.List;

public class PomXmlConfig extends BaseConfig<PomXmlConfig> {

    /**
     * Null until one of the setParent overloads or setBootParent is called.
     */
    private Gav parent;

    private final List<Gav> dependencies = new ArrayList<>();

    private final List<Gav> dependencyManagements = new ArrayList<>();

    private final List<Gav> plugins = new ArrayList<>();

    private String finalName;

    private String groupId;

    private String artifactId;

    private String name;

    private String desc;

    private String version = "1.0.0-SNAPSHOT";

    public PomXmlConfig setParent(Gav parent) {
        this.parent = parent;
        return this;
    }

    public PomXmlConfig setParent(String groupId, String version) {
        // Fills in the fixed artifactId parent, so groupId com.example with version 1.0 gives the
        // parent com.example:parent:1.0.
        return setParent(groupId, "parent", version);
    }

    public PomXmlConfig setBootParent() {
        // Uses the four-argument overload, so unlike the three-argument one it also sets
        // relativePath, here to an empty string.
        return setParent("org.springframework.boot", "spring-boot-starter-parent", "3.5.16", "");
    }

    public PomXmlConfig setParent(String groupId, String artifactId, String version) {
        // Leaves relativePath unset on the built Gav.
        return setParent(Gav.builder()
                .groupId(groupId)
                .artifactId(artifactId)
                .version(version).build());
    }

    public PomXmlConfig setParent(String groupId, String artifactId, String version, String relativePath) {
        return setParent(Gav.builder()
                .groupId(groupId)
                .artifactId(artifactId)
                .version(version)
                .relativePath(relativePath)
                .build());
    }

    public PomXmlConfig setDependencyManagements(List<Gav> dependencyManagements) {
        // Appends to any entries already present; a null list makes addAll throw
        // NullPointerException.
        this.dependencyManagements.addAll(dependencyManagements);
        return this;
    }

    public PomXmlConfig setDependencyManagement(Gav dependencyManagement) {
        this.dependencyManagements.add(dependencyManagement);
        return this;
    }

    public PomXmlConfig setDependencies(List<Gav> dependencies) {
        this.dependencies.addAll(dependencies);
        return this;
    }

    public PomXmlConfig setDependency(Gav dependency) {
        this.dependencies.add(dependency);
        return this;
    }

    public PomXmlConfig setDependency(String moduleName) {
        // Refers to another module of the same project: the group and version are Maven property
        // placeholders stored as text for Maven to resolve, not resolved here.
        this.dependencies.add(Gav.builder()
                .groupId("${project.groupId}")
                .artifactId(moduleName)
                .version("${project.version}").build());
        return this;
    }

    public PomXmlConfig setPlugins(List<Gav> plugins) {
        this.plugins.addAll(plugins);
        return this;
    }

    public PomXmlConfig setPlugin(Gav plugin) {
        this.plugins.add(plugin);
        return this;
    }

    public PomXmlConfig setFinalName(String finalName) {
        this.finalName = finalName;
        return this;
    }

    public PomXmlConfig setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public PomXmlConfig setArtifactId(String artifactId) {
        this.artifactId = artifactId;
        return this;
    }

    public PomXmlConfig setVersion(String version) {
        this.version = version;
        return this;
    }

    public PomXmlConfig setName(String name) {
        this.name = name;
        return this;
    }

    public PomXmlConfig setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public Gav getParent() {
        return parent;
    }

    public List<Gav> getDependencies() {
        return dependencies;
    }

    public List<Gav> getDependencyManagements() {
        return dependencyManagements;
    }

    public List<Gav> getPlugins() {
        return plugins;
    }

    public String getFinalName() {
        return finalName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getVersion() {
        return version;
    }

}
