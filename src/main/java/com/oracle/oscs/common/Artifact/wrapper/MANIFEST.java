package com.oracle.oscs.common.Artifact.wrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * The main attributes of a jar manifest as a map of attribute name to value.
 */
public class MANIFEST {

	private final HashMap<String, String> manifestAttributes = new HashMap<String, String>();

	public MANIFEST(Manifest manifest) {
		for (Map.Entry<Object, Object> attribute : manifest.getMainAttributes().entrySet()) {
			manifestAttributes.put(attribute.getKey().toString(), String.valueOf(attribute.getValue()));
		}
	}

	/**
	 * Keeps only key, mapped to the value of the first main attribute whose name contains key,
	 * ignoring case; for example "version" finds Implementation-Version. Manifest-Version, the
	 * version of the manifest format that every manifest starts with, is passed over.
	 */
	public MANIFEST(Manifest manifest, String key) {
		for (Map.Entry<Object, Object> attribute : manifest.getMainAttributes().entrySet()) {
			String name = attribute.getKey().toString();
			if (!Attributes.Name.MANIFEST_VERSION.toString().equals(name) && name.toLowerCase().contains(key.toLowerCase())) {
				manifestAttributes.put(key, String.valueOf(attribute.getValue()));
				break;
			}
		}
	}

	public HashMap<String, String> getManifestAttributes() {
		return manifestAttributes;
	}

}
