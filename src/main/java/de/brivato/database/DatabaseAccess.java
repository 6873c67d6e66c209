/*
 * Stores and reads objects in one SQLite table by turning each object into JSON, using its
 * property names as column names and its values, as strings, as column values. The helper's
 * onCreate and onUpgrade do nothing, so the table must already exist, for example from
 * CreateDatabase. Reads select the columns named by a template T, then rebuild a JSON object from
 * the row and let Gson turn it back into T. Ids are held as text and cast to INTEGER wherever they
 * are ordered or compared by size.
 */
package de.brivato.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.brivato.tools.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DatabaseAccess<T> extends SQLiteOpenHelper {

	private String table;
	Class<T> type;

	public DatabaseAccess(Context context, String dbName, String tableName,
			Class<T> cls) {
		// Schema version 1 with empty onCreate and onUpgrade: the helper opens the file but never
		// defines or migrates the table.
		super(context, dbName, null, 1);
		table = tableName;
		type = cls;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public synchronized void close() {
		super.close();
	}

	/**
	 * Returns the first id in descending numeric order, or -1 when the table is empty or that id is
	 * not an int.
	 */
	public int getMaxId() {
		int maxId = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		// The cast orders numerically: with ids "9" and "10", text order would return "9", while
		// the cast returns 10.
		String selectQuery = "SELECT id from " + table
				+ " ORDER BY CAST(id AS INTEGER) DESC LIMIT 1";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			try {
				maxId = Integer.parseInt(cursor.getString(0));
			} catch (Exception e) {

			}
		}
		cursor.close();
		return maxId;
	}

	/**
	 * Builds "a=? AND b=?" from the column names in reihe and binds the object's values for them;
	 * the result is true when any row matches. An empty reihe leaves a bare WHERE, and that syntax
	 * error, a missing JSON key or an unknown column all end in false.
	 */
	public boolean isInTable(DatabaseObject objekt, String... reihe) {
		SQLiteDatabase db = this.getWritableDatabase();
		boolean found = false;
		try {

			JSONObject jObject = new JSONObject(Gson.getGson().toJson(objekt));

			StringBuilder sb = new StringBuilder();
			String[] args = new String[reihe.length];

			for (int i = 0; i < reihe.length; i++) {
				String name = reihe[i];
				if (sb.length() > 0)
					sb.append(" AND ");
				sb.append(name + "=?");
				args[i] = jObject.getString(name);
			}
			String selectQuery = "SELECT id from " + table
					+ " WHERE " + sb.toString();
			Cursor cursor = db.rawQuery(selectQuery, args);

			if (cursor.moveToFirst()) {
				found = true;
			} else {
				found = false;
			}
			cursor.close();

		} catch (Exception e) {
			found = false;
		}
		return found;
	}

	/**
	 * Inserts one row with a column for every property in the object's JSON, all values bound as
	 * strings. Both loops walk names in the same order, so for names id and name the statement is
	 * INSERT INTO t (id ,name ) VALUES (? ,? ). Any failure, such as a property with no matching
	 * column, is silently ignored.
	 */
	public void addObjectToDatabase(
			DatabaseObject objekt) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			JSONObject jObject = new JSONObject(Gson.getGson().toJson(objekt));
			StringBuilder sb = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			String[] names = JSONTools.getNames(jObject);
			Object[] values = new Object[names.length];
			for (String name : names) {
				if (sb.length() != 0)
					sb.append(",");
				sb.append(name + " ");
			}
			for (int i = 0; i < names.length; i++) {
				if (sb2.length() != 0)
					sb2.append(",");
				sb2.append("? ");
				values[i] = jObject.getString(names[i]);
			}

			String insertQuery = "INSERT INTO " + table + " (" + sb.toString()
					+ ") " + "VALUES (" + sb2.toString() + ");";
			db.execSQL(insertQuery, values);

		} catch (Exception e) {

		}
	}

	/**
	 * Deletes every row whose listed columns equal the object's values, built the same way as in
	 * isInTable; an empty reihe or a missing key throws and is swallowed, so nothing is deleted.
	 */
	public void removeObjectFromDatabase(DatabaseObject objekt,
			String... reihe) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {

			JSONObject jObject = new JSONObject(Gson.getGson().toJson(objekt));

			StringBuilder sb = new StringBuilder();
			Object[] args = new Object[reihe.length];

			for (int i = 0; i < reihe.length; i++) {
				String name = reihe[i];
				if (sb.length() > 0)
					sb.append(" AND ");
				sb.append(name + "=?");
				args[i] = jObject.getString(name);
			}

			String deleteQuery = "DELETE from " + table + " WHERE "
					+ sb.toString();
			db.execSQL(deleteQuery, args);
		} catch (Exception e) {

		}
	}

	/**
	 * Only newValue is bound; changeColumn goes into the SQL text and must name an existing column.
	 */
	public void upDateObjectInDatabase(int id, String changeColumn,
			String newValue) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {

			String updateQuery = "UPDATE " + table + " set " + changeColumn
					+ "=? WHERE id=" + id;
			db.execSQL(updateQuery, new Object[] { newValue });
		} catch (Exception e) {

		}
	}

	/**
	 * where is appended verbatim as SQL, or omitted when null so that all rows are read. Returns
	 * an empty list when nothing matches and null on any exception.
	 */
	public List<T> getObjectList(String where) {
		try {
			List<T> list = new ArrayList<T>();
			T template = type.newInstance();
			SQLiteDatabase db = this.getWritableDatabase();
			StringBuilder sb = new StringBuilder();
			String json = Gson.getGson().toJson(template);
			JSONObject jObject = new JSONObject(json);
			String[] names = JSONTools.getNames(jObject);
			for (String name : names) {
				if (sb.length() != 0)
					sb.append(",");
				sb.append(name + " ");
			}
			// Columns are selected in template order so cursor column i maps back to names[i]; the
			// trailing space after each name keeps FROM separate.
			String selectQuery = "SELECT " + sb.toString() + "FROM " + table;
			if (where != null)
				selectQuery = selectQuery + " WHERE " + where;
			Cursor c = db.rawQuery(selectQuery, null);
			String[] column = new String[c.getColumnCount()];
			if (c.moveToFirst()) {
				do {
					jObject = new JSONObject();
					for (int i = 0; i < column.length; i++) {
						// A SQL NULL comes back as null, and put with null drops the key, so Gson
						// leaves that field unset.
						jObject.put(names[i], c.getString(i));
					}
					T element = Gson.getGson().fromJson(jObject.toString(), type);
					list.add(element);
				} while (c.moveToNext());
			}
			c.close();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Returns the first row whose id equals the given number, or null when none matches or an
	 * error occurs.
	 */
	public T getSingleObjectById(int id) {
		try {
			T template = type.newInstance();
			SQLiteDatabase db = this.getWritableDatabase();
			StringBuilder sb = new StringBuilder();
			String json = Gson.getGson().toJson(template);
			JSONObject jObject = new JSONObject(json);
			String[] names = JSONTools.getNames(jObject);
			for (String name : names) {
				if (sb.length() != 0)
					sb.append(",");
				sb.append(name + " ");
			}
			String selectQuery = "SELECT " + sb.toString() + "FROM " + table + " WHERE id=" + id;
			Cursor c = db.rawQuery(selectQuery, null);
			String[] column = new String[c.getColumnCount()];
			if (c.moveToFirst()) {
					jObject = new JSONObject();
					for (int i = 0; i < column.length; i++) {
						jObject.put(names[i], c.getString(i));
					}
					T element = Gson.getGson().fromJson(jObject.toString(), type);
					c.close();
					return element;					
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Returns the row with the smallest numeric id above id, as a T typed Object: for ids 3, 7 and
	 * 12, id 7 gives 12 and id 12 gives null.
	 */
	public Object getNextObjectById(int id) {
		try {
			T template = type.newInstance();
			SQLiteDatabase db = this.getWritableDatabase();
			StringBuilder sb = new StringBuilder();
			String json = Gson.getGson().toJson(template);
			JSONObject jObject = new JSONObject(json);
			String[] names = JSONTools.getNames(jObject);
			for (String name : names) {
				if (sb.length() != 0)
					sb.append(",");
				sb.append(name + " ");
			}
			String selectQuery = "SELECT " + sb.toString() + "FROM " + table + " WHERE CAST(id AS INTEGER)>" + id + " ORDER BY CAST(id AS INTEGER) LIMIT 1";
			Cursor c = db.rawQuery(selectQuery, null);
			String[] column = new String[c.getColumnCount()];
			if (c.moveToFirst()) {
					jObject = new JSONObject();
					for (int i = 0; i < column.length; i++) {
						jObject.put(names[i], c.getString(i));
					}
					T element = Gson.getGson().fromJson(jObject.toString(), type);
					c.close();
					return element;					
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Mirror of getNextObjectById that returns the largest numeric id below id, so for ids 3, 7
	 * and 12, id 7 gives 3.
	 */
	public Object getPreviousObjectById(int id) {
		try {
			T template = type.newInstance();
			SQLiteDatabase db = this.getWritableDatabase();
			StringBuilder sb = new StringBuilder();
			String json = Gson.getGson().toJson(template);
			JSONObject jObject = new JSONObject(json);
			String[] names = JSONTools.getNames(jObject);
			for (String name : names) {
				if (sb.length() != 0)
					sb.append(",");
				sb.append(name + " ");
			}
			String selectQuery = "SELECT " + sb.toString() + "FROM " + table + " WHERE CAST(id AS INTEGER)<" + id + " ORDER BY CAST(id AS INTEGER) DESC LIMIT 1";
			Cursor c = db.rawQuery(selectQuery, null);
			String[] column = new String[c.getColumnCount()];
			if (c.moveToFirst()) {
					jObject = new JSONObject();
					for (int i = 0; i < column.length; i++) {
						jObject.put(names[i], c.getString(i));
					}
					T element = Gson.getGson().fromJson(jObject.toString(), type);
					c.close();
					return element;					
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
}
