package pl.tellezo.android.utils.widget.dialogs;

/**
 * Told when a dialog is dismissed, with the dialog's tag.
 */
public interface OnDialogDismissListener {

	/**
	 * The tag tells which of several dialogs was dismissed.
	 */
	void onDialogDismiss(final BetterDialogFragment dialog, final String tag);
}
