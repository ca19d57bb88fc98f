package com.oracle.oscs.common.Artifact.wrapper;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;

/**
 * Coordinates of a pom.xml found inside a jar, and its dependencies as "group:artifact:version".
 */
@Data
public class POM {

	private String group;
	private String artifact;
	private String version;
	private String parentGroup;
	private String parentArtifact;
	private String parentVersion;
	private List<String> dependencies = new ArrayList<String>();

	public POM(Model model) {
		this.group = model.getGroupId();
		this.artifact = model.getArtifactId();
		this.version = model.getVersion();
		Parent parent = model.getParent();
		if (parent != null) {
			this.parentGroup = parent.getGroupId();
			this.parentArtifact = parent.getArtifactId();
			this.parentVersion = parent.getVersion();
		}
		for (Dependency dependency : model.getDependencies()) {
			dependencies.add(dependency.getGroupId() + ":" + dependency.getArtifactId() + ":" + dependency.getVersion());
		}
	}

	public POM(List<String> dependencies) {
		this.dependencies = dependencies;
	}

}
