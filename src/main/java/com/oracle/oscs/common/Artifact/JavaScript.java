package com.oracle.oscs.common.Artifact;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.oracle.oscs.client.Scanner.FileAnalyzer;
import com.oracle.oscs.client.utils.ChecksumUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class JavaScript extends Artifact {

	/**
	 * Messages are logged under the FileAnalyzer logger name, not this class's name.
	 */
	private static final Logger logger = LoggerFactory.getLogger(FileAnalyzer.class);

	private String licensor;
	private String software;
	private String version;
	/**
	 * Raw comment lines, before marker stripping, that matched a licensor, software or version
	 * rule.
	 */
	private List<String> lineMatch;
	/**
	 * Classification ORACLE, THIRDPARTY or NOCOPYRIGHT; null until a detail method sets it.
	 */
	private String jsType;
	private String warFile = null;	
	private String earFile = null;	
	private String sha1checksum;
	private String sha256checksum;

	public JavaScript(String path) {
		super(path);
		try {
			// A failure is only logged, so sha1 can be set while sha256 stays null.
			this.sha1checksum = ChecksumUtil.getsha1(file_handle);
			this.sha256checksum = ChecksumUtil.getsha256(file_handle);
		} catch (Exception e) {
			logger.error("Error while fetching JS checksum : " + path);
		}
	}
	
	/**
	 * Writes into t, which need not be this object. Any exception is logged, and t is returned
	 * with whatever was set before it.
	 */
	public JavaScript getJsDetails(Path file, JavaScript t ) {
		try {
			logger.info("Getting Js details");
			List<String> listComments = readJsFile(file);
			logger.info("listComments Size: "+listComments.size());
			lineMatch = new ArrayList<String>();
			//Loop for each line
			for(String line : listComments) {
				logger.info("line :::::::"+line);
				String matchedLine= line;
				line = line.replace("//", "").replace("*","").replace("/*","").trim();
				// Licensor search
				if (line.contains("Copyright")) {
					logger.info("In Copyright :: "+line);
					// split by Copyright
					String lineTmp = "";
					if(line.split("Copyright").length > 0)
						lineTmp = line.split("Copyright") [0];
					logger.info("lineTmp :: "+lineTmp);
					if (lineTmp.contains("@license")) {
						logger.info("in @license");
						lineTmp = lineTmp.trim();
						// The second space-separated token becomes the version: '@license Foo 1.2'
						// gives version '1.2' and software 'Foo'.
						if(lineTmp.split(" ").length > 1)
							t.version = lineTmp.split(" ")[1];
						t.software = lineTmp.replace("@license","").replace(t.version,"").trim();
						logger.info("Software : "+t.version+" Version : "+t.version);
					} else if(lineTmp.contains("https:")) {
						logger.info("in https");
						lineTmp = lineTmp.trim();
						if(lineTmp.split(" ").length > 1)
							t.version = lineTmp.split(" ")[1];
						String[] software = lineTmp.replace("https:","").split("\\.");
						if(software.length > 0)
							t.software = software[0];
						logger.info("Software : "+t.version+" Version : "+t.version);
						
					} else if(Pattern.matches(".*[0-9]+.*", lineTmp)) {
						logger.info("in 0-9");
						// The version is the first digit run followed by at least one digit or
						// dot, so 'Foo 1.10.2 ' gives '1.10.2', while a lone digit gives no
						// version. The software is the text before the first digit/dot run, 'Foo'.
						Pattern p = Pattern.compile("[0-9]+[.0-9]+");
						Matcher m = p.matcher(lineTmp);
						List<String> allMatches = new ArrayList<String>();
						while (m.find()) {
							allMatches.add(m.group());
							logger.info(m.group());
						}
						
						if(allMatches.size() > 0) 
							t.version = allMatches.get(0);
						
						Pattern pattern = Pattern.compile("[0-9.]+");
						if(pattern.split(lineTmp).length > 0) {
							String software = pattern.split(lineTmp)[0];
							t.software = software.replace("@license","").trim();
							logger.info("Software : "+t.version+" Version : "+t.version);
						}
					}
					
					//Licensor logics starts
					if (line.split("Copyright").length > 1) {
						line = line.split("Copyright")[1];
					}
					logger.info("line Copyright of 1 is:" + line);
					// The character class removes every digit, comma, hyphen and brace, so '
					// 2010-2020 Acme, Inc.' becomes 'Acme Inc.' after trimming.
					line = line.replaceAll("[\\d{4},-]*", "");
					line = line.trim();
					logger.info("line:" + line);
					line = line.replace("@author","");
					
					if (line.toLowerCase().contains("oracle")) {
						logger.info("In oracle");
						t.jsType = "ORACLE";
					} else if (!line.contains("AUTHORS.txt")) {
						logger.info("In AUTHORS.txt");
						line = line.replace("(c)", "").replace("(C)", "");
						Pattern pattern = Pattern.compile("\\(");
						if(pattern.split(line).length > 0) {
							String licensor = pattern.split(line)[0];
							if ( licensor.split(";").length > 0 ) {
								t.licensor = licensor.split(";")[0];
								logger.info("licensor:" + licensor);
							}
						}
					}
					// Any 'by', even inside a word, replaces the licensor with the text after it:
					// 'Foo, maintained by Bar' gives ' Bar'.
					if(line.contains("by")) {
						Pattern pattern = Pattern.compile("by");
						if(pattern.split(line).length > 1) {
							String licensor = pattern.split(line)[1];
							t.licensor = licensor;
						}
					}
					//Licensor logic ends
					
					t.lineMatch.add(matchedLine);
				} else if(line.toLowerCase().contains(" (c)") && t.licensor == "UNKNOWN" ){
					
					line = line.replaceAll("[\\d{4},-]*", "");
					logger.info("line"+line);					
					line = line.replace("all rights reserved", "");
					line = line.replace("@author", "");
					
					// ' (c) Acme Corp <a@b>' keeps ' Acme Corp <a@b>', so the '<' rule below gives
					// ' Acme Corp '.
					if(line.split(" \\(c\\)").length > 1) {
						line = line.split(" \\(c\\)")[1];
					}
					String licensor = line;
					logger.info("licensor:"+licensor);
					if (licensor.contains("<")) {
						if(licensor.split(" ").length > 0)
							t.licensor = licensor.split("<")[0];
					} else if(licensor.split(" ").length > 0) {
						// The first two space tokens are joined without a space, so 'Acme Corp'
						// gives 'AcmeCorp'. A leading space makes the first token empty, so ' Acme
						// Corp' gives 'Acme'.
						if(licensor.split(" ").length > 1)
							t.licensor = licensor.split(" ")[0] + licensor.split(" ")[1];
						else
							t.licensor = licensor.split(" ")[0];
						
					}
					//Licensor "by" check
					if(line.toLowerCase().contains("by")) {
						// The test ignores case but the split is on lowercase 'by'. With one part,
						// the licensor becomes the whole line after ' (c)'.
						if(line.split("by").length > 1)
							licensor = line.split("by")[1];
						t.licensor = licensor;
						logger.info("licensor:"+t.licensor);
					}			
					//Licensor "by" check end
					t.lineMatch.add(matchedLine);
				}else if(Pattern.matches(".*v[0-9]+.*", line) ) {
					logger.info("Inside v[0-9]+");
					//Software name check					
					if(t.software == "UNKNOWN") {
						// Software is the text before the first v-number, with only letters,
						// digits, spaces and dots kept: 'Foo Lib v2.1.0' gives 'Foo Lib'.
						if(line.split("v[0-9.]+").length > 0) {
							String software = line.split("v[0-9.]+")[0];
							t.software = software.replaceAll("[^A-Za-z0-9 .]+", "");
							t.software = t.software.trim();
							logger.info("Software : "+t.software);
						}
					}
					//Software name check end
					// Version details check
					if(t.version == "UNKNOWN") {
						// The first v-number minus its 'v' becomes the version, e.g. '2.1.0'.
						Pattern p = Pattern.compile("v[0-9.]+");
				      	Matcher m = p.matcher(line);
				      	List<String> allMatches = new ArrayList<String>();
				      	while (m.find()) {
				      		allMatches.add(m.group());
				      	}
						if(allMatches.size() > 0)
							t.version = allMatches.get(0).replace("v", "");
						logger.info("version : "+t.version);
					}
					 // Version details check end
					t.lineMatch.add(matchedLine);
				}
				// Scanning stops once licensor and software are both known, even if the version is
				// still missing.
				if(t.licensor != "UNKNOWN" && t.software != "UNKNOWN") {
					break;
				}
			}
			
			//Licensor final check
			if(t.licensor != "UNKNOWN") {
				// Cuts off URLs and '<' parts, then turns commas and dots into spaces: 'Acme, Inc.
				// <x@acme>' becomes 'Acme  Inc'.
				if( t.licensor.contains("http:")) {
					if(t.licensor.split("http:").length > 0)						
						t.licensor = t.licensor.split("http:")[0];
				}
				else if(t.licensor.contains("https:")) {
					if(t.licensor.split("https:").length > 0)
						t.licensor = t.licensor.split("https:")[0];
				}
				if(t.licensor.contains("<")) {
					if( t.licensor.split("<").length > 0)
						t.licensor = t.licensor.split("<")[0];					
				}
				t.licensor = t.licensor.replace(',', ' ').replace(".", " ").trim();
				t.licensor = t.licensor.trim();
			}
			
			
			//Software and version check
			if(t.licensor != "UNKNOWN" && t.version == "UNKNOWN") {
				List<String> allMatches = new ArrayList<String>();
				// Falls back to the file name, which stays changed on t: 'foo-1.2.3.min.js'
				// becomes 'foo-1.2.3.js', giving version '1.2.3' and, if software is unknown,
				// 'foo'.
				t.setName(t.getName().replace(".min.js", ".js"));
				if(Pattern.matches(".*-[0-9.]+.js", t.getName())) {
					Pattern p = Pattern.compile("-[0-9.]+.js");
			      	Matcher m = p.matcher(t.getName());
			      	while (m.find()) {
			      		allMatches.add(m.group());
			      	}
					
					if(allMatches.size() > 0) 
						t.version = allMatches.get(0).replace("-","").replace(".js","");
				}
				if(t.software == "UNKNOWN") {
					if(allMatches.size() > 0)
						t.setSoftware(t.getName().replace(allMatches.get(0), ""));
				}else if(Pattern.matches(".*-v[0-9.]+.js", t.getName())) {
					Pattern p = Pattern.compile("-v[0-9.]+.js");
			      	Matcher m = p.matcher(t.getName());
			      	while (m.find()) {
			      		allMatches.add(m.group());
			      	}
					
					if(allMatches.size() > 0) 
						t.version = allMatches.get(0).replace("-v", "").replace(".js","");
				}
				if(t.software == "UNKNOWN") {
					if(allMatches.size() > 0)
						t.software = t.getName().replace(allMatches.get(0), "");
				}

			}
			
			if(t.licensor !="UNKNOWN" && t.version != "UNKNOWN" && t.software == "UNKNOWN") {
				// 'foo.min.js' becomes 'foo.min', then 'foo'.
				t.software =  t.getName().replace(".js", "").replaceAll( "\\.min.*","").trim();
			}
			
			//Software and version check end
			if(t.software != "UNKNOWN") {
				t.software = t.software.replaceAll("[^A-Za-z0-9 .]+", "");
				t.software = t.software.trim();
			}
			if(t.version != "UNKNOWN") {
				t.version = t.version.trim();
			}
			//if Licensor value unknown move software to licensor
			if(t.licensor == "UNKNOWN" && t.software != "UNKNOWN") {
				// With no licensor found, the software name is copied into licensor.
				t.licensor = t.software;
			}
			
			if(t.jsType == null) {
				if(t.licensor == "UNKNOWN" && t.software == "UNKNOWN") {
					t.jsType = "NOCOPYRIGHT";
					return t;
				}else {
					t.jsType = "THIRDPARTY";
				}
			}
		}catch (Exception e) {
			logger.error("Error while reading the JS File :"+file.toString());
			e.printStackTrace();
		}	
		return t;
	}

	private List<String> readJsFile(Path file) {
		logger.info("Reading js file");
		List<String> listComments = new ArrayList<String>();
		boolean comment = false;
		try (FileReader fileReader = new FileReader(file.toString())) {
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				if(line.startsWith("//")) {
					listComments.add(line);
					comment = false;
				}else if(line.startsWith("/*")) {
					listComments.add(line);
					// A block opened and closed on the same line does not enter comment mode.
					comment = !line.contains("*/");
				}else if(line.contains("*/")) {
					comment = false;
				}else if(comment) {
					listComments.add(line);
				}
			}    
			fileReader.close();
			
			for (int i = 0; i < listComments.size(); i++) {
				logger.info(listComments.get(i));
			}
		}catch (Exception e) {
			logger.error("Error while reading the js file "+file);
			e.printStackTrace();
		}
		return listComments;		
	}
	
	/**
	 * If reading or parsing fails, the empty object leaves t's fields unchanged except jsType.
	 */
	public JavaScript getJsonDetails(String file, JavaScript t) {
		JsonObject jsonObject = new JsonObject();
		JsonParser parser = new JsonParser();
		try (FileReader reader = new FileReader(file)) {
			JsonElement jsonElement = parser.parse(reader);
			jsonObject= jsonElement.getAsJsonObject();
		} catch (JsonIOException | JsonSyntaxException | IOException e) {
			logger.error("Error while reading the package.json file "+file);
			e.printStackTrace();
		}
		String license = "";
		if(jsonObject.get("license") != null) {
			// license is either an object with a type field or a plain string; the licenses array
			// form uses the first entry's type.
			if(jsonObject.get("license").isJsonObject()) {
				license = jsonObject.get("license").getAsJsonObject().get("type").getAsString();
			}else {
				license = jsonObject.get("license").getAsString();
			}
		}else if(jsonObject.get("licenses") != null) {
			JsonArray licenses = jsonObject.get("licenses").getAsJsonArray();
		    license = licenses.get(0).getAsJsonObject().get("type").getAsString();
		}
		
		String version = jsonObject.get("version") != null ? jsonObject.get("version").getAsString() : "";
		String software = jsonObject.get("name") != null ? jsonObject.get("name").getAsString() : "";
		
		// Only non-empty values overwrite t's fields.
		if(license != "")
			t.setLicensor(license);
		if(software != "")
			t.setSoftware(software);
		if(version != "")
			t.setVersion(version);	
		
		// The author is taken as JSON text, so a string and an object with name or email fields
		// are both searched for oracle without regard to case.
		String author = jsonObject.get("author") != null ? jsonObject.get("author").toString() : "";
		if (author.toLowerCase().contains("oracle")) {
			logger.info("In oracle");
			t.jsType = "ORACLE";
		}
		if(t.jsType == null) {
			if(t.licensor == "UNKNOWN" && t.software == "UNKNOWN") {
				t.jsType = "NOCOPYRIGHT";
			}else {
				t.jsType = "THIRDPARTY";
			}
		}
		return t;
	}

	

}
