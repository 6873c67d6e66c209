/*
 * Holds one saying as Gson fills it during the import; with no setters, its values change only
 * through the database, as upDateObjectInDatabase does in the tests.
 */
package de.brivato.bettersexfacts.dto;

import de.brivato.database.DatabaseObject;

/**
 * One saying; the field names are the columns of the table "gedichte". The strings start empty so
 * that Gson writes them and each gets its column.
 */
public class Gedicht implements DatabaseObject {

	private int id;
	private String content = "";
	private String submitter = "";

	@Override
	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The sender's name, or "" when nobody is named.
	 */
	public String getSubmitter() {
		return submitter;
	}
}
