package com.oracle.oscs.client.Scanner;

import com.oracle.oscs.common.Artifact.Dependency;
import com.oracle.oscs.common.model.ScanOutput;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.oracle.oscs.client.Scanner.ScanSupport.scan;
import static com.oracle.oscs.client.Scanner.ScanSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

class DependencyScanTest {

	@TempDir
	Path dir;

	@Test
	void depScanListsDeclaredDependenciesAsWritten() throws Exception {
		write(dir.resolve("deps.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>y</artifactId>"
				+ "<version>1</version><dependencies>"
				+ "<dependency><groupId>g1</groupId><artifactId>a1</artifactId><version>1.0</version></dependency>"
				+ "<dependency><groupId>g2</groupId><artifactId>a2</artifactId><version>2.0</version><scope>test</scope></dependency>"
				+ "<dependency><groupId>g3</groupId><artifactId>a3</artifactId><version>${v3}</version><scope>provided</scope>"
				+ "</dependency></dependencies></project>");

		ScanOutput output = scan(dir, "dep.json", "-dep", "deps.xml");

		assertEquals("deps.xml", output.getScanlocation());
		assertEquals(List.of(new Dependency("g1", "a1", "1.0", null), new Dependency("g2", "a2", "2.0", "test"),
				new Dependency("g3", "a3", "${v3}", "provided")), output.getDependencies());
	}

	@Test
	void missingPomGivesAnEmptyList() throws Exception {
		assertEquals(List.of(), scan(dir, "dep.json", "-dep", "missing.xml").getDependencies());
	}

}
