/*
 * Callbacks for a two-button dialog, each given the dialog's name tag.
 */
package de.galvetix.hornbach.utils;

public interface AlertDialogClickListener {
	void onPositiveButtonClick(String tag);

	void onNegativeButtonClick(String tag);
}
