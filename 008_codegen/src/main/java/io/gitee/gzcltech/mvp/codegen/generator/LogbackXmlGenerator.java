/*
 * Declares no members and implements no generator interface, so it writes nothing.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

public class LogbackXmlGenerator {
}
