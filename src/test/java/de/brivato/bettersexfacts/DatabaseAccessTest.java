/*
 * Exercises DatabaseAccess on two tables: favourites built with CreateDatabase, and sayings
 * imported by ImportDatabase from the gedichte.json asset with ids 1 to 8. It covers insertion,
 * lookup by column match, filtered lists, removal, id navigation and single-column updates; a bad
 * column name yields false or null rather than an exception.
 */
package de.brivato.bettersexfacts;

import android.content.Context;

import de.brivato.bettersexfacts.dto.Favorit;
import de.brivato.bettersexfacts.dto.Gedicht;
import de.brivato.database.CreateDatabase;
import de.brivato.database.DatabaseAccess;
import de.brivato.database.ImportDatabase;
import de.brivato.tools.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static Favorit favorit(int contentid) {
		Favorit favorit = new Favorit();
		favorit.setContentid(contentid);
		return favorit;
	}

	@Test
	public void objectsAreAddedFoundListedAndRemoved() {
		new CreateDatabase<Favorit>(context, "favoriten", "favoriten", Favorit.class).createDatabase(context);
		// A second database still gets its table once "favoriten" exists.
		new CreateDatabase<Favorit>(context, "andere", "favoriten", Favorit.class).createDatabase(context);
		DatabaseAccess<Favorit> favoriten = new DatabaseAccess<Favorit>(context, "andere", "favoriten", Favorit.class);
		favoriten.addObjectToDatabase(favorit(3));
		favoriten.addObjectToDatabase(favorit(7));
		assertTrue(favoriten.isInTable(favorit(7), "contentid"));
		assertTrue(favoriten.isInTable(favorit(7), "id", "contentid"));
		assertFalse(favoriten.isInTable(favorit(4), "contentid"));
		assertFalse(favoriten.isInTable(favorit(7), "nosuchcolumn"));
		assertEquals(7, favoriten.getObjectList("contentid = 7").get(0).getContentid());
		// A where clause naming a missing column returns null, not an empty list, so callers must
		// check for null.
		assertNull(favoriten.getObjectList("nosuchcolumn = 1"));

		// Removing favourite 3 leaves only favourite 7 of the two rows added above.
		favoriten.removeObjectFromDatabase(favorit(3), "id", "contentid");
		assertFalse(favoriten.isInTable(favorit(3), "contentid"));
		assertEquals(1, favoriten.getObjectList(null).size());
	}

	@Test
	public void objectsAreReadAndUpdatedById() {
		new ImportDatabase(context, "gedichte.json", false);
		DatabaseAccess<Gedicht> gedichte = new DatabaseAccess<Gedicht>(context, "gedichte.json", "gedichte", Gedicht.class);
		// The asset holds ids 1 to 8, so the highest id is 8 and id 99 finds nothing.
		assertEquals(8, gedichte.getMaxId());
		assertEquals(3, gedichte.getSingleObjectById(3).getId());
		assertNull(gedichte.getSingleObjectById(99));
		assertEquals(4, ((Gedicht) gedichte.getNextObjectById(3)).getId());
		assertEquals(2, ((Gedicht) gedichte.getPreviousObjectById(3)).getId());
		// Id 1 has no predecessor, so the previous lookup returns null at the start.
		assertNull(gedichte.getPreviousObjectById(1));

		gedichte.upDateObjectInDatabase(3, "submitter", "Mia");
		assertEquals("Mia", gedichte.getSingleObjectById(3).getSubmitter());
		// The update touches only the row with the given id; row 4 keeps its empty submitter.
		assertEquals("", gedichte.getSingleObjectById(4).getSubmitter());

		// Ids are stored as text but ordered as numbers.
		for (int id : new int[] { 9, 10 }) {
			gedichte.addObjectToDatabase(Gson.getGson().fromJson("{\"id\": " + id + "}", Gedicht.class));
		}
		// Numeric order puts 10 after 9; as text, "10" would sort before "9" and the maximum would
		// still read 9.
		assertEquals(10, gedichte.getMaxId());
		assertEquals(10, ((Gedicht) gedichte.getNextObjectById(9)).getId());
		assertEquals(9, ((Gedicht) gedichte.getPreviousObjectById(10)).getId());
	}
}
