/*
 * Swaps a font in by reflection: it loads the asset into a Typeface, then writes it into
 * Typeface's static field of the given name.
 */
package de.brivato.tools;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontsOverride {

	/**
	 * Replaces the static Typeface of the given name (such as "MONOSPACE") with the font from the
	 * assets, so views using that typeface show it.
	 */
	public static void setDefaultFont(Context context, String staticTypefaceFieldName,
			String fontAssetName) {
		final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
		try {
			// An unknown field name throws here and is only printed, which leaves the typeface
			// unchanged.
			final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			staticField.setAccessible(true);
			staticField.set(null, regular);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
