package com.oracle.oscs.client.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Writes scan results with the same Gson settings that ScanOutput.load reads them back with.
 */
public class JSONUtil {

	private static final Gson gson = new GsonBuilder()
			.disableHtmlEscaping()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.serializeNulls()
			.setPrettyPrinting()
			.create();

	public static String toJSON(Object object) {
		return gson.toJson(object);
	}

}
