package de.brivato.bettersexfacts;

import android.widget.TextView;

/**
 * Class that holds all items for the listview layout
 * 
 */
public class ListHolder {

	/**
	 * Title view of one row, cached in the row's tag.
	 */
	TextView title;
}
