/*
 * Dialog fragment base that forwards cancel and dismiss events, with its tag, to the target
 * fragment or else the host activity when either implements the matching listener, and that can
 * add itself to a FragmentManager while allowing state loss.
 */
package pl.tellezo.android.utils.widget.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class BetterDialogFragment extends DialogFragment {
	
	@Override
	public void onCancel(final DialogInterface dialog) {
		// The superclass handles the cancel first; the listener lookup then prefers a target
		// fragment and falls back to the activity, doing nothing if neither implements the
		// listener.
		super.onCancel(dialog);
        OnDialogCancelListener listener = null;
		final Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof OnDialogCancelListener) {
            listener = (OnDialogCancelListener) targetFragment;
        } else {
            final Activity parent = getActivity();
            if (parent instanceof OnDialogCancelListener) {
                listener = (OnDialogCancelListener) parent;
            }
        }
        if (listener != null) {
            listener.onDialogCancel(this, getTag());
        }
	}
	
	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);

        OnDialogDismissListener listener = null;
        final Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof OnDialogDismissListener) {
            listener = (OnDialogDismissListener) targetFragment;
        } else {
            final Activity parent = getActivity();
            if (parent instanceof OnDialogDismissListener) {
                listener = (OnDialogDismissListener) parent;
            }
        }
        if (listener != null) {
            listener.onDialogDismiss(this, getTag());
        }
	}
	
	public void showAllowingStateLoss(final FragmentManager manager, final String tag) {
		final FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// Committing this way avoids the exception a normal commit throws after the host has saved
		// its state, at the cost that the add can be lost on restore.
		ft.commitAllowingStateLoss();
	}
}
