package com.oracle.oscs.common.Artifact;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One dependency declared in a scanned pom.xml, with its values as written.
 */
@Data
@AllArgsConstructor
public class Dependency {

	private String groupId;
	private String artifactId;
	private String version;
	private String scope;

}
