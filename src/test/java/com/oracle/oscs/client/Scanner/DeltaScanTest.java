package com.oracle.oscs.client.Scanner;

import com.oracle.oscs.common.Artifact.Artifact;
import com.oracle.oscs.common.model.ScanOutput;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.oracle.oscs.client.Scanner.ScanSupport.files;
import static com.oracle.oscs.client.Scanner.ScanSupport.run;
import static com.oracle.oscs.client.Scanner.ScanSupport.scan;
import static com.oracle.oscs.client.Scanner.ScanSupport.write;
import static com.oracle.oscs.client.Scanner.ScanSupport.writeJar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DeltaScanTest {

	@TempDir
	Path dir;

	private static List<String> names(List<? extends Artifact> artifacts) {
		return artifacts.stream().map(Artifact::getName).sorted().toList();
	}

	@Test
	void deltaScanWritesAddedAndRemovedArtifacts() throws Exception {
		Path folder = dir.resolve("product");
		writeJar(folder.resolve("kept.jar"), Map.of("a/A.class", new byte[1]));
		Path removed = writeJar(folder.resolve("removed.jar"), Map.of("b/B.class", new byte[1]));
		write(folder.resolve("lib.so"), "native");
		write(folder.resolve("app.js"), "// Copyright 2020 Acme\nvar a;\n");
		scan(dir, "full1.json", "-d", folder.toString());
		Files.delete(removed);
		writeJar(folder.resolve("added.jar"), Map.of("c/C.class", new byte[1]));

		ScanOutput full = scan(dir, "full2.json", "-d", folder.toString(), "-deltascan", "-fulljson", "full1.json");

		assertEquals(List.of("added.jar", "kept.jar"), names(full.getJars()));
		ScanOutput added = ScanOutput.load(dir.resolve("full2_delta.json").toString());
		ScanOutput gone = ScanOutput.load(dir.resolve("full2_removed.json").toString());
		assertEquals(List.of("added.jar"), names(added.getJars()));
		assertEquals(List.of("removed.jar"), names(gone.getJars()));
		for (ScanOutput delta : List.of(added, gone)) {
			assertTrue(delta.isDeltascan());
			assertEquals(List.of(), delta.getNativefiles());
			assertEquals(List.of(), delta.getJavascripts());
		}

		scan(dir, "full_202601010000.json", "-d", folder.toString(), "-deltascan", "-fulljson", "full2.json");

		for (String unchanged : List.of("full_delta_202601010000.json", "full_removed_202601010000.json")) {
			ScanOutput delta = ScanOutput.load(dir.resolve(unchanged).toString());
			assertEquals(List.of(), delta.getJars(), unchanged);
			assertEquals(List.of(), delta.getNativefiles(), unchanged);
			assertEquals(List.of(), delta.getJavascripts(), unchanged);
		}
	}

	@Test
	void deltaScanWithoutAPreviousScanExitsBeforeWriting() throws Exception {
		assertEquals(255, run(dir, "-p", "DEMO", "-r", "1.0", "-m", "label", "-d", dir.toString(), "-deltascan").exitCode());
		assertEquals(255, run(dir, "-p", "DEMO", "-r", "1.0", "-m", "label", "-d", dir.toString(), "-deltascan",
				"-fulljson", "missing.json").exitCode());
		assertEquals(List.of(), files(dir.resolve("oscs")));
	}

}
