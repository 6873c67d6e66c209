/*
 * Creates a table for a database that does not exist yet, deriving its columns from a Gson
 * serialization of a freshly built T. Every column is declared VARCHAR, and any error is printed
 * and swallowed, so nothing is created.
 */
package de.brivato.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import org.json.JSONObject;

public class CreateDatabase<T> {

	Context context;
	Class<T> type;
	String dbName, tablename;

	public CreateDatabase(Context context, String database, String tablename,
			Class<T> cls) {
		this.type = cls;
		this.context = context;
		dbName = database;
		this.tablename = tablename;
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	public void createDatabase(Context ctx) {
		boolean result = ImportDatabase.checkDataBase(ctx, dbName);
		if (!result) {
			JSONObject jObject;
			try {
				// T needs an accessible no-argument constructor; by default Gson omits null
				// fields, so a field left null here gets no column.
				T template = type.newInstance();
				Gson gson = new Gson();
				String json = gson.toJson(template);
				jObject = new JSONObject(json);
				StringBuilder sb = new StringBuilder();
				for (String name : JSONTools.getNames(jObject)) {
					if (sb.length() != 0)
						sb.append(", ");
					sb.append(name + " VARCHAR");
				}
				SQLiteDatabase myDB = context.openOrCreateDatabase(dbName,
						Context.MODE_PRIVATE, null);
				myDB.execSQL("CREATE TABLE IF NOT EXISTS " + tablename + "("
						+ sb.toString() + ");");
				myDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
