/*
 * Shows and dismisses dialog fragments by tag: it looks the tag up in the FragmentManager and asks
 * the DialogBuilder for a new fragment only when none with that tag exists or a restart is
 * requested. The shorter overloads default to allowing state loss and not restarting.
 */
package pl.tellezo.android.utils.widget.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class DialogController {

	private final DialogBuilder dialogBuilder;
	private final FragmentManager fragmentManager;

	public DialogController(final FragmentManager fragmentManager, final DialogBuilder dialogBuilder) {
		this.dialogBuilder = dialogBuilder;
		this.fragmentManager = fragmentManager;
	}
	
	public void dismissDialog(final String tag) {
		dismissDialog(tag, true);
	}

	public void dismissDialog(final String tag, final boolean allowStateLoss) {
		// No fragment under the tag means there is nothing to dismiss, so the call does nothing.
		final BetterDialogFragment dialog = (BetterDialogFragment) fragmentManager.findFragmentByTag(tag);
		if (dialog != null) {
			if (allowStateLoss) {
				dialog.dismissAllowingStateLoss();
			} else {
				dialog.dismiss();
			}
		}
	}

	public BetterDialogFragment showDialog(final String tag, final Bundle args) {
		return showDialog(tag, args, true);
	}
	
	public BetterDialogFragment showDialog(final String tag, final Bundle args, final boolean allowStateLoss) {
		return showDialog(tag, args, allowStateLoss, false);
	}
	
	public BetterDialogFragment showDialog(final String tag, final Bundle args, final boolean allowStateLoss, final boolean restartIfExists) {
		BetterDialogFragment dialog = (BetterDialogFragment) fragmentManager.findFragmentByTag(tag);
		if (dialog != null && restartIfExists) {
			if (allowStateLoss) {
				dialog.dismissAllowingStateLoss();
			} else {
				dialog.dismiss();
			}
			dialog = null;
		}
		// A fragment still present under the tag is returned as it is, so showing twice gives one
		// dialog; a null from the builder shows nothing and returns null.
		if (dialog == null) {
			dialog = dialogBuilder.createDialog(tag, args);
			if (dialog != null) {
				if (allowStateLoss) {
					dialog.showAllowingStateLoss(fragmentManager, tag);
				} else {
					dialog.show(fragmentManager, tag);
				}
			}
		}
		return dialog;
	}
}
