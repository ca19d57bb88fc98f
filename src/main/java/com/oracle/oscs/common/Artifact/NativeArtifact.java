/*
 * Artifact for a native file that records SHA-1 and SHA-256 checksums of its file_handle when
 * constructed.
 */
package com.oracle.oscs.common.Artifact;

import com.oracle.oscs.client.utils.ChecksumUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class NativeArtifact extends Artifact {

	private String sha1checksum;
	private String sha256checksum;

	// getting the checksum
	public NativeArtifact(String path) {
		super(path);
		try {		
			// If a digest fails, the error is printed and the checksum fields not yet assigned
			// stay null.
			sha1checksum = ChecksumUtil.getsha1(this.file_handle);
			sha256checksum = ChecksumUtil.getsha256(this.file_handle);
		} catch (NoSuchAlgorithmException | IOException e) {
			e.printStackTrace();
		}
	}

}
