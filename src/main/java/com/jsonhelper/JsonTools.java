/*
 * Each call builds a default Gson, which leaves null fields out of the output.
 */
package com.jsonhelper;

import com.google.gson.Gson;

public class JsonTools {

	/** The object's fields as a JSON string. */
	public static String toJson(Object obj) {
		return new Gson().toJson(obj);
	}
}
