package com.oracle.oscs.client.utils;

import java.util.Arrays;
import java.util.List;

public class JarUtils {

	/**
	 * The longest dotted package prefix that all class names share: "org.x.a.A" and "org.x.b.B"
	 * give "org.x". Classes in the default package share nothing, so the result is "".
	 */
	public static String commonPackage(List<String> classNames) {
		String[] common = null;
		for (String className : classNames) {
			String[] segments = className.contains(".") ?
					className.substring(0, className.lastIndexOf('.')).split("\\.") : new String[0];
			if (common == null) {
				common = segments;
				continue;
			}
			int shared = 0;
			while (shared < common.length && shared < segments.length && common[shared].equals(segments[shared])) {
				shared++;
			}
			common = Arrays.copyOf(common, shared);
		}
		return common == null ? "" : String.join(".", common);
	}

}
