package com.oracle.oscs.client.Scanner;

import com.oracle.oscs.common.Artifact.SecurityAudit.Entry.CertificateEntry;
import com.oracle.oscs.common.Artifact.SecurityAudit.Entry.KeyEntry;
import com.oracle.oscs.common.model.ScanOutput;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.oracle.oscs.client.Scanner.ScanSupport.jdk;
import static com.oracle.oscs.client.Scanner.ScanSupport.scan;
import static com.oracle.oscs.client.Scanner.ScanSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

class CertificateScanTest {

	@TempDir
	Path dir;

	@Test
	void certificateAndFullScansListCertificatesAndKeys() throws Exception {
		Path folder = Files.createDirectories(dir.resolve("certs"));
		jdk(dir, "keytool", "-genkeypair", "-alias", "one", "-keyalg", "RSA", "-dname", "CN=One,O=Test", "-keystore", "one.p12",
				"-storepass", "secret");
		jdk(folder, "keytool", "-genkeypair", "-alias", "mykey", "-keyalg", "EC", "-dname", "CN=Store,O=Test",
				"-keystore", "store.jks", "-storetype", "JKS", "-storepass", "secret", "-keypass", "secret");
		jdk(dir, "keytool", "-exportcert", "-alias", "one", "-keystore", "one.p12", "-storepass", "secret", "-file", "certs/one.der");
		jdk(dir, "keytool", "-exportcert", "-rfc", "-alias", "one", "-keystore", "one.p12", "-storepass", "secret", "-file", "a.pem");
		jdk(folder, "keytool", "-exportcert", "-rfc", "-alias", "mykey", "-keystore", "store.jks", "-storepass", "secret", "-file", "../b.pem");
		jdk(folder, "keytool", "-importcert", "-noprompt", "-alias", "trusted", "-file", "one.der", "-keystore", "store.jks",
				"-storepass", "secret");
		write(folder.resolve("two.pem"), Files.readString(dir.resolve("a.pem")) + Files.readString(dir.resolve("b.pem")));
		byte[] key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded();
		write(folder.resolve("private.pem"), "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(key)
				+ "\n-----END PRIVATE KEY-----\n");
		write(folder.resolve("bad.crt"), "no certificate");
		X509Certificate one;
		try (InputStream in = Files.newInputStream(folder.resolve("one.der"))) {
			one = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}

		ScanOutput certScan = scan(dir, "cert.json", "-d", folder.toString(), "-cert");

		assertEquals(List.of("one.der:null:CN=One, O=Test", "store.jks:mykey:CN=Store, O=Test", "store.jks:trusted:CN=One, O=Test",
				"two.pem:null:CN=One, O=Test", "two.pem:null:CN=Store, O=Test"), certScan.getCertificates().stream()
				.map(c -> folder.relativize(Path.of(c.getPath())) + ":" + c.getAlias() + ":" + c.getSubject()).sorted().toList());
		CertificateEntry der = certScan.getCertificates().stream().filter(c -> c.getPath().endsWith("one.der")).findFirst().get();
		assertEquals(List.of("CN=One, O=Test", one.getSerialNumber().toString(16), one.getNotBefore().toInstant().toString(),
				one.getNotAfter().toInstant().toString(), "SHA256withRSA"), List.of(der.getIssuer(), der.getSerialNumber(),
				der.getNotBefore(), der.getNotAfter(), der.getSignatureAlgorithm()));
		assertEquals(List.of("private.pem:null:PRIVATE KEY", "store.jks:mykey:EC"), certScan.getKeys().stream()
				.map(k -> folder.relativize(Path.of(k.getPath())) + ":" + k.getAlias() + ":" + k.getType()).sorted().toList());

		ScanOutput fullScan = scan(dir, "full.json", "-d", folder.toString());

		assertEquals(List.of(true, false), List.of(certScan.isCertificateScan(), fullScan.isCertificateScan()));
		assertEquals(certScan.getCertificates().size(), fullScan.getCertificates().size());
		assertEquals(certScan.getKeys().stream().map(KeyEntry::getType).sorted().toList(),
				fullScan.getKeys().stream().map(KeyEntry::getType).sorted().toList());
	}

}
