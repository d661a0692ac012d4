package pl.tellezo.android.utils.widget.dialogs;

/**
 * Told when a dialog is cancelled, with the dialog's tag.
 */
public interface OnDialogCancelListener {

	/**
	 * The tag tells which of several dialogs was cancelled.
	 */
	void onDialogCancel(final BetterDialogFragment dialog, final String tag);
}
