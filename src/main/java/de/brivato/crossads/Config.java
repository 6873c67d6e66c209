/*
 * Holds the shared server base URL and the interval between server version checks.
 */
package de.brivato.crossads;

public class Config {

	public static String url = "http://203.0.113.10:829";		//Server-Adresse und Port
	
	public static int refreshmillis = 1000*60*60*24;	//1000*60*60*24 = Ein Tag in Millisekunden  //Zeitabstand in Millisekunden zwischen Prüfungen
	
}
