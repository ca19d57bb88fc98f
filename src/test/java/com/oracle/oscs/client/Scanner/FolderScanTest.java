/*
 * End-to-end tests for the scanner's folder and single-file modes, run against jars, wars and
 * loose files built in a temporary folder. Each test builds its fixtures with ScanSupport,
 * launches the scanner as a separate process, then loads the JSON it wrote and checks it through
 * getters. The first test checks which artifacts are listed or excluded and how nesting is
 * recorded, the second checks one jar's checksums, package, manifest and pom, and the third checks
 * the jar signing and class list options.
 */
package com.oracle.oscs.client.Scanner;

import com.oracle.oscs.common.Artifact.Artifact;
import com.oracle.oscs.common.Artifact.Jar;
import com.oracle.oscs.common.model.ScanOutput;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.oracle.oscs.client.Scanner.ScanSupport.files;
import static com.oracle.oscs.client.Scanner.ScanSupport.pom;
import static com.oracle.oscs.client.Scanner.ScanSupport.run;
import static com.oracle.oscs.client.Scanner.ScanSupport.scan;
import static com.oracle.oscs.client.Scanner.ScanSupport.write;
import static com.oracle.oscs.client.Scanner.ScanSupport.writeJar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FolderScanTest {

	@TempDir
	Path dir;

	/**
	 * One-byte content for entries whose bytes the expectations do not depend on; as corrupt.jar
	 * it is also not a readable zip.
	 */
	private static final byte[] CLASS = new byte[1];

	/**
	 * Collectors.toMap throws on a duplicate name, so any jar reported twice fails the test here
	 * before the lookups run.
	 */
	private static Map<String, Jar> byName(List<Jar> jars) {
		return jars.stream().collect(Collectors.toMap(Artifact::getName, jar -> jar));
	}

	@Test
	void fullScanListsEveryArtifactOnceAndSkipsExcludedFolders() throws Exception {
		Path folder = dir.resolve("product");
		// The classes share no package prefix, so the expected package name is empty and the class
		// count is 2.
		writeJar(folder.resolve("lib/mixed.jar"), Map.of("com/a/X.class", CLASS, "org/b/Y.class", CLASS));
		// Written outside the scanned folder, so it is reached only inside fat.jar, whose pom
		// dependencies must then list org.in:in:4.
		Path inner = writeJar(dir.resolve("inner.jar"), Map.of("META-INF/maven/org.in/in/pom.xml", pom("org.in", "in", "4")));
		writeJar(folder.resolve("fat.jar"), Map.of("lib/inner.jar", Files.readAllBytes(inner)));
		// Neither this jar under jdk nor the one under skipme (excluded by -e) may appear in the
		// expected jar list.
		writeJar(folder.resolve("jdk/injdk.jar"), Map.of("a/A.class", CLASS));
		writeJar(folder.resolve("skipme/excluded.jar"), Map.of("a/A.class", CLASS));
		Path inner1 = writeJar(dir.resolve("inner1.jar"), Map.of("a/A.class", CLASS));
		Path inner2 = writeJar(dir.resolve("inner2.jar"), Map.of("b/B.class", CLASS));
		// The war holds two valid jars, a native library and a one-byte corrupt.jar; all three
		// jars must record this war's path, and libn.so counts as a native file.
		Path war = writeJar(folder.resolve("app.war"), Map.of("WEB-INF/lib/inner1.jar", Files.readAllBytes(inner1),
				"WEB-INF/lib/inner2.jar", Files.readAllBytes(inner2), "WEB-INF/lib/libn.so", new byte[] {1, 2},
				"WEB-INF/lib/corrupt.jar", CLASS));
		// Two pom.xml entries outside META-INF/maven, neither a valid pom; the jar is still listed
		// with zero classes.
		writeJar(folder.resolve("twopoms.jar"), Map.of("a/pom.xml", CLASS, "b/pom.xml", CLASS));
		write(folder.resolve("libz.so.1"), "native");
		write(folder.resolve("x.dll"), "native too");
		// A jar that is not a zip must produce an error line yet still be listed, with a class
		// count of 0.
		write(folder.resolve("broken.jar"), "not a zip");
		write(folder.resolve("web/app.js"), "var a = 1;\n");
		write(folder.resolve("tool.py"), "x = 1\n");

		// No -o is given, so the report goes to the default oscs/output folder under the working
		// folder.
		ScanSupport.Result result = run(dir, "-p", "DEMO", "-r", "1.0", "-m", "label", "-d", folder.toString(), "-e", "skipme");

		assertTrue(result.output().contains("Unable to scan the jar file: " + folder.resolve("broken.jar")), result.output());
		List<Path> outputs = files(dir.resolve("oscs/output"));
		assertEquals(1, outputs.size());
		assertTrue(outputs.get(0).getFileName().toString().matches("DEMO_1\\.0_\\d{12}\\.json"), outputs.toString());
		// Both temporary folders must be empty or absent after the run; tmp is the child's
		// java.io.tmpdir set by ScanSupport.run.
		assertEquals(List.of(), files(dir.resolve("oscs/tempFiles")));
		assertEquals(List.of(), files(dir.resolve("tmp")));
		ScanOutput output = ScanOutput.load(outputs.get(0).toString());
		Map<String, Jar> jars = byName(output.getJars());
		assertEquals(output.getJars().size(), jars.size());
		// Map equality fixes the exact set of eight names, so inner.jar (nested in fat.jar),
		// injdk.jar and excluded.jar must not be listed.
		assertEquals(Map.of("broken.jar", 0, "mixed.jar", 2, "fat.jar", 0, "app.war", 0, "inner1.jar", 1, "inner2.jar", 1,
				"corrupt.jar", 0, "twopoms.jar", 0),
				jars.values().stream().collect(Collectors.toMap(Artifact::getName, Jar::getClasscount)));
		assertEquals("", jars.get("mixed.jar").getPackageName());
		assertTrue(jars.get("fat.jar").isFatJar());
		assertEquals(folder.resolve("fat.jar").toString(), jars.get("fat.jar").getParentJar());
		assertEquals(List.of("org.in:in:4"), jars.get("fat.jar").getPom().getDependencies());
		assertEquals(war.toString(), jars.get("inner1.jar").getWarFile());
		assertEquals(war.toString(), jars.get("inner2.jar").getWarFile());
		assertEquals(war.toString(), jars.get("corrupt.jar").getWarFile());
		assertNull(jars.get("mixed.jar").getWarFile());
		assertEquals(List.of("libn.so", "libz.so.1", "x.dll"),
				output.getNativefiles().stream().map(Artifact::getName).sorted().toList());
		assertEquals(List.of("app.js"), output.getJavascripts().stream().map(Artifact::getName).toList());
		assertEquals(List.of("tool.py"), output.getPythonfiles().stream().map(Artifact::getName).toList());
	}

	@Test
	void fileScanDescribesTheJar() throws Exception {
		Path jar = writeJar(dir.resolve("demo.jar"), Map.of("org/x/a/A.class", CLASS, "org/x/b/B.class", CLASS,
				"META-INF/maven/org.demo/demo-lib/pom.xml", pom("org.demo", "demo-lib", "2.3")));

		ScanOutput output = scan(dir, "one.json", "-f", jar.toString());

		assertEquals(jar.toString(), output.getScanlocation());
		assertEquals(1, output.getJars().size());
		Jar scanned = output.getJars().get(0);
		byte[] content = Files.readAllBytes(jar);
		// HexFormat.of() gives lowercase hex, so the checksums are expected as lowercase hex of
		// the jar file's bytes.
		assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(content)), scanned.getSha1checksum());
		assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(content)),
				scanned.getSha256checksum());
		assertEquals(2, scanned.getClasscount());
		// Without -classlist the class list is left null.
		assertNull(scanned.getClassList());
		// From org/x/a and org/x/b the expected package is their common prefix, org.x.
		assertEquals("org.x", scanned.getPackageName());
		// Implementation-Version comes from the manifest that writeJar always adds.
		assertEquals("2.3", scanned.getJarmanifest().get("Implementation-Version"));
		assertTrue(scanned.isHaspom());
		assertEquals(List.of("org.demo", "demo-lib", "2.3"),
				List.of(scanned.getPom().getGroup(), scanned.getPom().getArtifact(), scanned.getPom().getVersion()));
		// Without -jarsign no signing output is recorded.
		assertNull(scanned.getJarsignoutput());
	}

	@Test
	void jarsignVerifiesEachJarAndClasslistKeepsClasses() throws Exception {
		Path folder = dir.resolve("jars");
		writeJar(folder.resolve("unsigned.jar"), Map.of("a/A.class", CLASS));
		Path signed = writeJar(folder.resolve("signed.jar"), Map.of("a/A.class", CLASS));
		// Creates the keystore in the working folder, so the jarsigner call below finds signer.p12
		// by relative name.
		ScanSupport.jdk(dir, "keytool", "-genkeypair", "-alias", "signer", "-keyalg", "RSA", "-dname", "CN=Signer",
				"-keystore", "signer.p12", "-storepass", "secret", "-validity", "2");
		ScanSupport.jdk(dir, "jarsigner", "-keystore", "signer.p12", "-storepass", "secret", signed.toString(), "signer");

		// --outdir is relative and resolves against the working folder, hence the listing of
		// dir/out below.
		run(dir, "-p", "DEMO", "-r", "1.0", "-m", "label", "-d", folder.toString(), "-jarsign", "-classlist", "--outdir", "out");

		List<Path> outputs = files(dir.resolve("out"));
		assertEquals(1, outputs.size());
		assertTrue(outputs.get(0).getFileName().toString().matches("DEMO_1\\.0_\\d{12}\\.json"), outputs.toString());
		Map<String, Jar> jars = byName(ScanOutput.load(outputs.get(0).toString()).getJars());
		assertTrue(jars.get("signed.jar").getJarsignoutput().contains("jar verified"), jars.get("signed.jar").getJarsignoutput());
		assertEquals("jar is unsigned.", jars.get("unsigned.jar").getJarsignoutput());
		// The entry a/A.class is expected in the class list as the dotted name a.A.
		assertEquals(List.of("a.A"), jars.get("unsigned.jar").getClassList());
	}

}
