/*
 * Holds one favourite row for DatabaseAccess; callers set only contentid, since the class offers
 * no setter for id.
 */
package de.brivato.bettersexfacts.dto;

import de.brivato.database.DatabaseObject;

/**
 * A favourite; contentid is the id of the saying. The field names are the columns of the table
 * "favoriten".
 */
public class Favorit implements DatabaseObject {

	private int id;
	private int contentid;

	@Override
	public int getId() {
		return id;
	}

	public int getContentid() {
		return contentid;
	}

	public void setContentid(int contentid) {
		this.contentid = contentid;
	}
}
