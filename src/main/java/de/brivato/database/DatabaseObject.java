/*
 * Gives stored objects an integer id; DatabaseAccess accepts this type for insert, lookup and
 * delete.
 */
package de.brivato.database;

public interface DatabaseObject {
	public int getId();
}
