package pl.tellezo.android.utils.widget.dialogs;

import android.os.Bundle;

/**
 * Builds the dialog shown under a tag; DialogController shows nothing when it returns null.
 */
public interface DialogBuilder {

	/**
	 * Called with the tag, so one builder can return a different dialog for each tag.
	 */
	BetterDialogFragment createDialog(final String tag, final Bundle args);
}
