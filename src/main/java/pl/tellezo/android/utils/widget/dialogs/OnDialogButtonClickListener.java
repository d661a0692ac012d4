package pl.tellezo.android.utils.widget.dialogs;

/**
 * Told of a dialog button click, with the dialog's tag and the button id.
 */
public interface OnDialogButtonClickListener {

	/**
	 * The tag lets one listener serve several dialogs and tell their buttons apart.
	 */
	void onDialogButtonClick(final BetterDialogFragment dialog, final String tag, final int which);
}
