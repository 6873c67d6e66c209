/*
 * Filled by Gson from the app list and only read afterwards; the listing shows name and
 * beschreibung, builds the market link from pfad and saves the icon as imagename plus ".png".
 */
package de.brivato.crossads;

/**
 * One entry of the app list in allApps.json.
 */
public class App {

	private String name;
	private String beschreibung;
	/** The app's package, used for the market link. */
	private String pfad;
	/** The icon's name on the server, without ".png". */
	private String imagename;

	public String getName() {
		return name;
	}

	public String getBeschreibung() {
		return beschreibung;
	}

	public String getPfad() {
		return pfad;
	}

	public String getImagename() {
		return imagename;
	}
}
