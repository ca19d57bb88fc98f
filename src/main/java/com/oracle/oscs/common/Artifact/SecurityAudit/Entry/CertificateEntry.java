package com.oracle.oscs.common.Artifact.SecurityAudit.Entry;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One X.509 certificate found in a certificate file or a keystore; alias is null outside a
 * keystore.
 */
@Data
@AllArgsConstructor
public class CertificateEntry {

	private String path;
	private String alias;
	private String subject;
	private String issuer;
	private String serialNumber;
	private String notBefore;
	private String notAfter;
	private String signatureAlgorithm;

}
