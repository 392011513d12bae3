package com.selnoto.charge.record;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Structured representation of a single NDEF Record.
 * 
 * <p>
 * NFC tags may contain one or more NDEF records, and each record is a MIME
 * type, URI or external type. Implementations of this interface provide a
 * parsed view of this data for the UI.
 * 
 */
public interface ParsedNdefRecord {
	/**
	 * Returns a view that displays a parsed NDEF Record.
	 * 
	 * @param activity
	 *            {@link Activity} the view belongs to
	 * @param inflater
	 *            {@link LayoutInflater} to use
	 * @param parent
	 *            {@link ViewGroup} parent
	 * @param offset
	 *            position of this record in total NDEF message
	 * @return {@link View} containing a graphical representation of the parsed
	 *         record
	 */

	public abstract View getView(Activity activity, LayoutInflater inflater,
			ViewGroup parent, int offset);
}
