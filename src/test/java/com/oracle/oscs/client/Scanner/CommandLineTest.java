package com.oracle.oscs.client.Scanner;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.oracle.oscs.client.Scanner.ScanSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandLineTest {

	@TempDir
	Path dir;

	@Test
	void helpPrintsUsageAndCompletes() throws Exception {
		ScanSupport.Result result = run(dir, "-h");

		assertEquals(0, result.exitCode());
		assertTrue(result.output().contains("Usage: OSCS CLIENT"), result.output());
		assertTrue(result.output().contains("SCAN COMPLETED"), result.output());
	}

	@Test
	void missingProductExitsWith255() throws Exception {
		ScanSupport.Result result = run(dir, "-r", "1.0", "-m", "label", "-d", dir.toString());

		assertEquals(255, result.exitCode());
		assertTrue(result.output().contains("The following option is required: [-p"), result.output());
		assertFalse(result.output().contains("SCAN COMPLETED"), result.output());
	}

	@Test
	void unreadableFolderExitsWith255WithoutOutput() throws Exception {
		for (String mode : List.of("-nologo", "-cert", "-js", "-python")) {
			ScanSupport.Result result = run(dir, "-p", "DEMO", "-r", "1.0", "-m", "label", mode, "-d", "missing");

			assertEquals(255, result.exitCode(), mode);
			assertFalse(result.output().contains("SCAN COMPLETED"), result.output());
		}
		assertEquals(List.of(), ScanSupport.files(dir.resolve("oscs")));
	}

	@Test
	void debugFlagBringsDebugLines() throws Exception {
		String jar = ScanSupport.writeJar(dir.resolve("a.jar"), Map.of("a/A.class", new byte[1])).toString();

		assertFalse(run(dir, "-p", "DEMO", "-r", "1.0", "-m", "label", "-f", jar).output().contains(" DEBUG "));
		assertTrue(run(dir, "-p", "DEMO", "-r", "1.0", "-m", "label", "-f", jar, "--debug").output().contains(" DEBUG "));
	}

}
