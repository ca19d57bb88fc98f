/*
 * Holds the result of one scan (product metadata, scan options, host details and lists of found
 * artifacts) and moves it to and from JSON files. Constructors fill the metadata from a Scan
 * request or from another ScanOutput. save first merges artifacts that readJsonFile pulls from
 * temp files, then builds an output name and writes the JSON. load reads an earlier result back,
 * and diff removes one result's artifacts from a copy of another to leave the items found only in
 * the first. Lombok supplies the accessors, equals/hashCode and a public constructor taking every
 * field.
 */
package com.oracle.oscs.common.model;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.oracle.oscs.client.Scanner.FileAnalyzer;
import com.oracle.oscs.client.Scanner.Scan;
import com.oracle.oscs.client.utils.JSONUtil;
import com.oracle.oscs.common.Artifact.Dependency;
import com.oracle.oscs.common.Artifact.Jar;
import com.oracle.oscs.common.Artifact.JavaScript;
import com.oracle.oscs.common.Artifact.NativeArtifact;
import com.oracle.oscs.common.Artifact.Python;
import com.oracle.oscs.common.Artifact.SecurityAudit.Entry.CertificateEntry;
import com.oracle.oscs.common.Artifact.SecurityAudit.Entry.KeyEntry;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static lombok.AccessLevel.PUBLIC;

@Data
@AllArgsConstructor(access = PUBLIC)
public class ScanOutput {

/**
 * Static, so it is left out of Lombok's all-args constructor and skipped by Gson when serialising.
 */
private static final transient Logger logger = LoggerFactory.getLogger(ScanOutput.class);
	
	private Date scanTime;
	private String productName;
	public String  stage;
	public String  release;
	public String  scanlocation;
	public String  scm;	
	/**
	 * The option flags default to false; certificateScan has no initialiser, so it also starts
	 * false.
	 */
	public boolean includeClassList=false;
	public boolean includeJarSign=false;
	public boolean uploadtorepo=false;
	public boolean uploadtodb=false;
	public boolean deltascan=false;	
	public boolean certificateScan;	
	/**
	 * The artifact lists stay null after the no-argument and metadata constructors; only the copy
	 * constructor guarantees they are non-null.
	 */
	private List<CertificateEntry> certificates;
	private List<Jar> jars;
	private List<KeyEntry> keys;
	private List<NativeArtifact> nativefiles;
	private List<Dependency> dependencies;
	private List<JavaScript> javascripts;
	private List<Python> pythonfiles;
       public String user;
       public String machine;
       public String clientType;
	/**
	 * Gson in load also uses this constructor, so scanTime and the host details are set first and
	 * then replaced by any values present in the file.
	 */
	public ScanOutput() {
		scanTime = new Date();
		setHostDetails();
	}
	/**
	 * Both values are set inside one try, so if the host lookup throws, user is also left unset;
	 * the object stays usable either way.
	 */
	private void setHostDetails() {
		try {
			machine = InetAddress.getLocalHost().getCanonicalHostName();
			user = System.getProperty("user.name");
		} catch (UnknownHostException e) {
			logger.error("Unable to get host details" + e.getMessage());
		}

	}
	/**
	 * scm is set to an empty string here, not left null.
	 */
	public ScanOutput(String productName,String release,String stage,String location) {
		scanTime = new Date();
		this.productName=productName;
		this.release=release;
		this.stage=stage;
		this.scanlocation = location;
		this.scm="";
		setHostDetails();
	}
	
        public String getClientType() {
            return clientType;
        }

        public void setClientType(String clientType) {
            this.clientType = clientType;
        }
	
	public ScanOutput(String productName,String release,String stage,String location, String labelOrManifest) {
		scanTime = new Date();
		this.productName=productName;
		this.release=release;
		this.stage=stage;
		this.scanlocation = location;
		this.scm=labelOrManifest;
		setHostDetails();
	}
	
	public ScanOutput(Scan scan) {
		scanTime = new Date();
		this.productName=scan.getProductName();
		this.release=scan.getRelease();
		this.stage=scan.getStage();
		this.includeClassList=scan.isIncludeClassList();
		this.includeJarSign=scan.isIncludeJarSign();
		this.uploadtorepo=scan.isUploadtorepo();
		this.uploadtodb=scan.isUploadtodb();
		this.deltascan=scan.isDeltaScan();		
		this.certificateScan=scan.isCertificateScan();
		// scanlocation is chosen in this order: an explicit file name, then a folder other than
		// ".", then "." resolved to an absolute path, then a dependency file. If all of these are
		// null, scanlocation stays null.
		if (!(null==scan.getScanfileName())){
			this.scanlocation = scan.getScanfileName();
		}
                else if( !(null == scan.getScanfolderName()) && ! scan.getScanfolderName().equals("."))
                {
                    this.scanlocation = scan.getScanfolderName();
                }
                else if ( !(null == scan.getScanfolderName()) && scan.getScanfolderName().equals(".") )
                {
                    // A folder of "." is stored as an absolute path. For example, "/work/."
                    // becomes "/work" once the trailing "/." is removed.
                    Path scanPath = Paths.get(scan.getScanfolderName());
                    String location = scanPath.toAbsolutePath().toString();
                    this.scanlocation = location.replaceAll("/\\.$","");
                }
        
		else if (!(null==scan.getScanDependencyFileName())){
			this.scanlocation = scan.getScanDependencyFileName();
		}
		this.scm=scan.getScm();
		setHostDetails();
	}
	/**
	 * Copy constructor; the artifact lists are copied, their elements are shared.
	 */
	public ScanOutput(ScanOutput scan) {
		// scanTime is the copy's creation time, not the source's. scm, certificateScan and
		// clientType are not copied.
		scanTime = new Date();
		this.productName=scan.getProductName();
		this.release=scan.getRelease();
		this.stage=scan.getStage();
		this.includeClassList=scan.isIncludeClassList();
		this.includeJarSign=scan.isIncludeJarSign();
		this.uploadtorepo=scan.isUploadtorepo();
		this.uploadtodb=scan.isUploadtodb();
		this.scanlocation=scan.getScanlocation();
		this.deltascan=scan.isDeltascan();	
		// A null list in the source becomes an empty list, so diff can call removeAll on every
		// list of the copy.
		if (scan.getJars()!=null) {
			this.setJars(new ArrayList<Jar>(scan.getJars()));
		} else {
			this.setJars(new ArrayList<Jar>());
		}
		if (scan.getKeys()!=null) {
			this.setKeys(new ArrayList<KeyEntry>(scan.getKeys()));
		} else {
			this.setKeys(new ArrayList<KeyEntry>());
		}
		if (scan.getCertificates()!=null) {
			this.setCertificates(new ArrayList<CertificateEntry>(scan.getCertificates()));
		} else {
			this.setCertificates(new ArrayList<CertificateEntry>());
		}
		if (scan.getNativefiles()!=null) {
			this.setNativefiles(new ArrayList<NativeArtifact>(scan.getNativefiles()));
		} else {
			this.setNativefiles(new ArrayList<NativeArtifact>());
		}
		if (scan.getDependencies()!=null) {
			this.setDependencies(new ArrayList<Dependency>(scan.getDependencies()));
		} else {
			this.setDependencies(new ArrayList<Dependency>());
		}
		if (scan.getJavascripts()!=null) {
			this.setJavascripts(new ArrayList<JavaScript>(scan.getJavascripts()));
		} else {
			this.setJavascripts(new ArrayList<JavaScript>());
		}
		if (scan.getPythonfiles()!=null) {
			this.setPythonfiles(new ArrayList<Python>(scan.getPythonfiles()));
		} else {
			this.setPythonfiles(new ArrayList<Python>());
		}
		// The host details describe the machine making the copy, not the one that produced the
		// source.
		setHostDetails();
	}

	
	/**
	 * A non-empty outputFile takes precedence over outputDirectory, and when both are empty the
	 * default directory is used. Any IOException during the write is logged and the JVM exits with
	 * status -1.
	 */
	public void save(String outputDirectory, String outputFile,String addedRemoved) {
		logger.debug("OUTPUT DIRECTORY : " + outputDirectory );
		logger.debug("OUTPUT FILE      : " + outputFile);
		logger.debug("ADDED/REMOVED    : " + addedRemoved);
		readJsonFile();
		String fileName = "";
		if (outputDirectory.isEmpty() && outputFile.isEmpty()){
			outputDirectory = "./oscs/output/";
		}
		if (outputFile.isEmpty() || outputFile.equalsIgnoreCase("")){
			File outdir = new File(outputDirectory);
			if (!outdir.exists()){
				logger.warn("Output Directory " +" : " + outputDirectory +" doesn't exists. Creating the directory");		
				outdir.mkdirs();
			}
			// For product "app", release "1.0" and addedRemoved "added", this gives
			// "./oscs/output//APP_1.0__added_<12-digit stamp>.json". The cleanup below turns that
			// into "./oscs/output/APP_1.0_added_<stamp>.json".
			if (!addedRemoved.equalsIgnoreCase("")){				
				fileName = outputDirectory + "/"+generateOutputFileName(addedRemoved)+".json";
				logger.debug("Inside outputdirectory code + addedRemoved not empty" + fileName);
			}
			else{
				fileName = outputDirectory + "/"+generateOutputFileName("")+".json";
				logger.debug("Inside outputdirectory code + addedRemoved empty" + fileName);
			}
			
		}
		else{			
			logger.debug("Inside outputFile code " + fileName);
			if(!addedRemoved.equalsIgnoreCase("")){				
				// Every ".json" in the name is removed, not only a trailing one; the extension is
				// added back when the name is rebuilt.
				outputFile = outputFile.replaceAll("\\.json", "");
				// Insert the delta marker before a 12-digit timestamp, if present
				Pattern p = Pattern.compile("(.*)(\\d{12})(.*)");
				// Group 1 is greedy, so the last 12-digit run is the one matched. For example,
				// "report_<12 digits>.json" with "removed" becomes "report__removed_<digits>.json"
				// and then "report_removed_<digits>.json" after cleanup. A name without such
				// digits becomes "report_removed.json".
				Matcher m = p.matcher(outputFile);
				if(m.matches())
				{
					fileName = m.group(1)+ "_" +addedRemoved+"_"+m.group(2)+m.group(3)+".json";
				}
				else
				{
					fileName = outputFile +"_" +addedRemoved+".json";
				}
			}
			else{
				fileName = outputFile.replaceAll("\\.json", "") + ".json";
			}					
		}
		
		// These cleanups run in order on every name: they collapse the double underscores that
		// generateOutputFileName produces, the double slash from joining a directory that ends in
		// "/", and a doubled extension.
		fileName = fileName.replaceAll("__", "_");
		fileName = fileName.replaceAll("//", "/");
		fileName = fileName.replaceAll("\\.json\\.json", ".json");
		logger.info("Delta: " + addedRemoved + "  |  Filename : " + fileName);
		try {
			// CREATE together with TRUNCATE_EXISTING overwrites any existing file instead of
			// appending to it.
			OpenOption[] writeOptions = {StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE};
	        Files.write( Paths.get (fileName), JSONUtil.toJSON(this).getBytes(), writeOptions);
	    } catch (IOException e) {
	    	logger.error("Unable to save file " + fileName + " due to error message " + e.getMessage());	        
	    	System.exit(-1);
	    }
	}

	/**
	 * Writes the JSON to the given path unchanged, without merging temp files or adjusting the
	 * name. Unlike save, a write failure is only logged and execution continues.
	 */
	public void saveAs(String outputFileName) {
		String fileName = outputFileName != null ? outputFileName : "";
		logger.info(" Filename : " + fileName);
		try {
			OpenOption[] writeOptions = {StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE};
	        Files.write( Paths.get (fileName), JSONUtil.toJSON(this).getBytes(), writeOptions);
	    } catch (IOException e) {
	    	logger.error("Unable to save file " + fileName + " due to error message " + e.getMessage());
	    	logger.debug("Exception thrown => ", e);
	    }
	}
	
	static public ScanOutput load(String fileName) {
		logger.info("Loading Previous Full JSON for computing Delta from file:  " + fileName);
		// Field names are read in lower_case_with_underscores form, so scanTime is filled from a
		// "scan_time" key. Lists missing from the file stay null.
		Gson gson = new GsonBuilder()
				   .disableHtmlEscaping()
				   .setFieldNamingPolicy (FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				   .serializeNulls ()
				   .setPrettyPrinting()
				   .create(); 

		ScanOutput scanOutput = null;
		try (FileReader fReader = new FileReader (fileName))
		{
			// Any failure, from a missing file to malformed JSON, makes the method return null, so
			// callers must check the result before using it.
			scanOutput = gson.fromJson(fReader, ScanOutput.class);
	    } catch (Exception illex) {
	    	logger.error("Delta file " + fileName + " not found or unable to parse delta file" + illex.getMessage());	        
	    	scanOutput = null;
	    }
		return scanOutput;
	}

	/**
	 * Returns a copy of A whose lists keep only the items not contained in B's matching list;
	 * containment is decided by the element types' equals. A itself is unchanged because the copy
	 * constructor builds new lists. A null list in B skips that category and keeps all of A's
	 * items there.
	 */
	static public ScanOutput diff(ScanOutput A, ScanOutput B) {
		logger.debug("Comparing ScanOutputs");
		ScanOutput delta = new ScanOutput(A);
		if (delta.getJars() !=null && B.getJars() !=null) {
			delta.getJars().removeAll(B.getJars());
		}
		if (delta.getKeys() !=null && B.getKeys()!=null ) {
			delta.getKeys().removeAll(B.getKeys());
		}
		if (delta.getCertificates()!=null && B.getCertificates()!=null) {
			delta.getCertificates().removeAll(B.getCertificates());
		}
		if (delta.getNativefiles()!=null && B.getNativefiles()!=null) {
			delta.getNativefiles().removeAll(B.getNativefiles());
		}
		if (delta.getDependencies()!=null && B.getDependencies()!=null) {
			delta.getDependencies().removeAll(B.getDependencies());
		}
		if (delta.getJavascripts()!=null && B.getJavascripts() !=null) {
			delta.getJavascripts().removeAll(B.getJavascripts());
		}	
		if (delta.getPythonfiles()!=null && B.getPythonfiles()!=null) {
			delta.getPythonfiles().removeAll(B.getPythonfiles());
		}
		return delta;
	}

	/**
	 * Builds "PRODUCT_release_", adds "_marker_" for a delta, then appends scanTime formatted as
	 * yyyyMMddHHmm. save collapses the resulting double underscores later.
	 */
	private String generateOutputFileName(String addedRemoved) {
		StringBuffer outputFileName = new StringBuffer(productName.toUpperCase());
		outputFileName.append("_"+release+"_");
		if (addedRemoved != null && !"".equalsIgnoreCase(addedRemoved)){
			outputFileName.append("_"+addedRemoved+"_");
		}
		
		String timestamp = new SimpleDateFormat("yyyyMMddHHmm").format(scanTime);
		outputFileName.append(timestamp);
		return outputFileName.toString();
	}

	/**
	 * Merges artifacts written to temp files, named with FileAnalyzer.getTimeStamp(), into jars,
	 * nativefiles and certificates; these lists must already be non-null. Each file is deleted
	 * after it is merged, so calling this again does not add the same items twice. An IOException
	 * is only logged, and any files not yet read stay in place.
	 */
	public void readJsonFile(){
		try {
			
			//Reading JarList from Temp File
			Gson gson = new Gson();
			String jarPath ="./oscs/tempFiles/JarFile_"+FileAnalyzer.getTimeStamp()+".txt";
			File jarFile = new File(jarPath);
			if(jarFile.exists()) {
				String jarContent = new String(Files.readAllBytes(Paths.get(jarPath)));
				// Repeated appends leave content such as "[a][b]", which the next line turns into
				// "[a,b]" so that it parses as one list.
				Type collectionType = new TypeToken<ArrayList<Jar>>(){}.getType();
				// The temp file holds several appended JSON arrays; merge them into one
				List<Jar> jarsNew = gson.fromJson(jarContent.replaceAll("]\\[", ","), collectionType);
				jars.addAll(jarsNew);

				Files.delete(Paths.get(jarPath));
			}
			
			//Reading NativeList from Temp File
			String nativePath ="./oscs/tempFiles/NativeFile_"+FileAnalyzer.getTimeStamp()+".txt";
			File nativeFile = new File(nativePath);
			if(nativeFile.exists()) {
				String nativeContent = new String(Files.readAllBytes(Paths.get(nativePath)));
				Type collectionTypeNative = new TypeToken<ArrayList<NativeArtifact>>(){}.getType();
				// Uses the same array-joining step as for jars before parsing the native entries.
				List<NativeArtifact> nativeNew = gson.fromJson(nativeContent.replaceAll("]\\[", ","),collectionTypeNative);
				nativefiles.addAll(nativeNew);

				Files.delete(Paths.get(nativePath));
			}
			
			//Reading certifList from Temp File
			String certPath ="./oscs/tempFiles/CertFile_"+FileAnalyzer.getTimeStamp()+".txt";
			File certFile = new File(certPath);
			if(certFile.exists()) {
				String certContent = new String(Files.readAllBytes(Paths.get(certPath)));
				Type collectionTypeCert = new TypeToken<ArrayList<CertificateEntry>>(){}.getType();
				// The certificate temp file is joined, parsed and merged the same way, then
				// deleted.
				List<CertificateEntry> certNew = gson.fromJson(certContent.replaceAll("]\\[", ","), collectionTypeCert);
				certificates.addAll(certNew);
				Files.delete(Paths.get(certPath));
			}
		  
	    } catch (IOException e) {
	    	logger.error("Unable to read file  due to error message " + e.getMessage());
	    }
		
	}

}
