/*
 * Static factories that return AlertDialogFragment or progress fragments preset with a message and
 * button labels, ready for the caller to show. A null label makes AlertDialogFragment leave that
 * button out.
 */
package pl.tellezo.android.utils.widget.dialogs;

public class DialogUtils {

	/**
	 * Any label may be null; for example, a null neutral label gives a two-button dialog.
	 */
	public static AlertDialogFragment createAlertDialog(final CharSequence message, final CharSequence positiveButton, final CharSequence neutralButton, final CharSequence negativeButton) {
		AlertDialogFragment fragment = AlertDialogFragment.create();
		fragment.setMessage(message);
		fragment.setPositiveButtonText(positiveButton);
		fragment.setNeutralButtonText(neutralButton);
		fragment.setNegativeButtonText(negativeButton);
		return fragment;
	}

	public static AlertDialogFragment createDialog() {
		return AlertDialogFragment.create();
	}

    public static AlertDialogFragment createDialog(final CharSequence message) {
        AlertDialogFragment fragment = AlertDialogFragment.create();
        fragment.setMessage(message);
        return fragment;
    }

	/**
	 * Gives a message with one positive button; BaseActivity uses it for its error dialog.
	 */
	public static AlertDialogFragment createErrorDialog(final CharSequence message, final CharSequence positiveButtonText) {
		AlertDialogFragment fragment = AlertDialogFragment.create();
		fragment.setMessage(message);
		fragment.setPositiveButtonText(positiveButtonText);
		return fragment;
	}
	
	public static AlertDialogFragment createOkCancelDialog(final CharSequence message, final CharSequence positiveButton, final CharSequence negativeButton) {
		AlertDialogFragment fragment = AlertDialogFragment.create();
		fragment.setMessage(message);
		fragment.setPositiveButtonText(positiveButton);
		fragment.setNegativeButtonText(negativeButton);
		return fragment;
	}

	/**
	 * Style is passed straight to the progress fragment; BaseActivity passes ProgressDialog.STYLE_SPINNER.
	 */
	public static ProgressDialogFragment createProgressDialog(final CharSequence message, final int style) {
		// Message and style are set on the new fragment before it is returned, so callers can
		// still change other settings, such as cancelability, before showing it.
		ProgressDialogFragment dialog = ProgressDialogFragment.create();
		dialog.setMessage(message);
		dialog.setProgressStyle(style);
		return dialog;
	}
}
