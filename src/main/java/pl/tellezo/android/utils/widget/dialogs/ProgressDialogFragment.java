/*
 * Wraps an Android ProgressDialog in a dialog fragment that keeps the message, style,
 * indeterminate flag, button labels and progress in fields, so the dialog can be rebuilt after the
 * fragment is recreated. Callers set these fields before the dialog is created. onCreateDialog
 * first loads any saved Bundle into the fields through initArgs, then applies them to a new
 * ProgressDialog. onSaveInstanceState writes the same fields under matching keys. Button clicks
 * reach onClick, which forwards them to the target fragment or the activity, whichever implements
 * OnDialogButtonClickListener.
 */
package pl.tellezo.android.utils.widget.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ProgressDialogFragment extends BetterDialogFragment implements DialogInterface.OnClickListener {

	public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
	public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
	public static final int BUTTON_NEUTRAL = DialogInterface.BUTTON_NEUTRAL;

	/** The Constant SAVED_MESSAGE. */
	private static final String SAVED_MESSAGE = "saved_message";

	/** The Constant SAVED_IS_INDETERMINATE. */
	private static final String SAVED_IS_INDETERMINATE = "saved_is_indeterminate";

	/** The Constant SAVED_PROGRESS_STYLE. */
	private static final String SAVED_PROGRESS_STYLE = "saved_progress_style";

	/** The Constant SAVED_POSITIVE_BUTTON. */
	private static final String SAVED_POSITIVE_BUTTON = "saved_positive_button";

	/** The Constant SAVED_NEUTRAL_BUTTON. */
	private static final String SAVED_NEUTRAL_BUTTON = "saved_neutral_button";

	/** The Constant SAVED_NEGATIVE_BUTTON. */
	private static final String SAVED_NEGATIVE_BUTTON = "saved_negative_button";

	/** The Constant SAVED_PROGRESS. */
	private static final String SAVED_PROGRESS = "saved_progress";

	/** The message. */
	private CharSequence message;

	/** The positive button text. */
	private CharSequence positiveButtonText;

	/** The neutral button text. */
	private CharSequence neutralButtonText;

	/** The negative button text. */
	private CharSequence negativeButtonText;

	/**
	 * -1 marks "no style chosen"; onCreateDialog applies a style only when it is >= 0, so the
	 * ProgressDialog default stays in that case.
	 */
	private int progressStyle = -1;

	private boolean isIndeterminate;

	/**
	 * Boxed so that null can mean the progress was never set; onSaveInstanceState leaves the key
	 * out when it is null.
	 */
	private Integer progress;

	public static ProgressDialogFragment create() {
		return new ProgressDialogFragment();
	}

	public ProgressDialogFragment() {
		super();
	}

	/**
	 * Needs a non-null Bundle and overwrites every value given through the setters with the saved
	 * one.
	 */
	private void initArgs(Bundle savedInstanceState) {
		message = savedInstanceState.getCharSequence(SAVED_MESSAGE);
		isIndeterminate = savedInstanceState.getBoolean(SAVED_IS_INDETERMINATE);
		progressStyle = savedInstanceState.getInt(SAVED_PROGRESS_STYLE);

		positiveButtonText = savedInstanceState.getCharSequence(SAVED_POSITIVE_BUTTON);
		neutralButtonText = savedInstanceState.getCharSequence(SAVED_NEUTRAL_BUTTON);
		negativeButtonText = savedInstanceState.getCharSequence(SAVED_NEGATIVE_BUTTON);
		// Bundle.getInt returns 0 when the key is missing, so a progress that was never saved
		// comes back as 0, not null. onCreateDialog treats 0 the same as unset.
		progress = savedInstanceState.getInt(SAVED_PROGRESS);
	}

	@Override
	public ProgressDialog getDialog() {
		// The cast holds because onCreateDialog always builds a ProgressDialog; the result can
		// still be null, which setProgress checks for.
		return (ProgressDialog) super.getDialog();
	}

	public CharSequence getMessage() {
		return message;
	}

	public void setMessage(CharSequence message) {
		this.message = message;
	}

	public CharSequence getNegativeButtonText() {
		return negativeButtonText;
	}

	public void setNegativeButtonText(CharSequence negativeButtonText) {
		this.negativeButtonText = negativeButtonText;
	}

	public CharSequence getNeutralButtonText() {
		return neutralButtonText;
	}

	public void setNeutralButtonText(CharSequence neutralButtonText) {
		this.neutralButtonText = neutralButtonText;
	}

	public CharSequence getPositiveButtonText() {
		return positiveButtonText;
	}

	public void setPositiveButtonText(CharSequence positiveButtonText) {
		this.positiveButtonText = positiveButtonText;
	}

	public int getProgressStyle() {
		return progressStyle;
	}

	public void setProgressStyle(int progressStyle) {
		this.progressStyle = progressStyle;
	}

	public boolean isIndeterminate() {
		return isIndeterminate;
	}

	public void setIndeterminate(boolean isIndeterminate) {
		this.isIndeterminate = isIndeterminate;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		OnDialogButtonClickListener listener = null;
		Fragment targetFragment = getTargetFragment();

		// The target fragment wins. The activity is asked only when the target is absent or is not
		// a listener.
		if (targetFragment instanceof OnDialogButtonClickListener) {
			listener = (OnDialogButtonClickListener) targetFragment;
		} else {
			Activity parent = getActivity();

			if (parent instanceof OnDialogButtonClickListener) {
				listener = (OnDialogButtonClickListener) parent;
			}
		}

		// If neither is a listener the click is dropped. The tag is passed so one listener can
		// tell several dialogs apart.
		if (listener != null) {
			listener.onDialogButtonClick(this, getTag(), which);
		}
	}

	/**
	 * On create dialog.
	 * 
	 * @param savedInstanceState the saved instance state
	 * @return the dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			initArgs(savedInstanceState);
		}

		ProgressDialog dialog = new ProgressDialog(getActivity());

		if (message != null) {
			dialog.setMessage(message);
		}

		// With the default -1 this is skipped. A value such as 1 is passed through as is.
		if (progressStyle >= 0) {
			dialog.setProgressStyle(progressStyle);
		}

		// Init buttons
		if (positiveButtonText != null) {
			// Passing this routes the click to onClick. A button is added only when its label is
			// non-null.
			dialog.setButton(BUTTON_POSITIVE, positiveButtonText, this);
		}

		if (neutralButtonText != null) {
			dialog.setButton(BUTTON_NEUTRAL, neutralButtonText, this);
		}

		if (negativeButtonText != null) {
			dialog.setButton(BUTTON_NEGATIVE, negativeButtonText, this);
		}

		// Both null and 0 skip the call. So a saved state without progress, which reads back as 0,
		// leaves the dialog untouched.
		if (progress != null && progress != 0) {
			dialog.setProgress(progress);
		}

		// Always applied, so an unset flag gives false.
		dialog.setIndeterminate(isIndeterminate);

		return dialog;
	}

	/**
	 * On save instance state.
	 * 
	 * @param outState Bundle in which to place your saved state.
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence(SAVED_MESSAGE, message);
		outState.putBoolean(SAVED_IS_INDETERMINATE, isIndeterminate);
		outState.putInt(SAVED_PROGRESS_STYLE, progressStyle);

		outState.putCharSequence(SAVED_POSITIVE_BUTTON, positiveButtonText);
		outState.putCharSequence(SAVED_NEUTRAL_BUTTON, neutralButtonText);
		outState.putCharSequence(SAVED_NEGATIVE_BUTTON, negativeButtonText);
		// An unset progress is not written, and initArgs then reads it back as 0.
		if (progress != null) {
			outState.putInt(SAVED_PROGRESS, progress);
		}
	}

	/**
	 * Kept for a recreated dialog, and shown at once when the dialog already exists.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		// Before the dialog exists, the value is only stored and shown once onCreateDialog runs.
		ProgressDialog dialog = getDialog();

		if (dialog != null) {
			dialog.setProgress(progress);
		}
	}
}
