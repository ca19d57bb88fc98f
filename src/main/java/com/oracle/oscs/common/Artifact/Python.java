/*
 * Extracts a licensor, software name, version and a classification from a Python source file, a
 * setup.py or a jython.jar, and holds them together with the file's SHA-1 and SHA-256 checksums.
 * getPythonDetails is the entry point: it picks a strategy from the path, using keyword lines from
 * readSetupPythonFiles, the jar manifest via getManifestDetails, version-like folder names in the
 * path, or comment lines from readPythonFile, and then normalises what it found. It writes results
 * into the Python object passed as t and returns it, while lineMatch is reset on the receiver.
 * Equality and hashing cover the nine non-transient fields.
 */
package com.oracle.oscs.common.Artifact;

import com.oracle.oscs.client.Scanner.FileAnalyzer;
import com.oracle.oscs.client.utils.ChecksumUtil;
import com.oracle.oscs.common.Artifact.wrapper.MANIFEST;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Python extends Artifact
{
    private static final Logger logger = LoggerFactory.getLogger(FileAnalyzer.class);
    private String       licensor;
    private String       software;
    private String       version;
    /**
     * Source lines or paths that supplied a detected value, kept as evidence of the match.
     */
    private List<String> lineMatch;
    /**
     * Ends up as "ORACLE", "NOCOPYRIGHT" or "THIRDPARTY" once getPythonDetails finishes without an
     * exception; stays null until then.
     */
    private String       pythonType;
    private String warFile     = null;
    private String earFile     = null;
    private String sha1checksum;
    private String sha256checksum;
    
    /**
     * Transient, like manifest below, so both are left out of equals and hashCode; they are only
     * set by getManifestDetails.
     */
    private transient  JarFile  jar_handle;
    private transient  Manifest manifest;
    
    /**
     * Checksums are computed from the inherited file_handle; if either computation throws, the
     * error is logged and the checksum fields that were not yet set stay null, so the object is
     * still usable.
     */
    public Python(String path) {
    	super(path);
    	try
        {		
    		sha1checksum   = ChecksumUtil.getsha1(file_handle);
            sha256checksum = ChecksumUtil.getsha256(file_handle);
		}
        catch (Exception e)
        {
			logger.error("Error while fetching Python checksum : "+path);
		}
	}  
    
    /**
     * Fills t's licensor, software, version and pythonType and returns t; any exception is logged
     * and t is returned with whatever had been set before the failure. Branch order matters:
     * setup.py and jython.jar are tested first, then .py paths with a version-like folder, then
     * any other .py file.
     */
    public Python getPythonDetails(Path file , Python t)
    {
    	try
    	{
    	logger.info("Getting python details: "+file.toString());
		// Replaced on the receiver on every call; the setup.py and folder branches append to this
		// list, while the plain .py branch appends to t.lineMatch, which is the same list only
		// when t is the receiver.
		lineMatch   = new ArrayList<>();
		// Path.endsWith compares whole path elements, so only a final element named exactly
		// setup.py or jython.jar takes this branch, unlike the string suffix checks used further
		// down.
		if(file.endsWith("setup.py") || file.endsWith("jython.jar")){
			if(file.endsWith("setup.py")){
			List<String> listComments = readSetupPythonFiles(file);
			// Handles keyword-argument style lines; spaces around '=' are removed first so
			// "version = '1.2'," and "version='1.2'," both split on "version=". The line is
			// lower-cased before splitting, so stored values are lower case, and only the first
			// key found per line is used, in the order author, name, version.
			for (String line : listComments)
        	{
				logger.debug("Line: "+line);
		        if(line.contains("="))
		        {
		        	line = line.replace(" =", "=").replace("= ", "=");
		        	if(line.toLowerCase().contains("author="))
		        	{
		        		String[] splitLine =line.toLowerCase().split("author=");
		        		if(splitLine.length>1) {
		        		// Quotes and commas are stripped from the value: "author='Example Org',"
		        		// gives "example org".
		        		t.licensor = splitLine[1].replace("\"", "").replace("'", "").replace(",", "").trim();
		        		}

		        	}
		        	else if(line.toLowerCase().contains("name="))
		        	{
		        		String[] splitLine =line.toLowerCase().split("name=");
		        		if(splitLine.length>1) {
		        		t.software = splitLine[1].replace("\"", "").replace("'", "").replace(",", "").trim();
		        		}
		        	}
		        	else if(line.toLowerCase().contains("version="))
		        	{
		        		String[] splitLine =line.toLowerCase().split("version=");
		        		if(splitLine.length>1) {
		        		t.version = splitLine[1].replace("\"", "").replace("'", "").replace(",", "").trim();
		        			// A version with no digit, such as a variable reference, is replaced
		        			// from the folder name: each "-"-separated piece starting with a digit
		        			// overwrites the version, so the last such piece wins; a folder
		        			// "pkg-2.31.0" gives "2.31.0".
		        			if(!t.version.matches(".*\\d+.*")) {
		        				String splitListForVersion[] =t.getFolder().split("-");
		        				for(String versions : splitListForVersion) {
		        					if(Character.isDigit(versions.charAt(0))) {
		        						t.version = versions.replaceAll("[^0-9.]+", "").trim();
		        					}
		        				}
		        			}
		        		}
		        	}
		        }
		        else if(line.contains(":"))
		        {
		        	  // Dictionary style entries: "'version': '2.0'," becomes "'version':'2.0',"
		        	  // and then "2.0"; keys must be single-quoted to match.
		        	  line = line.replace(" :", ":").replace(": ", ":");
		        		logger.info("After replace:"+line);
		        		if(line.toLowerCase().contains("'author':"))
			        	{
			        		String[] splitLine =line.toLowerCase().split("'author':");
			        		if(splitLine.length>1) {
			        		t.licensor = splitLine[1].replace("\"", "").replace("'", "").replace(",", "").trim();
			        		}

			        	}
			        	else if(line.toLowerCase().contains("'name':"))
			        	{
			        		String[] splitLine =line.toLowerCase().split("'name':");
			        		if(splitLine.length>1) {
			        		t.software = splitLine[1].replace("\"", "").replace("'", "").replace(",", "").trim();
			        		}
			        	}
			        	else if(line.toLowerCase().contains("'version':"))
			        	{
			        		String[] splitLine =line.toLowerCase().split("'version':");
			        		if(splitLine.length>1) {
			        		t.version = splitLine[1].replace("\"", "").replace("'", "").replace(",", "").trim();
			        			if(!t.version.matches(".*\\d+.*")) {
			        				String splitListForVersion[] =t.getFolder().split("-");
			        				for(String versions : splitListForVersion) {
			        					if(Character.isDigit(versions.charAt(0))) {
			        						t.version = versions.replaceAll("[^0-9.]+", "").trim();
			        					}
			        				}
			        			}
			        		}
			        	}
		        }
		        lineMatch.add(line);
		        // A mention of oracle anywhere in a collected line marks the package ORACLE, which
		        // the final classification step leaves unchanged.
		        if(line.toLowerCase().contains("oracle"))
				{
					logger.info("In oracle");				
					t.pythonType="ORACLE";
				}
        	}	
			}
			else {
				logger.info("Jython.jar");
				 getManifestDetails(file, t);
			}
		}
		else if(file.toString().matches(".*\\d+\\..*") && file.toString().endsWith(".py" ) && skipFewHardcodedPackages(file.toString()) == false)
		{
			logger.debug("Path name contains digits ...");
			String folders[] = null;
			// Splits the path on "/" or, failing that, on single backslashes; both backslash
			// branches end up splitting on one backslash character.
			if(file!=null && file.toString().contains("/"))
			{
				 folders=file.toString().split("/");
			}
			else if(file!=null && file.toString().contains("\\\\"))
			{
				 folders=file.toString().split("\\\\");
			}
			else if(file!=null && file.toString().contains("\\"))
			{
				 folders=file.toString().split(StringEscapeUtils.escapeJava("\\"));
			}
			
		
			if(folders!=null){
				for (int i =0; i<=folders.length-1;i++){
				String folderName = folders[i].trim();
				logger.debug("folderName:"+folderName);
				// The first folder holding digit-then-dot decides the result: "six_1.16.0" splits
				// on "_" into software "six" and version "1.16.0"; a folder made only of digits
				// and dots, such as "lib/foo/2.7/bar.py", takes the previous folder "foo" as
				// software. The licensor copies the software name in both cases.
				if(folderName.matches(".*\\d+\\..*") ){
					if(folderName.contains("_")){
						logger.debug("Contains _");
						String [] folderNameArray = folderName.split("_") ;
						if(folderNameArray.length >= 2){
							t.version = folderNameArray[1].trim();
							t.software = folderNameArray[0].trim();
							t.licensor = t.software;
							logger.info("Version : "+t.version+ " Software :"+t.software);
							lineMatch.add(file.toString());
							break;
						}
						else{
						logger.info("Version : "+t.version+ " Software :"+t.software);
						}
					}
					else if(folderName.matches("[0-9.]+") && i > 0){
						logger.debug("Contains numbers only");
						t.version = folderName;
						t.software = folders[i-1].trim();
						t.licensor = t.software;
						logger.info("Version : "+t.version+ " Software :"+t.software);
						lineMatch.add(file.toString());
						break;
					}
				}
			}
			}			
		}
        else  if(file.toString().endsWith(".py"))
    	{	
        // Only collected comment lines are examined; see readPythonFile for which lines count.
        List<String> listComments =readPythonFile(file); 

	        logger.info("listComments Size: "+listComments.size());
	        for (String line : listComments)
        	{
	        	logger.info("line :::::::"+line);
	        	String matchedLine = line;
	        	// Comment markers are removed before matching, but matchedLine keeps the raw text
	        	// for lineMatch.
	        	line=line.replace("#", "").replace("\"\"\"", "").replace("'''","").trim();
	        if(line.contains("Copyright"))
	        	{
	        		logger.info("In Copyright :: "+ line);
	        		String lineTmp = "";
	        		
        		if(line.split("Copyright").length > 0){
        			lineTmp = line.split("Copyright")[0];
        		}
	        		logger.info("lineTmp :: "+ lineTmp);
	        		if(lineTmp.contains("@license")){
	        			logger.info("in @license");
        			lineTmp = lineTmp.trim();
        			if(lineTmp.split(" ").length > 1){
        				t.version=lineTmp.split(" ")[1];
        			}
        			t.software=lineTmp.replace("@license", "").replace(t.version, "").trim();
        			logger.info("Software : "+t.version+ " Version : "+t.version);
	        		}				        			
        		else if(lineTmp.contains("https:")){
        			logger.info("in https");
        			lineTmp = lineTmp.trim();
        			if(lineTmp.split(" ").length > 1){
        				t.version=lineTmp.split(" ")[1];
        			}
        			String software[] =lineTmp.replace("https:", "").split("\\.");
        			if(software.length>0) {
        			t.software=software[0];
        			}
        			logger.info("Software : "+t.version+ " Version : "+t.version);
        		}
	        		else if(Pattern.matches(".*[0-9]+.*", lineTmp))
	        		{
	        			logger.info("in 0-9");
	        			// The pattern needs at least two characters, so a single digit is not
	        			// taken as a version; for "foo 3.4.1 " the version is "3.4.1" and the
	        			// software is the text before the first run of digits or dots, "foo".
	        			Pattern p = Pattern.compile("[0-9]+[.0-9]+");
	        			Matcher m = p.matcher(lineTmp);
	        			List<String> allMatches = new ArrayList<>();
	        			while (m.find()) 
	        			{
	        			    allMatches.add(m.group());
	        			    logger.info(m.group());
	        			}
	        			if(allMatches.size()>0) {
	        			t.version = allMatches.get(0);
	        			}
	        			Pattern pattern = Pattern.compile("[0-9.]+");
	        			if(pattern.split(lineTmp).length > 0){
	        				String software=pattern.split(lineTmp)[0];
	        				t.software = software.replace("@license", "").trim();
	        				logger.info("Software : "+t.version+ " Version : "+t.version);
	        			}
	        			
	        		}
	        		if(line.split("Copyright").length > 1){
	        			line = line.split("Copyright")[1];
	        		}
	        		logger.info("line Copyright of 1 is:"+ line);
	        		// The character class removes every digit, brace, comma and hyphen, not only
	        		// four-digit years: " (c) 2010-2015, Example Org" becomes " (c)  Example Org".
	        		line=line.replaceAll("[\\d{4},-]*", "");
	        		line = line.trim();
	        		logger.info("line:"+ line);
	        		line = line.replace("@author", "");
	        		if(line.toLowerCase().contains("oracle"))
	        		{
	        			logger.info("In oracle");
	        			t.pythonType="ORACLE";
	        		}
	        		else if(!line.contains("AUTHORS.txt"))
	        		{
	        			logger.info("In AUTHORS.txt");
	        			 line = line.replace("(c)", "").replace("(C)", "");
	        			Pattern pattern = Pattern.compile("\\(");
	        			if(pattern.split(line).length > 0){
	        				String licensor = pattern.split(line)[0];
	        				if(licensor.split(";").length > 0)
	        				{
	        					t.licensor = licensor.split(";")[0];
	        					logger.info("licensor:"+ licensor);
	        				}
	        			}			        	
	        		}	        		 
	        		// "by" is matched anywhere, including inside words, and the text after its
	        		// first occurrence replaces the licensor.
	        		if(line.contains("by"))
	        		{
	        			Pattern pattern = Pattern.compile("by");
	        			if(pattern.split(line).length >1){
	        				String licensor = pattern.split(line)[1];
	        				t.licensor = licensor;
	        			}			        			
	        		}
	        		t.lineMatch.add(matchedLine);	        		
	        	}
	        	else if (line.toLowerCase().contains(" (c)") && t.licensor == "UNKNOWN")
	        	{
	        		
	        		line=line.replaceAll("[\\d{4},-]*", "");
	        		logger.info("line"+ line);
	        		line = line.replace("all rights reserved", "");
	        		line = line.replace("@author", "");
	        		if(line.split(" \\(c\\)").length > 1){
	        			line = line.split(" \\(c\\)")[1];
	        		}
	        		String licensor=line;
	        		logger.info("licensor:"+ licensor);
	        		if(licensor.contains("<")){
	        			if(licensor.split(" ").length > 0){
	        				t.licensor = licensor.split("<")[0];
	        			}
	        		}
	        		else{
	        			// Without "<", the first two space-separated words are joined with no
	        			// space; since the text usually begins with a space, " Example Org" yields
	        			// "" + "Example", i.e. "Example".
	        			if(licensor.split(" ").length > 0){
	        				if(licensor.split(" ").length > 1){
		        				t.licensor = licensor.split(" ")[0] + licensor.split(" ")[1];
		        			}
		        			else{
		        				t.licensor = licensor.split(" ")[0];
		        			}
	        			}	        			
	        		}
	        		if(line.toLowerCase().contains("by")){
	        			if(line.split("by").length > 1){
	        				licensor = line.split("by")[1];	
	        			}
	        			t.licensor = licensor;
	        			logger.info("licensor:"+ t.licensor);
	        		}
	        		t.lineMatch.add(matchedLine);
	        	}
	        	else if(Pattern.matches(".*v[0-9]+.*", line))
	        	{
	        		logger.info("Inside v[0-9]+");
	        		if(t.software == "UNKNOWN"){
	        		 if(line.split("v[0-9.]+").length > 0){
	        			 String software = line.split("v[0-9.]+")[0];
        				 t.software=software.replaceAll("[^A-Za-z0-9 .]+", "");
        				 t.software = t.software.trim();
        				 logger.info("Software : "+t.software);
	        		 }		        		
	        		} 
	        		if(t.version == "UNKNOWN"){	
	        			Pattern p = Pattern.compile("v[0-9.]+");
	        			Matcher m = p.matcher(line);
	        			List<String> allMatches = new ArrayList<>();
	        			while (m.find()) 
	        			{
	        			    allMatches.add(m.group());
	        			}
	        			if(allMatches.size()>0) {
	        			t.version=allMatches.get(0).replace("v", "");
	        			}
	        			logger.info("version : "+ t.version);
	        		}		        		
	        		t.lineMatch.add(matchedLine);	        		
	        	}	        	
	        	// Stops reading further comment lines once both licensor and software are no
	        	// longer "UNKNOWN"; the version may still be unset at that point.
	        	if(t.licensor != "UNKNOWN" && t.software != "UNKNOWN")
	        	{
	        		break;
	        	}
        	}
    		if(t.licensor != "UNKNOWN"){
    			if(t.licensor.contains("http:")){
    				if(t.licensor.split("http:").length > 0){
    					t.licensor = t.licensor.split("http:")[0];
    				}
    			}
    			else if(t.licensor.contains("https:")){
    				if(t.licensor.split("https:").length > 0){
    					t.licensor = t.licensor.split("https:")[0];
    				}
    			}
    			if(t.licensor.contains("<")){
    				if(t.licensor.split("<").length > 0){
        				t.licensor = t.licensor.split("<")[0];
        			}
    			}
    			t.licensor = t.licensor.replace(',',' ').replace(".", " ").trim();  
    			t.licensor = t.licensor.trim();
    			
    		}

    		if(t.licensor != "UNKNOWN" && t.version == "UNKNOWN"){
    			List<String> allMatches = new ArrayList<>();
        		// The unescaped "." before "py" matches any character; "foo-1.2.py" yields the
        		// match "-1.2.py", version "1.2" and, if software is unknown, software "foo".
        		if(Pattern.matches(".*-[0-9.]+.py", t.getName()))
        		{
        			Pattern p = Pattern.compile("-[0-9.]+.py");
		            Matcher m = p.matcher(t.getName());		            
		            while (m.find()) 
		            {
		                allMatches.add(m.group());
		            }
		            if(allMatches.size()>0) {
		            t.version = allMatches.get(0).replace("-", "").replace(".py", "");
		            }	        			
        		}
        		if(t.software == "UNKNOWN"){
        			if(allMatches.size()>0) {
        			t.setSoftware(t.getName().replace(allMatches.get(0), ""));
        			}
        		}
        		else if(Pattern.matches(".*-v[0-9.]+.py", t.getName()))
        		{
        			Pattern p = Pattern.compile("-v[0-9.]+.py");
		            Matcher m = p.matcher(t.getName());
		 
		            
		            while (m.find()) 
		            {
		                allMatches.add(m.group());
		            }
		            if(allMatches.size()>0) {
		            t.version = allMatches.get(0).replace("-v", "").replace(".py", "");
		            }	        			
        		}
        		if(t.software == "UNKNOWN"){
        			if(allMatches.size()>0) {
        				t.software = t.getName().replace(allMatches.get(0), ""); 
        			}
        		}        		
        	}
    		if(t.licensor != "UNKNOWN" && t.version!="UNKNOWN" && t.software =="UNKNOWN"){
    			// Falls back to the file name without ".py" and anything from ".min" on:
    			// "foo.min.py" gives "foo".
    			t.software = t.getName().replace(".py", "").replaceAll("\\.min.*", "").trim();
    		}
    		if(t.software != "UNKNOWN"){
    			t.software = t.software.replaceAll("[^A-Za-z0-9 .]+", "");
    			t.software = t.software.trim();
    		}
    		if(t.version != "UNKNOWN"){
    			t.version = t.version.trim();
    		}
    		if(t.licensor == "UNKNOWN" && t.software!="UNKNOWN"){
    			t.licensor=t.software;
    		}
    	} 		
    	// A type already set to ORACLE is kept; otherwise finding neither licensor nor software
    	// means NOCOPYRIGHT and anything else means THIRDPARTY.
    	if(t.pythonType==null )
    	{
    		if(t.licensor == "UNKNOWN" && t.software =="UNKNOWN")
    		{
    			t.pythonType="NOCOPYRIGHT";
    		}
    		else{
    			t.pythonType="THIRDPARTY";
    		}
    	}
		}
    	catch(Exception e)
    	{
    		logger.error("Error while reading the Python File :"+file.toString());
    		e.printStackTrace();
    	}
    	return t;
    }
    
    /**
     * Keeps every raw line containing "author", "version" or "name" (case-sensitive) for the
     * keyword parsing in getPythonDetails; on a read error the lines gathered so far are returned.
     */
    private List<String> readSetupPythonFiles(Path file)
	{
		logger.info("Reading setup python file");
		List<String> listComments = new ArrayList<>();
		try{

            FileReader fileReader = new FileReader(file.toString());
            BufferedReader bufferedReader = new BufferedReader(fileReader);
        String line;
        while((line = bufferedReader.readLine()) != null) {
        	if(line.contains("author"))
        	{
        		listComments.add(line);
        	}
        	else if(line.contains("version"))
        	{
        		listComments.add(line);
        	}
        	else if(line.contains("name"))
        	{
        		listComments.add(line);
        	}
        }   
        fileReader.close(); 
        for(int i=0; i<listComments.size();i++)
        {
        	logger.info(listComments.get(i));
        }
		}
	catch (Exception e)
    {
    	logger.error("Error while reading the setup.py file "+file);
    	e.printStackTrace();
    }
		return listComments;
	}
    
    /**
     * Collects comment text with a small state machine: lines starting with "#" are kept and end
     * any docstring state, a line starting with triple quotes opens it, and while it is open each
     * line is kept until a line that contains triple quotes without starting with them closes it.
     */
    private List<String> readPythonFile(Path file) {
    	logger.info("Reading python file");
    	List<String> listComments	= new ArrayList<>();
		boolean comment = false;
    		      
        try {          
            FileReader fileReader =  new FileReader(file.toString());          
            BufferedReader bufferedReader = new BufferedReader(fileReader);              
            String line;
            
            while((line = bufferedReader.readLine()) != null) 
            {
            	// Only markers in the first column count; an indented "#" comment or docstring is
            	// not collected.
            	if(line.startsWith("#"))
                {
            		listComments.add(line);
 				   comment=false;
                }           		
         		else if(line.startsWith("\"\"\"") || line.startsWith("'''"))
         		{         			
         			listComments.add(line);
         			// The opening line was just added, and the check below adds it again, so it
         			// appears twice in the result.
         			comment=true;
         		}
         		else
         		{
         			if(line.contains("\"\"\"") || line.contains("'''"))
         			{ 			
         				comment=false; 
         			}
         		}
        if(comment)
        {
        	listComments.add(line);
        }
            }
              
            fileReader.close(); 
            for(int i=0; i<listComments.size();i++)
            {
            	logger.info(listComments.get(i));
            }
             
        } 
        catch(Exception e) 
        {
        	logger.error("Error while reading the python file "+file);
        	e.printStackTrace();
        }  	
		return listComments;	   
    }
    
	/**
	 * Reads the jar manifest through the MANIFEST wrapper and, when a manifest exists, sets
	 * software and licensor to "jython" and the version to the manifest's "version" value, which
	 * may be null. The jar is opened from the receiver's file_handle, not from the file argument.
	 * An IOException propagates to getPythonDetails, where it is logged.
	 */
	public void getManifestDetails(Path file , Python t) throws IOException {
    	logger.debug("In getManifestDetails");
    	new Jar(file.toString());
    	jar_handle = new JarFile(file_handle);
    	manifest   = jar_handle.getManifest();
		if(manifest != null)
        {	HashMap<String, String> jarmanifest= new MANIFEST(manifest,"version").getManifestAttributes();
        	String version= jarmanifest.get("version");
        	logger.debug("Manifest Version:"+version);
        	t.software="jython";
        	t.licensor="jython";
        	t.version=version;
        	// Sets the inherited name on the receiver, not on t.
        	name="*.py";    
        }
    }
	
    /**
     * Returns true when the path contains any listed fragment, which keeps that path out of the
     * folder-name branch of getPythonDetails.
     */
    public boolean skipFewHardcodedPackages(String file){
    	List<String> skipPackages = new ArrayList<String>(Arrays.asList("integration_suite/18.1.3.1712170555"));
    	if(skipPackages.stream().anyMatch(file::contains)){
    		return true;
    	}
    	return false;
    }
	public String getLicensor() {
		return licensor;
	}

	public String getSoftware() {
		return software;
	}

	public String getVersion() {
		return version;
	}

	public List<String> getLineMatch() {
		return lineMatch;
	}

	public String getPythonType() {
		return pythonType;
	}

	public String getWarFile() {
		return warFile;
	}

	public String getEarFile() {
		return earFile;
	}

	public String getSha1checksum() {
		return sha1checksum;
	}

	public String getSha256checksum() {
		return sha256checksum;
	}

	public JarFile getJar_handle() {
		return jar_handle;
	}

	public Manifest getManifest() {
		return manifest;
	}

	public void setLicensor(String licensor) {
		this.licensor = licensor;
	}

	public void setSoftware(String software) {
		this.software = software;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setLineMatch(List<String> lineMatch) {
		this.lineMatch = lineMatch;
	}

	public void setPythonType(String pythonType) {
		this.pythonType = pythonType;
	}

	public void setWarFile(String warFile) {
		this.warFile = warFile;
	}

	public void setEarFile(String earFile) {
		this.earFile = earFile;
	}

	public void setSha1checksum(String sha1checksum) {
		this.sha1checksum = sha1checksum;
	}

	public void setSha256checksum(String sha256checksum) {
		this.sha256checksum = sha256checksum;
	}

	public void setJar_handle(JarFile jar_handle) {
		this.jar_handle = jar_handle;
	}

	public void setManifest(Manifest manifest) {
		this.manifest = manifest;
	}

	@Override
	public String toString() {
		return "Python(licensor=" + this.getLicensor() + ", software=" + this.getSoftware() + ", version="
				+ this.getVersion() + ", lineMatch=" + this.getLineMatch() + ", pythonType=" + this.getPythonType()
				+ ", warFile=" + this.getWarFile() + ", earFile=" + this.getEarFile() + ", sha1checksum="
				+ this.getSha1checksum() + ", sha256checksum=" + this.getSha256checksum() + ", jar_handle="
				+ this.getJar_handle() + ", manifest=" + this.getManifest() + ")";
	}

	/**
	 * Compares the same nine fields that hashCode hashes; the transient jar handle and manifest
	 * are ignored, and canEqual keeps the check symmetric with subclasses.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Python))
			return false;
		final Python other = (Python) o;
		if (!other.canEqual(this))
			return false;
		final Object this$licensor = this.getLicensor();
		final Object other$licensor = other.getLicensor();
		if (this$licensor == null ? other$licensor != null : !this$licensor.equals(other$licensor))
			return false;
		final Object this$software = this.getSoftware();
		final Object other$software = other.getSoftware();
		if (this$software == null ? other$software != null : !this$software.equals(other$software))
			return false;
		final Object this$version = this.getVersion();
		final Object other$version = other.getVersion();
		if (this$version == null ? other$version != null : !this$version.equals(other$version))
			return false;
		final Object this$lineMatch = this.getLineMatch();
		final Object other$lineMatch = other.getLineMatch();
		if (this$lineMatch == null ? other$lineMatch != null : !this$lineMatch.equals(other$lineMatch))
			return false;
		final Object this$pythonType = this.getPythonType();
		final Object other$pythonType = other.getPythonType();
		if (this$pythonType == null ? other$pythonType != null : !this$pythonType.equals(other$pythonType))
			return false;
		final Object this$warFile = this.getWarFile();
		final Object other$warFile = other.getWarFile();
		if (this$warFile == null ? other$warFile != null : !this$warFile.equals(other$warFile))
			return false;
		final Object this$earFile = this.getEarFile();
		final Object other$earFile = other.getEarFile();
		if (this$earFile == null ? other$earFile != null : !this$earFile.equals(other$earFile))
			return false;
		final Object this$sha1checksum = this.getSha1checksum();
		final Object other$sha1checksum = other.getSha1checksum();
		if (this$sha1checksum == null ? other$sha1checksum != null : !this$sha1checksum.equals(other$sha1checksum))
			return false;
		final Object this$sha256checksum = this.getSha256checksum();
		final Object other$sha256checksum = other.getSha256checksum();
		if (this$sha256checksum == null ? other$sha256checksum != null
				: !this$sha256checksum.equals(other$sha256checksum))
			return false;
		return true;
	}

	@Override
	protected boolean canEqual(final Object other) {
		return other instanceof Python;
	}

	@Override
	public int hashCode() {
		// Each field folds in as result * 59 + its hash, with 43 standing for null, so objects
		// that are equal under equals get the same hash.
		final int PRIME = 59;
		int result = 1;
		final Object $licensor = this.getLicensor();
		result = result * PRIME + ($licensor == null ? 43 : $licensor.hashCode());
		final Object $software = this.getSoftware();
		result = result * PRIME + ($software == null ? 43 : $software.hashCode());
		final Object $version = this.getVersion();
		result = result * PRIME + ($version == null ? 43 : $version.hashCode());
		final Object $lineMatch = this.getLineMatch();
		result = result * PRIME + ($lineMatch == null ? 43 : $lineMatch.hashCode());
		final Object $pythonType = this.getPythonType();
		result = result * PRIME + ($pythonType == null ? 43 : $pythonType.hashCode());
		final Object $warFile = this.getWarFile();
		result = result * PRIME + ($warFile == null ? 43 : $warFile.hashCode());
		final Object $earFile = this.getEarFile();
		result = result * PRIME + ($earFile == null ? 43 : $earFile.hashCode());
		final Object $sha1checksum = this.getSha1checksum();
		result = result * PRIME + ($sha1checksum == null ? 43 : $sha1checksum.hashCode());
		final Object $sha256checksum = this.getSha256checksum();
		result = result * PRIME + ($sha256checksum == null ? 43 : $sha256checksum.hashCode());
		return result;
	}
    
}
