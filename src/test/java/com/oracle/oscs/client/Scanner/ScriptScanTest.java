/*
 * Tests that the scanner identifies JavaScript and Python components from comment headers, file
 * and folder names, package.json, setup.py and an embedded jar. Each test writes its fixtures,
 * runs one scan with -js or -python, reduces every reported item to
 * name|licensor|software|version|type via describe, sorts the strings and compares them with an
 * expected list, so scan order does not matter.
 */
package com.oracle.oscs.client.Scanner;

import com.oracle.oscs.common.Artifact.JavaScript;
import com.oracle.oscs.common.Artifact.Python;
import com.oracle.oscs.common.model.ScanOutput;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.oracle.oscs.client.Scanner.ScanSupport.scan;
import static com.oracle.oscs.client.Scanner.ScanSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ScriptScanTest {

	@TempDir
	Path dir;

	@Test
	void jsScanReadsCommentsAndPackageJson() throws Exception {
		Path folder = dir.resolve("web");
		write(folder.resolve("jquery-3.4.1.js"), "/*!\n * jQuery JavaScript Library v3.4.1\n"
				+ " * Copyright JS Foundation and other contributors\n */\nvar jQuery;\n");
		// package.json gives software and version from name and version, with the license value as
		// licensor.
		write(folder.resolve("package.json"), "{\"name\": \"left-pad\", \"version\": \"1.3.0\", \"license\": \"WTFPL\"}");
		write(folder.resolve("plain.js"), "var a = 1;\n");
		write(folder.resolve("gadget-2.3.4.js"), "/*\n * Copyright 2018 Gadget Makers\n */\nvar g;\n");
		// Software and version come from the words before @license in the header, not from the
		// file name.
		write(folder.resolve("gizmo.js"), "/*\n * Gizmo 2.0.1 @license Copyright 2019 Gizmo Corp\n */\nvar g;\n");
		// Version 1.5 comes from the file name with its v dropped, and the header link does not
		// become a field.
		write(folder.resolve("gizmo-v1.5.js"), "/*\n * https://gizmo.io Copyright 2019 Gizmo Corp\n */\nvar g;\n");
		// Only the licensor is found; the v2 in the code is not taken as a version.
		write(folder.resolve("acme.js"), "/* Copyright 2019 Acme (MIT) */\nvar v2 = 1;\n");

		ScanOutput output = scan(dir, "js.json", "-d", folder.toString(), "-js");

		assertEquals(List.of("acme.js|Acme|UNKNOWN|UNKNOWN|THIRDPARTY", "gadget-2.3.4.js|Gadget Makers|gadget|2.3.4|THIRDPARTY",
				"gizmo-v1.5.js|Gizmo Corp|gizmo|1.5|THIRDPARTY", "gizmo.js|Gizmo Corp|Gizmo|2.0.1|THIRDPARTY", "jquery-3.4.1.js|JS Foundation and other contributors|jQuery JavaScript Library|3.4.1|THIRDPARTY",
				"package.json|WTFPL|left-pad|1.3.0|THIRDPARTY", "plain.js|UNKNOWN|UNKNOWN|UNKNOWN|NOCOPYRIGHT"),
				output.getJavascripts().stream().map(ScriptScanTest::describe).sorted().toList());
	}

	@Test
	void pythonScanReadsSetupFilesAndSkipsTheirFolders() throws Exception {
		Path folder = dir.resolve("py");
		// Expected as one setup.py item: software and version from setup(), licensor from the
		// author value in lower case.
		write(folder.resolve("mypkg/setup.py"), "from setuptools import setup\nsetup(\n    name=\"mypkg\",\n"
				+ "    version=\"1.2.0\",\n    author=\"Jane Doe\",\n)\n");
		// mod.py shares the setup.py folder and must not be listed on its own.
		write(folder.resolve("mypkg/mod.py"), "def f():\n    pass\n");
		// The folder name supplies software and version, requests and 2.18.4, with the licensor
		// set to the software name.
		write(folder.resolve("requests_2.18.4/api.py"), "x = 1\n");
		write(folder.resolve("loose.py"), "# Copyright 2015 Acme Widgets\nx = 1\n");
		write(folder.resolve("gizmo.py"), "# Gizmo 2.0.1 @license Copyright 2019 Gizmo Corp\nx = 1\n");
		// Unlike gizmo.py, the software is expected in lower case here.
		write(folder.resolve("link.py"), "# https://gizmo.io 2.0.1 Copyright 2019 Gizmo Corp\nx = 1\n");
		// Software widget and version 1.4 come from the file name, not from the version-like
		// folder above it.
		write(folder.resolve("integration_suite/18.1.3.1712170555/widget-1.4.py"), "# Copyright 2015 Acme Widgets\nx = 1\n");
		// The jar is reported as one *.py item whose version 2.3 comes from the manifest writeJar
		// adds.
		ScanSupport.writeJar(folder.resolve("jython/jython.jar"), Map.of("org/python/Py.class", new byte[1]));

		ScanOutput output = scan(dir, "py.json", "-d", folder.toString(), "-python");

		assertEquals(List.of("*.py|jython|jython|2.3|THIRDPARTY", "api.py|requests|requests|2.18.4|THIRDPARTY",
				"gizmo.py|Gizmo Corp|Gizmo|2.0.1|THIRDPARTY", "link.py|Gizmo Corp|gizmo|2.0.1|THIRDPARTY",
				"loose.py|Acme Widgets|UNKNOWN|UNKNOWN|THIRDPARTY", "setup.py|jane doe|mypkg|1.2.0|THIRDPARTY",
				"widget-1.4.py|Acme Widgets|widget|1.4|THIRDPARTY"),
				output.getPythonfiles().stream().map(ScriptScanTest::describe).sorted().toList());
	}

	/**
	 * Joins the fields in the order used by the expected strings, so a mismatch shows which item
	 * and field differ.
	 */
	private static String describe(JavaScript js) {
		return String.join("|", js.getName(), js.getLicensor(), js.getSoftware(), js.getVersion(), js.getJsType());
	}

	private static String describe(Python py) {
		return String.join("|", py.getName(), py.getLicensor(), py.getSoftware(), py.getVersion(), py.getPythonType());
	}

}
