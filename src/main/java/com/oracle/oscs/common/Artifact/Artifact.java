package com.oracle.oscs.common.Artifact;

import java.io.File;

import lombok.Data;

/**
 * Common part of every scanned file: its name, path and parent folder. The file handle is
 * transient, so it is left out of the JSON.
 */
@Data
public class Artifact {

	protected transient File file_handle;
	protected String name;
	private String path;
	private String folder;

	public Artifact(String path) {
		this.file_handle = new File(path);
		this.name = file_handle.getName();
		this.path = path;
		this.folder = file_handle.getAbsoluteFile().getParent();
	}

}
