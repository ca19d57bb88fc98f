package com.oracle.oscs.client.validators;

import com.oracle.oscs.common.Artifact.Jar;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verifies a jar's signature with the JDK's own jarsigner when -jarsign was given.
 */
public class JarSignExecutor {

	private static final Logger logger = LoggerFactory.getLogger(JarSignExecutor.class);

	/**
	 * Set by FileAnalyzer from the -jarsign option.
	 */
	public static volatile boolean includeJarSign = false;

	/**
	 * Returns what "jarsigner -verify" printed for the jar, or null when -jarsign was not given
	 * or jarsigner could not be run.
	 */
	public static String runJarSigner(Jar jar) {
		if (!includeJarSign) {
			return null;
		}
		String jarsigner = Paths.get(System.getProperty("java.home"), "bin", "jarsigner").toString();
		try {
			Process process = new ProcessBuilder(jarsigner, "-verify", jar.getFile_handle().getAbsolutePath())
					.redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			process.waitFor();
			return output;
		} catch (IOException e) {
			logger.error("Unable to run jarsigner for " + jar.getPath() + " : " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return null;
	}

}
