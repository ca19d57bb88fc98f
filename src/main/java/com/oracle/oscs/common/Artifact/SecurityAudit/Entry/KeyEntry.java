package com.oracle.oscs.common.Artifact.SecurityAudit.Entry;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One private key found in a PEM file or a keystore. type is the PEM label, or the key's
 * algorithm for a keystore entry.
 */
@Data
@AllArgsConstructor
public class KeyEntry {

	private String path;
	private String alias;
	private String type;

}
