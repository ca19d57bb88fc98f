package com.oracle.oscs.client.Scanner;

import com.google.gson.Gson;
import com.oracle.oscs.client.validators.JarSignExecutor;
import com.oracle.oscs.common.Artifact.Dependency;
import com.oracle.oscs.common.Artifact.Jar;
import com.oracle.oscs.common.Artifact.JavaScript;
import com.oracle.oscs.common.Artifact.NativeArtifact;
import com.oracle.oscs.common.Artifact.Python;
import com.oracle.oscs.common.Artifact.SecurityAudit.Entry.CertificateEntry;
import com.oracle.oscs.common.Artifact.SecurityAudit.Entry.KeyEntry;

import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sorts each scanned file into its kind of artifact. The walks call the Analyse methods from
 * several threads at once, so every list is synchronized.
 */
public class FileAnalyzer {

	private static final Logger logger = LoggerFactory.getLogger(FileAnalyzer.class);

	/**
	 * Fixed once for the whole run; it names the temp files that ScanOutput.readJsonFile merges.
	 */
	private static final String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	private static final String tempFolder = "./oscs/tempFiles/";

	private static final Pattern NATIVE_FILE = Pattern.compile(".*\\.(so(\\.\\d+)*|dll|dylib|exe)");
	private static final Pattern CERT_FILE = Pattern.compile(".*\\.(cer|crt|pem|der|key|jks|keystore|p12|pfx)");
	private static final Pattern PEM_KEY = Pattern.compile("-----BEGIN ([A-Z ]*PRIVATE KEY)-----");
	private static final Pattern PEM_CERTIFICATE =
			Pattern.compile("-----BEGIN CERTIFICATE-----.*?-----END CERTIFICATE-----", Pattern.DOTALL);

	private final String location;
	private final boolean includeClassList;
	private final String deltaFile;

	private final List<Jar> jarList = Collections.synchronizedList(new ArrayList<Jar>());
	private final List<NativeArtifact> natives = Collections.synchronizedList(new ArrayList<NativeArtifact>());
	private final List<CertificateEntry> certificates = Collections.synchronizedList(new ArrayList<CertificateEntry>());
	private final List<KeyEntry> keys = Collections.synchronizedList(new ArrayList<KeyEntry>());
	private final List<JavaScript> javascripts = Collections.synchronizedList(new ArrayList<JavaScript>());
	private final List<Python> pythonfiles = Collections.synchronizedList(new ArrayList<Python>());
	private final List<Dependency> dependencies = Collections.synchronizedList(new ArrayList<Dependency>());
	private final List<Python> pythonSetupFileList = Collections.synchronizedList(new ArrayList<Python>());

	public FileAnalyzer(String location, boolean includeClassList, boolean includeJarSign, String deltaFile) {
		this.location = location;
		this.includeClassList = includeClassList;
		this.deltaFile = deltaFile;
		JarSignExecutor.includeJarSign = includeJarSign;
	}

	public static String getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Sorts one file of the full scan by its name, ignoring case. A file that fails is logged and
	 * skipped.
	 */
	public void AnalyseFile(Path path) {
		String fileName = path.getFileName().toString().toLowerCase();
		try {
			if (fileName.endsWith(".jar")) {
				jarList.add(classListAsAsked(new Jar(path.toString())));
			} else if (fileName.endsWith(".war") || fileName.endsWith(".ear")) {
				jarList.add(classListAsAsked(new Jar(path.toString())));
				analyseArchive(path, fileName.endsWith(".ear"));
			} else if (NATIVE_FILE.matcher(fileName).matches()) {
				natives.add(new NativeArtifact(path.toString()));
			} else if (CERT_FILE.matcher(fileName).matches()) {
				AnalyseCertFile(path);
			} else if (fileName.endsWith(".py")) {
				AnalysePython(path);
			} else {
				AnalyseJs(path);
			}
		} catch (Exception e) {
			logger.error("Unable to analyse the file " + path + " : " + e);
		}
	}

	/**
	 * Extracts the jars, native files and certificate files inside a .war or .ear and appends
	 * what they yield to this run's temp files, one JSON array per kind.
	 */
	private void analyseArchive(Path archive, boolean isEar) throws IOException {
		List<Jar> archiveJars = new ArrayList<Jar>();
		List<NativeArtifact> archiveNatives = new ArrayList<NativeArtifact>();
		List<CertificateEntry> archiveCertificates = new ArrayList<CertificateEntry>();
		Path extractFolder = Files.createTempDirectory(archive.getFileName().toString());
		try (JarFile archiveFile = new JarFile(archive.toFile())) {
			for (JarEntry entry : Collections.list(archiveFile.entries())) {
				String entryName = entry.getName().toLowerCase();
				boolean isJar = entryName.endsWith(".jar");
				boolean isNative = NATIVE_FILE.matcher(entryName).matches();
				boolean isCert = CERT_FILE.matcher(entryName).matches();
				Path extracted = extractFolder.resolve(entry.getName()).normalize();
				if (entry.isDirectory() || !(isJar || isNative || isCert) || !extracted.startsWith(extractFolder)) {
					continue;
				}
				try (InputStream input = archiveFile.getInputStream(entry)) {
					Files.createDirectories(extracted.getParent());
					Files.copy(input, extracted);
					if (isJar) {
						Jar jar = classListAsAsked(new Jar(archiveFile, extracted.toString()));
						if (isEar) {
							jar.setEarFile(archive.toString());
						} else {
							jar.setWarFile(archive.toString());
						}
						archiveJars.add(jar);
					} else if (isNative) {
						archiveNatives.add(new NativeArtifact(extracted.toString()));
					} else {
						readCertFile(extracted, archive + "!/" + entry.getName(), archiveCertificates);
					}
				} catch (Exception e) {
					logger.error("Unable to analyse " + entry.getName() + " in " + archive + " : " + e);
				}
			}
		} finally {
			try (Stream<Path> extractedFiles = Files.walk(extractFolder)) {
				extractedFiles.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
			}
		}
		appendTempFile("JarFile_", archiveJars);
		appendTempFile("NativeFile_", archiveNatives);
		appendTempFile("CertFile_", archiveCertificates);
	}

	private static synchronized void appendTempFile(String prefix, List<?> artifacts) throws IOException {
		if (artifacts.isEmpty()) {
			return;
		}
		Path tempFile = Paths.get(tempFolder + prefix + timeStamp + ".txt");
		Files.createDirectories(tempFile.getParent());
		Files.write(tempFile, new Gson().toJson(artifacts).getBytes(), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}

	private Jar classListAsAsked(Jar jar) {
		if (!includeClassList) {
			jar.setClassList(null);
		}
		return jar;
	}

	/**
	 * Reads the certificates and private keys of a certificate, key or keystore file. A file that
	 * is not what its name says is logged and skipped.
	 */
	public void AnalyseCertFile(Path path) {
		if (CERT_FILE.matcher(path.getFileName().toString().toLowerCase()).matches()) {
			readCertFile(path, path.toString(), certificates);
		}
	}

	private void readCertFile(Path path, String reportedPath, List<CertificateEntry> found) {
		String fileName = path.getFileName().toString().toLowerCase();
		try {
			if (fileName.endsWith(".jks") || fileName.endsWith(".keystore")) {
				readKeyStore(path, reportedPath, "JKS", found);
			} else if (fileName.endsWith(".p12") || fileName.endsWith(".pfx")) {
				readKeyStore(path, reportedPath, "PKCS12", found);
			} else {
				byte[] content = Files.readAllBytes(path);
				String text = new String(content, StandardCharsets.ISO_8859_1);
				int keyCount = 0;
				Matcher key = PEM_KEY.matcher(text);
				while (key.find()) {
					keys.add(new KeyEntry(reportedPath, null, key.group(1)));
					keyCount++;
				}
				// A PEM may hold keys beside its certificates, so only the certificate blocks are
				// parsed; a file with no PEM block is parsed whole, as DER or PEM.
				StringBuilder certificateBlocks = new StringBuilder();
				Matcher block = PEM_CERTIFICATE.matcher(text);
				while (block.find()) {
					certificateBlocks.append(block.group()).append('\n');
				}
				if (fileName.endsWith(".key") || (certificateBlocks.length() == 0 && keyCount > 0)) {
					return;
				}
				byte[] certificateData = certificateBlocks.length() > 0 ?
						certificateBlocks.toString().getBytes(StandardCharsets.ISO_8859_1) : content;
				for (Certificate certificate : CertificateFactory.getInstance("X.509")
						.generateCertificates(new ByteArrayInputStream(certificateData))) {
					found.add(certificateEntry(reportedPath, null, (X509Certificate) certificate));
				}
			}
		} catch (Exception e) {
			logger.error("Unable to read the certificate file " + path + " : " + e);
		}
	}

	/**
	 * Loads a keystore without a password: every key entry, and every certificate the keystore
	 * shows without one.
	 */
	private void readKeyStore(Path path, String reportedPath, String type, List<CertificateEntry> found)
			throws Exception {
		KeyStore keyStore = KeyStore.getInstance(type);
		try (InputStream input = Files.newInputStream(path)) {
			keyStore.load(input, null);
		}
		for (String alias : Collections.list(keyStore.aliases())) {
			Certificate certificate = keyStore.getCertificate(alias);
			if (keyStore.isKeyEntry(alias)) {
				keys.add(new KeyEntry(reportedPath, alias,
						certificate != null ? certificate.getPublicKey().getAlgorithm() : null));
			}
			if (certificate instanceof X509Certificate) {
				found.add(certificateEntry(reportedPath, alias, (X509Certificate) certificate));
			}
		}
	}

	private static CertificateEntry certificateEntry(String path, String alias, X509Certificate certificate) {
		return new CertificateEntry(path, alias, certificate.getSubjectX500Principal().toString(),
				certificate.getIssuerX500Principal().toString(), certificate.getSerialNumber().toString(16),
				certificate.getNotBefore().toInstant().toString(), certificate.getNotAfter().toInstant().toString(),
				certificate.getSigAlgName());
	}

	/**
	 * JavaScript.getJsDetails and getJsonDetails fill the object they are given and compare its
	 * fields with the literal "UNKNOWN", so they get the same object, preset to it.
	 */
	public void AnalyseJs(Path path) {
		String fileName = path.getFileName().toString().toLowerCase();
		try {
			if (fileName.endsWith(".js")) {
				JavaScript javaScript = unknownJavaScript(path);
				javascripts.add(javaScript.getJsDetails(path, javaScript));
			} else if (fileName.equals("package.json")) {
				JavaScript javaScript = unknownJavaScript(path);
				javascripts.add(javaScript.getJsonDetails(path.toString(), javaScript));
			}
		} catch (Exception e) {
			logger.error("Unable to analyse the JS file " + path + " : " + e);
		}
	}

	private static JavaScript unknownJavaScript(Path path) {
		JavaScript javaScript = new JavaScript(path.toString());
		javaScript.setLicensor("UNKNOWN");
		javaScript.setSoftware("UNKNOWN");
		javaScript.setVersion("UNKNOWN");
		return javaScript;
	}

	public void AnalysePythonSetupFile(Path path) {
		String fileName = path.getFileName().toString();
		if (fileName.equals("setup.py") || fileName.equals("jython.jar")) {
			Python python = unknownPython(path);
			pythonSetupFileList.add(python.getPythonDetails(path, python));
		}
	}

	public void AnalysePython(Path path) {
		if (path.getFileName().toString().toLowerCase().endsWith(".py")) {
			Python python = unknownPython(path);
			pythonfiles.add(python.getPythonDetails(path, python));
		}
	}

	private static Python unknownPython(Path path) {
		Python python = new Python(path.toString());
		python.setLicensor("UNKNOWN");
		python.setSoftware("UNKNOWN");
		python.setVersion("UNKNOWN");
		return python;
	}

	/**
	 * Reads the dependency pom given as location; each declared dependency is kept as written.
	 */
	public void AnalyseDepFile() {
		try (FileReader reader = new FileReader(location)) {
			Model model = new MavenXpp3Reader().read(reader);
			for (org.apache.maven.model.Dependency dependency : model.getDependencies()) {
				dependencies.add(new Dependency(dependency.getGroupId(), dependency.getArtifactId(),
						dependency.getVersion(), dependency.getScope()));
			}
		} catch (IOException | XmlPullParserException e) {
			logger.error("Unable to read the dependency file " + location + " : " + e.getMessage());
		}
	}

	public List<Jar> getJarList() {
		return jarList;
	}

	public List<NativeArtifact> getNatives() {
		return natives;
	}

	public List<CertificateEntry> getCertificates() {
		return certificates;
	}

	public List<KeyEntry> getKeys() {
		return keys;
	}

	public List<JavaScript> getJavascripts() {
		return javascripts;
	}

	public List<Python> getPythonfiles() {
		return pythonfiles;
	}

	public List<Dependency> getDependencies() {
		return dependencies;
	}

	public List<Python> getPythonSetupFileList() {
		return pythonSetupFileList;
	}

}
