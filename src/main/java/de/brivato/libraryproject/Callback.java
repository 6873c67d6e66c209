/*
 * Passes an Android Message to whoever implements the single exchangeMessage method.
 */
package de.brivato.libraryproject;

import android.os.Message;

public interface Callback {
	public abstract void exchangeMessage(Message msg);
}
