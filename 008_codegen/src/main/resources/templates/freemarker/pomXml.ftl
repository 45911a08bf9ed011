<?xml version="1.0" encoding="UTF-8"?>
<project xmlns="http://maven.apache.org/POM/4.0.0"
         xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
         xsi:schemaLocation="http://maven.apache.org/POM/4.0.0 https://maven.apache.org/xsd/maven-4.0.0.xsd">
    <modelVersion>4.0.0</modelVersion>
<#if parent??>
    <parent>
        <groupId>${parent.groupId}</groupId>
        <artifactId>${parent.artifactId}</artifactId>
        <version>${parent.version}</version>
<#if parent.relativePath??>
        <relativePath>${parent.relativePath}</relativePath>
</#if>
    </parent>
</#if>

<#if project.groupId??>
    <groupId>${project.groupId}</groupId>
</#if>
    <artifactId>${project.artifactId}</artifactId>
<#if project.version??>
    <version>${project.version}</version>
</#if>
<#if name??>
    <name>${name}</name>
</#if>
<#if description??>
    <description>${description}</description>
</#if>
<#if javaVersion??>

    <properties>
        <java.version>${javaVersion}</java.version>
    </properties>
</#if>
<#if hasDependencyManagements>

    <dependencyManagement>
        <dependencies>
<#list dependencyManagements as d>
            <dependency>
                <groupId>${d.groupId}</groupId>
                <artifactId>${d.artifactId}</artifactId>
                <version>${d.version}</version>
                <type>pom</type>
                <scope>import</scope>
            </dependency>
</#list>
        </dependencies>
    </dependencyManagement>
</#if>
<#if hasDependencies>

    <dependencies>
<#list dependencies as d>
<#if d.remark??>
        <!-- ${d.remark} -->
</#if>
        <dependency>
            <groupId>${d.groupId}</groupId>
            <artifactId>${d.artifactId}</artifactId>
<#if d.version??>
            <version>${d.version}</version>
</#if>
<#if d.scope??>
            <scope>${d.scope}</scope>
</#if>
        </dependency>
</#list>
    </dependencies>
</#if>
<#if hasBuild>

    <build>
<#if finalName??>
        <finalName>${finalName}</finalName>
</#if>
<#if hasPlugins>
        <plugins>
<#list plugins as p>
            <plugin>
                <groupId>${p.groupId}</groupId>
                <artifactId>${p.artifactId}</artifactId>
<#if p.version??>
                <version>${p.version}</version>
</#if>
            </plugin>
</#list>
        </plugins>
</#if>
    </build>
</#if>
</project>
