/*
 * Creates the shared Gson lazily on first request; synchronized, so concurrent first calls still
 * get a single instance.
 */
package de.brivato.tools;

/**
 * Holds the one Gson instance that maps rows and JSON to objects.
 */
public class Gson {

	private static com.google.gson.Gson gson;

	public static synchronized com.google.gson.Gson getGson() {
		if (gson == null) {
			gson = new com.google.gson.Gson();
		}
		return gson;
	}
}
