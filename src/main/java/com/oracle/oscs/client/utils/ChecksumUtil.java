package com.oracle.oscs.client.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Lowercase hex digests of a file's bytes.
 */
public class ChecksumUtil {

	public static String getsha1(File file) throws NoSuchAlgorithmException, IOException {
		return digest(file, "SHA-1");
	}

	public static String getsha256(File file) throws NoSuchAlgorithmException, IOException {
		return digest(file, "SHA-256");
	}

	private static String digest(File file, String algorithm) throws NoSuchAlgorithmException, IOException {
		MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
		try (InputStream input = Files.newInputStream(file.toPath())) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) != -1) {
				messageDigest.update(buffer, 0, read);
			}
		}
		return HexFormat.of().formatHex(messageDigest.digest());
	}

}
