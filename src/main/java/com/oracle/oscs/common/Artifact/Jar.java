/*
 * Scans a JAR archive and records its checksums, manifest attributes, class names, common package,
 * embedded POM and jarsigner output. Each constructor opens or takes a JarFile and lists its
 * entries to derive class names. It then walks the entries for pom.xml files: the first is parsed
 * as the jar's POM, and each later one marks the jar as fat and adds its Maven coordinates to that
 * POM's dependency list. Next, nested .jar entries are copied to a temporary directory and each is
 * scanned as its own Jar; if any exist, their coordinates replace the dependency list, and the
 * directory is deleted. Errors are logged rather than thrown, so fields can stay unset.
 */
package com.oracle.oscs.common.Artifact;

import com.oracle.oscs.client.utils.ChecksumUtil;
import com.oracle.oscs.client.utils.JarUtils;
import com.oracle.oscs.client.validators.JarSignExecutor;
import com.oracle.oscs.common.Artifact.wrapper.MANIFEST;
import com.oracle.oscs.common.Artifact.wrapper.POM;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

import lombok.Data;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field, including
 * getPom, which the nested-jar scan calls.
 */
@Data
public class Jar extends Artifact{

    private static final Logger LOG = LoggerFactory.getLogger(Jar.class);
	private int classcount;
	private List<String> classList;
	/**
	 * The transient fields hold live archive state (entry list, open handle, parsed manifest) and
	 * are skipped by Java serialization; jarmanifest keeps the manifest as plain string attributes
	 * instead.
	 */
	private transient List<JarEntry> contents;
	private List<String> dependencies;
	
	private transient JarFile jar_handle;
	private transient Manifest manifest;
	private String warFile=null;
	private String earFile=null;
	private HashMap<String, String> jarmanifest;
	
	private String packageName;
	private POM pom;
	private String version;
	
	private String jarsignoutput;
	private boolean haspom;
	private String sha1checksum;
	private String sha256checksum;
	
	/**
	 * isFatJar is set either by finding nested jars or by finding more than one pom.xml entry.
	 */
	private boolean isFatJar = false;
	private String parentJar;
	/**
	 * Reset at the start of each isFatJar call and set by its visitor when any extracted file name
	 * ends in jar.
	 */
	private boolean flag = false;
	
	
	 
		
	/**
	 * Opens the jar at path itself and closes it at the end; all steps share one try, so any
	 * caught failure skips every later step, including the close.
	 */
	public Jar(String path) {
		super(path);		
		try {
			jar_handle = new JarFile(file_handle);
			sha1checksum = ChecksumUtil.getsha1(file_handle);
			sha256checksum=ChecksumUtil.getsha256(file_handle);
			
			try {
				this.manifest = jar_handle.getManifest();
				if(manifest != null){
					this.jarmanifest = new MANIFEST(manifest).getManifestAttributes();
				}
			} catch (IOException e) {
				LOG.error("Jar file doesn't contains manifest : "+path);
			}			
			contents = new ArrayList<JarEntry>();
			classList = new ArrayList<String>();
			contents = Collections.list(jar_handle.entries());			
			Predicate<String> classPredicate = x -> x.endsWith(".class");
			// Keeps only .class entries and strips the 6-character suffix before turning slashes
			// into dots, so com/acme/Util$1.class becomes com.acme.Util$1.
			classList = contents.stream().map(ZipEntry::getName).filter(classPredicate)
					.map(x -> x.substring(0, x.length() - 6).replaceAll("/", ".")).collect(Collectors.toList());
			classcount = classList.size();
			packageName=JarUtils.commonPackage(classList);	
			int pomCount=0;
			 String firstPomValues=null;			
			// Second pass over the entries; a name matches if it contains pom.xml in any letter
			// case, e.g. META-INF/maven/g/a/pom.xml.
			Enumeration<JarEntry> entries = jar_handle.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				String name=entry.getName();
				if(name.toLowerCase().contains("pom.xml")){
					pomCount++;
					if(pomCount >1){
						// Runs only on the second match: the first POM's own dependencies are
						// dropped and replaced by its coordinates, so with three POMs the list
						// ends as first, second and third coordinates. If the first POM failed to
						// parse, pom is null and no reset happens.
						if(pomCount==2 && pom!=null){
							LOG.info("Coming one time");
							pom.getDependencies().clear();
							pom.getDependencies().add(firstPomValues);
						}
						isFatJarContainsDep(entry);
						continue;
					}
					// Set before parsing, so it stays true even when the POM cannot be read.
					haspom=true;		
				try (InputStream pomInputStream = jar_handle.getInputStream(entry)) {
						MavenXpp3Reader reader = new MavenXpp3Reader();
						pom = new POM(reader.read(pomInputStream));	
						// Kept so the reset on the second pom.xml can put the first POM's
						// coordinates at the head of the list.
						firstPomValues=settingDepValues(pom.getGroup(),pom.getArtifact(),pom.getVersion(),pom);
					} catch (IOException e) {
						LOG.error("Unable to read POM file for " + path);
						LOG.debug(String.format("Unable to read POM file %s for %s",name,path), e);						
					} catch (XmlPullParserException e) {
						LOG.error("Unable to read POM file for " + path);		
						LOG.debug(String.format("Unable to read POM file %s for %s",name,path), e);
					}
				}
			}
		
		// Runs after the POM walk, so dependencies found in nested jars overwrite the list built
		// from extra pom.xml entries.
		isFatJarContainsJar(new File(path).toPath());
			// jarsigner receives this object while jar_handle is still open.
			jarsignoutput=JarSignExecutor.runJarSigner(this);
			jar_handle.close();
		}
		catch(ZipException zipFileEmpty){
			LOG.error("Unable to scan the jar file: " +path + ". Zip file could be empty");	
			
		}catch (IOException e) {
			LOG.error("Unable to access the jar file : "+path);
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			LOG.error("Unable to compute checksum for jar file :"+path);
			
		}		
		
	}
	
	/**
	 * Performs the same scan as the path constructor but splits its failures. An IOException while
	 * opening or hashing returns early, with only the base fields set. A missing checksum
	 * algorithm lets the scan continue without checksums. The handle is opened from file_handle
	 * and closed at the end.
	 */
	public Jar(JarFile war_handle, String path){
		super(path);
		try {
			jar_handle = new JarFile(file_handle);
			sha1checksum = ChecksumUtil.getsha1(file_handle);
			sha256checksum=ChecksumUtil.getsha256(file_handle);
		} catch (IOException e) {
			LOG.error("Unable to access the jar file : "+path);
			e.printStackTrace();
			return;
		} catch (NoSuchAlgorithmException e) {
			LOG.error("Unable to compute checksum for jar file :"+path);
			
		}
		
		try {
			this.manifest = jar_handle.getManifest();
			if(manifest != null){
				this.jarmanifest = new MANIFEST(manifest).getManifestAttributes();
			}
		} catch (IOException e) {
			LOG.error("Jar file doesn't contains manifest : "+path);	
		}
			
		contents = new ArrayList<JarEntry>();
		classList = new ArrayList<String>();
		contents = Collections.list(jar_handle.entries());
		
		Predicate<String> classPredicate = x -> x.endsWith(".class");
        classList = contents.stream().map(ZipEntry::getName).filter(classPredicate).map(x -> x.substring(0,x.length()-6).replaceAll("/", ".")).collect(Collectors.toList());
        classcount = classList.size();
        
        this.packageName=JarUtils.commonPackage(this.classList);
        int pomCount=0;
		 String firstPomValues=null;
		Enumeration<JarEntry> entries = jar_handle.entries();
		while (entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			String name=entry.getName();
			if(name.toLowerCase().contains("pom.xml")){
				pomCount++;
				if(pomCount >1){
					if(pomCount==2 && pom!=null){
						pom.getDependencies().clear();
						pom.getDependencies().add(firstPomValues);
					}
					isFatJarContainsDep(entry);
					continue;
				}
				haspom=true;
				try (InputStream pomInputStream = jar_handle.getInputStream(entry)) {
					MavenXpp3Reader reader = new MavenXpp3Reader();
					pom = new POM(reader.read(pomInputStream));	
					firstPomValues = settingDepValues(pom.getGroup(),pom.getArtifact(),pom.getVersion(),pom);
				} catch (IOException e) {
					LOG.debug("Unable to read POM file for " + path);
				} catch (XmlPullParserException e) {
					LOG.debug("Unable to parse POM file for " + path);
				}
			}
		}		
		
		isFatJarContainsJar(new File(path).toPath());
		jarsignoutput=JarSignExecutor.runJarSigner(this);
		try {
			jar_handle.close();
		} catch (IOException e) {
			LOG.error("Unable to access the jar file : "+path);
		}
	}
	
	/**
	 * Scans a handle the caller supplies, using its name as the path; this constructor never
	 * closes it, so the caller keeps ownership. Checksums still read file_handle from the base
	 * class.
	 */
	public Jar(JarFile jar_handle){
		super(jar_handle.getName());
		this.jar_handle = jar_handle;
		try {
			sha1checksum = ChecksumUtil.getsha1(file_handle);
			sha256checksum=ChecksumUtil.getsha256(file_handle);
		} catch (IOException e) {
			LOG.error("Unable to access the jar file : "+jar_handle.getName());
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			LOG.error("Unable to compute checksum for jar file :"+jar_handle.getName());
			
		}
		
		try {
			this.manifest = jar_handle.getManifest();
			if(manifest != null){
				this.jarmanifest = new MANIFEST(manifest).getManifestAttributes();
			}
		} catch (IOException e) {
			LOG.error("Jar file doesn't contains manifest : "+jar_handle.getName());
			
		}
		
		contents = new ArrayList<JarEntry>();
		classList = new ArrayList<String>();
		contents = Collections.list(jar_handle.entries());
		
		Predicate<String> classPredicate = x -> x.endsWith(".class");
		classList = contents.stream().map(ZipEntry::getName).filter(classPredicate)
				.map(x -> x.substring(0, x.length() - 6).replaceAll("/", ".")).collect(Collectors.toList());
		classcount = classList.size();
		
		this.packageName = JarUtils.commonPackage(this.classList);
		int pomCount=0;
		 String firstPomValues=null;
		Enumeration<JarEntry> entries = jar_handle.entries();
		while (entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			String name=entry.getName();
			if(name.toLowerCase().contains("pom.xml")){
				pomCount++;
				if(pomCount >1){
					if(pomCount==2 && pom!=null){
						pom.getDependencies().clear();
						pom.getDependencies().add(firstPomValues);
					}
					isFatJarContainsDep(entry);
					continue;
				}
				haspom=true;
				try (InputStream pomInputStream = jar_handle.getInputStream(entry)) {
					MavenXpp3Reader reader = new MavenXpp3Reader();
					pom = new POM(reader.read(pomInputStream));	
					firstPomValues=settingDepValues(pom.getGroup(),pom.getArtifact(),pom.getVersion(),pom);
				} catch (IOException e) {
					LOG.debug("Unable to read POM file for " + jar_handle.getName());
					
				} catch (XmlPullParserException e) {
					LOG.debug("Unable to parse POM file for " + jar_handle.getName());
					
				}
			}
		}				
		
		isFatJarContainsJar(new File(jar_handle.getName()).toPath());
		jarsignoutput=JarSignExecutor.runJarSigner(this);
	}
	
	
	/**
	 * Returns false unconditionally; the signing result is kept as text in jarsignoutput.
	 */
	public boolean verifySignature() {
		return false;
	}
	
	/**
	 * Visits every regular file under tempFolder. Each name ending in jar sets flag and is scanned
	 * by a new Jar, which extracts its own nested jars in turn. A nested jar whose POM was read
	 * adds its group:artifact:version; one without a POM still sets flag but adds nothing.
	 */
	public List<String> isFatJar( Path tempFolder ) throws Exception {
		 flag = false;
		List<String> fatDependencies=new ArrayList<String>();	
		Files.walkFileTree(tempFolder, new SimpleFileVisitor<Path>() {			
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
            	if(file.toString().toLowerCase().endsWith("jar")){
            		flag=true;
            		LOG.info(" ### FatJar Name>: "+file.getFileName().toString());	
            	Jar nestedJar=new Jar(file.toAbsolutePath().toString());
    			if(nestedJar !=null && nestedJar.getPom()!=null){
    				String dep=settingDepValues(nestedJar.getPom().getGroup(),nestedJar.getPom().getArtifact(),nestedJar.getPom().getVersion(),nestedJar.getPom());
    				fatDependencies.add(dep);
    			}            		
            	}
                
                return FileVisitResult.CONTINUE;
            }
        });
		
        return fatDependencies;		
	}
	

	
	/**
	 * Creates a fresh directory under the system temp directory and a second one inside it, both
	 * prefixed with the jar's file name. Every entry ending in .jar is copied there and scanned,
	 * then the whole outer tree is deleted. Any exception is only printed, which leaves the
	 * fat-jar fields unchanged by this step.
	 */
	public void isFatJarContainsJar(Path path){
		try {			
			Path tempFolder = Files.createTempDirectory(getTempdir(path), path.getFileName().toString());		
			jar_handle.stream().filter(x -> x.getName().endsWith(".jar")).forEach(entry ->  copyJars(entry,tempFolder));			
			List<String> fatDependencies=isFatJar(tempFolder);            
			try (Stream<Path> extracted = Files.walk(tempFolder.getParent())) {
				// Reverse path order puts children before their directories, so each directory is
				// already empty when deleted. Walking the parent also removes the directory
				// created by getTempdir.
				extracted.sorted(Collections.reverseOrder()).forEach(x -> x.toFile().delete());
			}
            // If at least one nested jar was seen, its coordinates replace any existing dependency
            // list, or become a new POM when none was read.
            if(flag){
            	isFatJar=true;
            	haspom=true;
            	parentJar=this.getFile_handle().getPath();
				if(pom!=null){
					pom.setDependencies(fatDependencies);
				}else{
					pom = new POM(fatDependencies);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}		
		
	}
	

	/**
	 * Called for the second and later pom.xml entries: it marks the jar as fat, parses the entry
	 * and appends its coordinates to the main POM's list. A parse failure or a null main POM adds
	 * nothing, but the jar is still marked fat.
	 */
	public void isFatJarContainsDep(JarEntry entry){
		POM pomFat=null;
		LOG.debug("More than one pom.xml is there . So considering as fatJar");
		isFatJar=true;				
		parentJar= jar_handle.getName();
		try (InputStream pomInputStream = jar_handle.getInputStream(entry)) {
			MavenXpp3Reader reader = new MavenXpp3Reader();
			pomFat= new POM(reader.read(pomInputStream));
		} catch (IOException e) {
			LOG.error("Unable to read POM file for " + jar_handle.getName());
			LOG.debug(String.format("Unable to read POM file %s for %s",jar_handle.getName(),jar_handle.getName()), e);
			
		} catch (XmlPullParserException e) {
			LOG.error("Unable to read POM file for " + jar_handle.getName());
			LOG.debug(String.format("Unable to read POM file %s for %s",jar_handle.getName(),jar_handle.getName()), e);
		}
		if(pomFat!=null){			
				String dep=settingDepValues(pomFat.getGroup(),pomFat.getArtifact(),pomFat.getVersion(),pomFat);		
			LOG.debug("pomFat is not null"+dep);
			if(pom!=null){
				LOG.debug("pom not null"+pom.getDependencies().size());
				pom.getDependencies().add(dep);
			}
		}
		
	}

	/**
	 * Builds group:artifact:version, falling back to the parent section for each null part. For
	 * example, a POM with no groupId, parent group org.x, artifact lib and version 1.0 gives
	 * org.x:lib:1.0.
	 */
	private String settingDepValues(String group, String artifact, String version, POM pomFat) {
		if(group ==null){ 
			group=pomFat.getParentGroup();
		}
		if(artifact ==null){ artifact=pomFat.getParentArtifact();}
		if(version ==null){ version=pomFat.getParentVersion();}
		return group+":"+artifact+":"+version;
	}	
	
	/**
	 * Uses java.io.tmpdir, or /tmp when that property is unset, and creates a directory with a
	 * unique suffix after the file-name prefix.
	 */
	public Path getTempdir(Path fileName) throws Exception{
		 String tempdir = System.getProperty("java.io.tmpdir");
			if (tempdir == null)
				tempdir = "/tmp";

		return Files.createTempDirectory(Paths.get(tempdir), fileName.getFileName().toString());
		
	}
	
	/**
	 * Writes one entry under its full entry path, so lib/a.jar lands at tempFolder/lib/a.jar,
	 * creating parent directories first. An existing file is overwritten. Errors are logged and
	 * only that entry is skipped, so the stream in isFatJarContainsJar goes on copying the rest.
	 */
	void copyJars(JarEntry entry, Path tempFolder ){		
		try (InputStream input = jar_handle.getInputStream(entry)) {
            File file = new File(tempFolder + File.separator + entry.getName());
            // refuse entries whose names would escape the extraction folder
            if (!file.toPath().normalize().startsWith(tempFolder.normalize())) {
                LOG.error("Unable to copy the provided jar file " + entry.getName());
                return;
            }
            String parentName = file.getParent();
            if (parentName != null) {
                File dir = new File(parentName);
                dir.mkdirs();
            }
            LOG.debug("Extracting file " + entry + " to " + file);
            Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOG.error("Unable to copy the provided jar file " + entry.getName());        
        }
	}
	
	
}
