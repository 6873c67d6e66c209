/*
 * Collects a JSONObject's keys into an array by walking its key iterator once; the order is
 * whatever that iterator yields, and no values are read.
 */
package de.brivato.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class JSONTools {

	/**
	 * The keys of the object in their order, an empty array for an empty object.
	 */
	public static String[] getNames(JSONObject jObject) {
		List<String> names = new ArrayList<String>();
		Iterator<String> keys = jObject.keys();
		while (keys.hasNext()) {
			names.add(keys.next());
		}
		return names.toArray(new String[names.size()]);
	}
}
