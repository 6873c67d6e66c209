/*
 * Fills the sayings table from a bundled JSON array. The constructor creates the table, empties
 * it, reads the asset as UTF-8 text, turns each array element into a Gedicht with the shared Gson
 * and inserts the elements one by one. The asset name doubles as the database name, so each asset
 * gets its own database file.
 */
package de.brivato.database;

import android.content.Context;

import de.brivato.bettersexfacts.dto.Gedicht;
import de.brivato.tools.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;

/**
 * Imports the JSON array of poems in the asset of the given name into the database of the same
 * name, table "gedichte".
 */
public class ImportDatabase {

	/**
	 * Imports when the database does not exist yet or reimport is true; the old rows are deleted
	 * first.
	 */
	public ImportDatabase(Context context, String name, boolean reimport) {
		// Example: on a first start there is no file, so the import runs; later starts with
		// reimport false return here without reading the asset.
		if (checkDataBase(context, name) && !reimport) {
			return;
		}
		try {
			new CreateDatabase<Gedicht>(context, name, "gedichte", Gedicht.class)
					.createDatabase(context);
			DatabaseAccess<Gedicht> database = new DatabaseAccess<Gedicht>(context,
					name, "gedichte", Gedicht.class);
			// Emptying the table before inserting keeps a reimport from doubling every saying; the
			// tests expect 8 rows after a second import.
			database.getWritableDatabase().execSQL("DELETE FROM gedichte");
			JSONArray gedichte = new JSONArray(readAsset(context, name));
			for (int i = 0; i < gedichte.length(); i++) {
				database.addObjectToDatabase(Gson.getGson().fromJson(
						gedichte.getJSONObject(i).toString(), Gedicht.class));
			}
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readAsset(Context context, String name) throws Exception {
		InputStream in = context.getAssets().open(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		// The bytes are collected first and decoded once, so a multi-byte UTF-8 character split
		// across two 4096-byte reads still decodes correctly.
		return out.toString("UTF-8");
	}

	/**
	 * Whether a database of this name exists.
	 */
	public static boolean checkDataBase(Context context, String name) {
		return context.getDatabasePath(name).exists();
	}
}
