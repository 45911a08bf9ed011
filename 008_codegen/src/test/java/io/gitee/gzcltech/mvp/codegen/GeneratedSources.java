/*
 * Compiles every .java file under a folder with the JDK compiler and fails the test with a list of
 * the compile errors.
 */
package io.gitee.gzcltech.mvp.codegen;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Compiles generated sources against the test class path (this project's modules and their libraries).
 */
final class GeneratedSources {

    private GeneratedSources() {
    }

    static void assertCompile(Path sourceDir) throws Exception {
        List<Path> sources;
        try (Stream<Path> walk = Files.walk(sourceDir)) {
            sources = walk.filter(p -> p.toString().endsWith(".java")).toList();
        }
        // Compiled classes go to a fresh temp folder beside sourceDir, so in these tests they stay
        // inside the JUnit temp folder.
        Path classes = Files.createTempDirectory(sourceDir.getParent(), "classes");
        // Needs a JDK at test time, since a runtime without javac offers no system compiler.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, null)) {
            // The test JVM's class path lets generated code see this project's modules, and
            // -proc:full runs any annotation processors found on that path.
            List<String> options = List.of("-classpath", System.getProperty("java.class.path"), "-proc:full",
                    "-d", classes.toString());
            boolean ok = compiler.getTask(null, fileManager, diagnostics, options, null,
                    fileManager.getJavaFileObjectsFromPaths(sources)).call();
            // The message supplier only runs on failure and joins just the errors as "file:line
            // message", one per line.
            assertTrue(ok, () -> diagnostics.getDiagnostics().stream()
                    .filter(d -> d.getKind() == javax.tools.Diagnostic.Kind.ERROR)
                    .map(d -> d.getSource().getName() + ":" + d.getLineNumber() + " " + d.getMessage(null))
                    .reduce("", (a, b) -> a + "\n" + b));
        }
    }
}
