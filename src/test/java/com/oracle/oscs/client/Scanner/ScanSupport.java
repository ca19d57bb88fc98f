/*
 * Helpers that build test fixtures on disk and run the scanner and JDK tools as child processes.
 * run starts Scan's main in a new JVM using the test's own JDK and classpath, with the test's
 * folder as working folder, and returns the exit code with merged output. scan adds the fixed
 * product options and an output file, requires success and parses the JSON. The file helpers
 * create missing parent folders so tests can name nested paths directly.
 */
package com.oracle.oscs.client.Scanner;

import com.oracle.oscs.common.model.ScanOutput;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Runs the client the way a user does: Scan's main in its own JVM, in a working folder of the
 * test's.
 */
final class ScanSupport {

	/**
	 * Exit code plus stdout and stderr merged into one string, used as the assertion message.
	 */
	record Result(int exitCode, String output) {
	}

	static Result run(Path workDir, String... args) throws Exception {
		// Temporary files go to workDir/tmp so tests can check that none remain, and the inherited
		// classpath lets the child load Scan and its dependencies.
		List<String> command = new ArrayList<>(List.of(jdkTool("java"), "-Djava.io.tmpdir=" + Files.createDirectories(workDir.resolve("tmp")),
				"-cp", System.getProperty("java.class.path"), Scan.class.getName()));
		command.addAll(Arrays.asList(args));
		// Merging stderr lets one stream be drained to its end before waitFor, so the child cannot
		// block on a second, unread pipe.
		Process process = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Result(process.waitFor(), output);
	}

	/**
	 * Runs a scan with the required product, release and label and "-o output", expects it to
	 * complete, and reads back the JSON it wrote.
	 */
	static ScanOutput scan(Path workDir, String output, String... args) throws Exception {
		// Product DEMO, release 1.0 and label are fixed here, and -o is appended last after the
		// caller's options.
		List<String> command = new ArrayList<>(List.of("-p", "DEMO", "-r", "1.0", "-m", "label", "-nologo"));
		command.addAll(Arrays.asList(args));
		command.addAll(List.of("-o", output));
		Result result = run(workDir, command.toArray(new String[0]));
		assertEquals(0, result.exitCode(), result.output());
		// The child ran in workDir, so the relative output name is resolved against it to find the
		// report.
		ScanOutput scanOutput = ScanOutput.load(workDir.resolve(output).toString());
		assertNotNull(scanOutput, result.output());
		return scanOutput;
	}

	/**
	 * Runs a JDK tool in workDir and fails the test with the tool's output unless it exits with 0.
	 */
	static void jdk(Path workDir, String tool, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(jdkTool(tool)));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), output);
	}

	/**
	 * Uses java.home of the test JVM, so the child processes run on the same JDK as the tests.
	 */
	private static String jdkTool(String tool) {
		return Paths.get(System.getProperty("java.home"), "bin", tool).toString();
	}

	/**
	 * Writes a jar whose manifest carries Implementation-Version 2.3.
	 */
	static Path writeJar(Path file, Map<String, byte[]> entries) throws IOException {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "2.3");
		// Parent folders are created first so callers can pass nested paths such as lib/mixed.jar.
		Files.createDirectories(file.getParent());
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(file), manifest)) {
			// Entries follow the iteration order of the given map, which for Map.of is
			// unspecified.
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				out.putNextEntry(new JarEntry(entry.getKey()));
				out.write(entry.getValue());
				out.closeEntry();
			}
		}
		return file;
	}

	/**
	 * Minimal pom with only coordinates; arguments are inserted without XML escaping.
	 */
	static byte[] pom(String group, String artifact, String version) {
		return ("<project><modelVersion>4.0.0</modelVersion><groupId>" + group + "</groupId><artifactId>" + artifact
				+ "</artifactId><version>" + version + "</version></project>").getBytes(StandardCharsets.UTF_8);
	}

	static Path write(Path file, String content) throws IOException {
		Files.createDirectories(file.getParent());
		return Files.writeString(file, content);
	}

	/**
	 * A missing folder yields an empty list instead of an exception, so a check for "no files"
	 * passes whether the folder was deleted or never created; only direct children are listed,
	 * unsorted.
	 */
	static List<Path> files(Path folder) throws IOException {
		if (!Files.exists(folder)) {
			return List.of();
		}
		try (Stream<Path> found = Files.list(folder)) {
			return found.toList();
		}
	}

}
