/*
 * Dialog fragment that builds a platform AlertDialog from settable title, message, icon, up to
 * three button labels, a cancelable flag and an optional layout resource. Setters fill the fields
 * before the dialog is shown; onCreateDialog turns the set ones into dialog parts, and
 * onSaveInstanceState writes them to the bundle that initArgs reads back when the fragment is
 * recreated. Each button click is routed, with the fragment's tag and the button id, to the target
 * fragment or else the host activity, whichever first implements OnDialogButtonClickListener.
 */
package pl.tellezo.android.utils.widget.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

public class AlertDialogFragment extends BetterDialogFragment implements DialogInterface.OnClickListener {
	
	private static final String TAG = AlertDialogFragment.class.getSimpleName();

	private static final String ARGS_CANCELABLE = TAG + ".args_cancelable";
	private static final String ARGS_CUSTOM_VIEW = TAG + ".args_custom_view";
	private static final String ARGS_EXTRAS = TAG + ".args_extras";
	private static final String ARGS_ICON_ID = TAG + ".args_icon_id";
    private static final String ARGS_MESSAGE = TAG + ".args_message";
    private static final String ARGS_NEGATIVE_BUTTON_TEXT = TAG + ".args_negative_button_text";
	private static final String ARGS_NEUTRAL_BUTTON_TEXT = TAG + ".args_neutral_button_text";
	private static final String ARGS_POSITIVE_BUTTON_TEXT = TAG + ".args_positive_button_text";
    private static final String ARGS_TITLE = TAG + ".args_title";
	
	/**
	 * The legacy platform ids map to the negative, neutral and positive buttons, and are the
	 * values listeners receive as which.
	 */
	public static final int BUTTON_NEGATIVE = AlertDialog.BUTTON2;
	public static final int BUTTON_NEUTRAL = AlertDialog.BUTTON3;
	public static final int BUTTON_POSITIVE = AlertDialog.BUTTON1;

    private boolean cancelable = true;
	/**
	 * Not saved; inflated again from customViewId each time the dialog is created, so it is null
	 * until then.
	 */
	private View customView;
	private int customViewId;
	/**
	 * Carried along and saved with the state for the caller's own data; the dialog itself does not
	 * read it.
	 */
	private Bundle extras;
	/**
	 * 0 means no icon; only positive ids are applied to the dialog.
	 */
	private int iconId = 0;
	private CharSequence message;
	private CharSequence negativeButtonText;
	private CharSequence neutralButtonText;
	private CharSequence positiveButtonText;
	private CharSequence title;

	public static AlertDialogFragment create() {
		return new AlertDialogFragment();
	}
	
	/**
	 * Reads back exactly the keys written in onSaveInstanceState; missing keys give null, false or
	 * 0, which would mean no title, no buttons and a dialog that cannot be cancelled.
	 */
	private void initArgs(final Bundle savedInstanceState) {
		positiveButtonText = savedInstanceState.getCharSequence(ARGS_POSITIVE_BUTTON_TEXT);
		neutralButtonText = savedInstanceState.getCharSequence(ARGS_NEUTRAL_BUTTON_TEXT);
		negativeButtonText = savedInstanceState.getCharSequence(ARGS_NEGATIVE_BUTTON_TEXT);
		title = savedInstanceState.getCharSequence(ARGS_TITLE);
		message = savedInstanceState.getCharSequence(ARGS_MESSAGE);
		cancelable = savedInstanceState.getBoolean(ARGS_CANCELABLE);
		iconId = savedInstanceState.getInt(ARGS_ICON_ID);
		extras = savedInstanceState.getBundle(ARGS_EXTRAS);
		customViewId = savedInstanceState.getInt(ARGS_CUSTOM_VIEW);
	}

    /**
     * Overridable factory; a subclass may return its own configured AlertDialog, and the fields
     * are applied on top of it.
     */
    protected AlertDialog createDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).create();
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void setCancelable(final boolean cancelable) {
        this.cancelable = cancelable;
    }

    public View getCustomView() {
		return customView;
	}

	/**
	 * Only the id is stored; the view is inflated in onCreateDialog, so this must be called before
	 * the dialog is shown.
	 */
	public void setCustomView(final int layoutId) {
		customViewId = layoutId;
	}

	public int getCustomViewId() {
		return customViewId;
	}

	public Bundle getExtras() {
		return extras;
	}

	public void setExtras(final Bundle extras) {
		this.extras = extras;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(final int iconId) {
		this.iconId = iconId;
	}

	public CharSequence getMessage() {
		return message;
	}

	public void setMessage(final CharSequence message) {
		this.message = message;
	}

	public CharSequence getNegativeButtonText() {
		return negativeButtonText;
	}

	public void setNegativeButtonText(final CharSequence buttonText) {
		negativeButtonText = buttonText;
	}

	public CharSequence getNeutralButtonText() {
		return neutralButtonText;
	}

	public void setNeutralButtonText(final CharSequence buttonText) {
		neutralButtonText = buttonText;
	}

	public CharSequence getPositiveButtonText() {
		return positiveButtonText;
	}

	public void setPositiveButtonText(final CharSequence buttonText) {
		positiveButtonText = buttonText;
	}

	public CharSequence getTitle() {
		return title;
	}

	public void setTitle(final CharSequence title) {
		this.title = title;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
        // The target fragment takes priority; the host activity is used only if the target
        // fragment is missing or does not implement the listener, and if neither does, the click
        // is dropped.
        OnDialogButtonClickListener listener = null;
		final Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof OnDialogButtonClickListener) {
            listener = (OnDialogButtonClickListener) targetFragment;
        } else {
            final Activity parent = getActivity();
            if (parent instanceof OnDialogButtonClickListener) {
                listener = (OnDialogButtonClickListener) parent;
            }
        }
        if (listener != null) {
            listener.onDialogButtonClick(this, getTag(), which);
        }
	}
	
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Null on first creation, where the values given to the setters are used as they are;
        // after recreation the fields are restored from the bundle.
        if (savedInstanceState != null) {
            initArgs(savedInstanceState);
        }

        final AlertDialog dialog = createDialog(savedInstanceState);
		if (title != null) {
            dialog.setTitle(title);
		}
		
		if (message != null) {
            dialog.setMessage(message);
		}
		
		if (iconId > 0) {
            dialog.setIcon(iconId);
		}

		// A null label leaves that button out, so setting only a positive label gives a
		// single-button dialog.
		if (positiveButtonText != null) {
            dialog.setButton(BUTTON_POSITIVE, positiveButtonText, this);
		}
		
		if (neutralButtonText != null) {
            dialog.setButton(BUTTON_NEUTRAL, neutralButtonText, this);
		}
		
		if (negativeButtonText != null) {
            dialog.setButton(BUTTON_NEGATIVE, negativeButtonText, this);
		}

        dialog.setCancelable(cancelable);

		// Inflated with a null parent because setView attaches it; the inflated view is kept so
		// getCustomView can return it.
		if (customViewId > 0) {
			final LayoutInflater li = LayoutInflater.from(getActivity());
			customView = li.inflate(customViewId, null);
			dialog.setView(customView);
		}
        return dialog;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Every field that onCreateDialog reads, except the inflated view, is saved so a recreated
		// fragment rebuilds the same dialog.
		outState.putCharSequence(ARGS_POSITIVE_BUTTON_TEXT, positiveButtonText);
		outState.putCharSequence(ARGS_NEUTRAL_BUTTON_TEXT, neutralButtonText);
		outState.putCharSequence(ARGS_NEGATIVE_BUTTON_TEXT, negativeButtonText);
		outState.putCharSequence(ARGS_TITLE, title);
		outState.putCharSequence(ARGS_MESSAGE, message);
		outState.putBoolean(ARGS_CANCELABLE, cancelable);
		outState.putInt(ARGS_ICON_ID, iconId);
		outState.putBundle(ARGS_EXTRAS, extras);
		outState.putInt(ARGS_CUSTOM_VIEW, customViewId);
	}
}
