package de.brivato.libraryproject;

import android.app.Activity;

/**
 * The Activity that the app's screens extend.
 */
public class ParentActivity extends Activity {
}
