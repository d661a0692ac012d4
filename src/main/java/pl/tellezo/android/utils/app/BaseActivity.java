/*
 * Base activity that runs at most one background task at a time and shows three tag-keyed dialogs
 * (a general progress spinner, an error message and a task progress spinner) through a
 * DialogController created in onCreate. Each task is wrapped in an AsyncTask whose UI-thread
 * callbacks show or dismiss the task spinner, clear the running-task field and then forward to the
 * ActivityTask hooks. Dialog fragments report cancel and dismiss back through the listener
 * interfaces: cancelling the task spinner cancels the task, while cancelling the general spinner
 * or dismissing the error dialog calls an overridable hook. Destroying the activity cancels any
 * running task.
 */
package pl.tellezo.android.utils.app;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorlatec.watchface.library.mobile.R;

import pl.tellezo.android.utils.widget.dialogs.BetterDialogFragment;
import pl.tellezo.android.utils.widget.dialogs.DialogBuilder;
import pl.tellezo.android.utils.widget.dialogs.DialogController;
import pl.tellezo.android.utils.widget.dialogs.DialogUtils;
import pl.tellezo.android.utils.widget.dialogs.OnDialogButtonClickListener;
import pl.tellezo.android.utils.widget.dialogs.OnDialogCancelListener;
import pl.tellezo.android.utils.widget.dialogs.OnDialogDismissListener;

public abstract class BaseActivity extends FragmentActivity implements DialogBuilder, OnDialogButtonClickListener, OnDialogCancelListener, OnDialogDismissListener {
	
	private static final String ARGS_DIALOG_IS_CANCELABLE = "args_dialog_is_cancelable";
    private static final String ARGS_DIALOG_MESSAGE = "args_dialog_message";
	private static final String TAG = BaseActivity.class.getSimpleName();
	
	private static final String DIALOG_ERROR = TAG + ".dialog_error";
	private static final String DIALOG_PROGRESS = TAG + ".dialog_progress";
	private static final String DIALOG_TASK_PROGRESS = TAG + ".dialog_task_progress";

    /**
     * Non-null exactly while a task runs; set by executeTask and cleared in the wrapper's
     * onPostExecute or onCancelled, which is what lets the next task start.
     */
    private ActivityAsyncTask activityAsyncTask;
    /**
     * Created in onCreate, so every dialog method here requires onCreate to have run first.
     */
    private DialogController dialogController;

    private ActivityAsyncTask createAsyncTask(final ActivityTask task) {
        return new ActivityAsyncTask(task);
    }

    private void dismissTaskProgress() {
        dialogController.dismissDialog(DIALOG_TASK_PROGRESS);
    }

    /**
     * The flag decides whether the user can cancel the spinner; such a cancel reaches
     * onDialogCancel and stops the task.
     */
    private void showTaskProgress(final boolean cancelable) {
        final Bundle args = new Bundle();
        args.putBoolean(ARGS_DIALOG_IS_CANCELABLE, cancelable);
        dialogController.showDialog(DIALOG_TASK_PROGRESS, args);
    }

	public void cancelCurrentTask() {
        if (activityAsyncTask != null) {
            activityAsyncTask.cancelTask();
        }
    }
	
	@Override
	public BetterDialogFragment createDialog(final String tag, final Bundle args) {
		// Stays null for an unknown tag, in which case the controller shows nothing and returns
		// null.
		BetterDialogFragment dialog = null;
		if (DIALOG_PROGRESS.equals(tag)) {
			dialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), ProgressDialog.STYLE_SPINNER);
			// The flag comes from the Bundle built in showProgress; getBoolean gives false if the
			// key is absent.
			dialog.setCancelable(args.getBoolean(ARGS_DIALOG_IS_CANCELABLE));
		} else if (DIALOG_ERROR.equals(tag)) {
			// The message comes from the Bundle built in showErrorDialog; the single button uses
			// the platform OK string.
			dialog = DialogUtils.createErrorDialog(args.getString(ARGS_DIALOG_MESSAGE), getString(android.R.string.ok));
        } else if (DIALOG_TASK_PROGRESS.equals(tag)) {
            dialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(args.getBoolean(ARGS_DIALOG_IS_CANCELABLE));
        }
		return dialog;
	}

	public void dismissDialog(final String tag) {
		dialogController.dismissDialog(tag);
	}

	public void dismissProgress() {
		dialogController.dismissDialog(DIALOG_PROGRESS);
	}

    /**
     * Returns false without queuing when a task is already running, so calling this twice in a row
     * starts only the first task; the caller must try again after it ends.
     */
    protected boolean executeTask(final ActivityTask task) {
        boolean success = true;
        if (activityAsyncTask == null) {
            activityAsyncTask = createAsyncTask(task);
            // Runs with one null parameter, which the wrapper's doInBackground ignores.
            activityAsyncTask.execute(new Void[]{ null });
        } else {
            success = false;
        }
        return success;
    }
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogController = new DialogController(getSupportFragmentManager(), this);
	}

    @Override
	protected void onDestroy() {
        // Cancelling here makes a running task end through onCancelled instead of onPostExecute
        // once the activity is going away.
        cancelCurrentTask();
		super.onDestroy();
	}

	@Override
	public void onDialogButtonClick(final BetterDialogFragment dialog, final String tag, final int which) {
	}

	@Override
	public void onDialogCancel(final BetterDialogFragment dialog, final String tag) {
		if (DIALOG_PROGRESS.equals(tag)) {
			onProgressDialogCancel();
        } else if (DIALOG_TASK_PROGRESS.equals(tag)) {
            // The task spinner can only be cancelled by the user if the task was cancellable, and
            // doing so stops the running task.
            cancelCurrentTask();
        }
	}
	
	@Override
	public void onDialogDismiss(BetterDialogFragment dialog, String tag) {
		if (DIALOG_ERROR.equals(tag)) {
			onErrorDialogDismiss();
		}
	}

	protected void onErrorDialogDismiss() {
	}

	protected void onProgressDialogCancel() {
	}
	
	@Override
	public Intent registerReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
		return super.registerReceiver(receiver, filter);
	}

	/**
	 * If a dialog with this tag is already present, the existing fragment is returned instead of a
	 * new one.
	 */
	public BetterDialogFragment showDialog(final String tag, final Bundle args) {
		return dialogController.showDialog(tag, args);
	}

	public void showErrorDialog(final int resId) {
		showErrorDialog(getString(resId));
	}

	public void showErrorDialog(final String message) {
		final Bundle args = new Bundle();
		args.putString(ARGS_DIALOG_MESSAGE, message);
		dialogController.showDialog(DIALOG_ERROR, args);
	}

	public void showProgress() {
		showProgress(true);
	}

	/**
	 * A repeated call while the spinner is up reuses the existing fragment, so the cancelable flag
	 * of the first call stays in force.
	 */
	public void showProgress(final boolean cancelable) {
		final Bundle args = new Bundle();
		args.putBoolean(ARGS_DIALOG_IS_CANCELABLE, cancelable);
		dialogController.showDialog(DIALOG_PROGRESS, args);
	}

	@Override
	public void unregisterReceiver(final BroadcastReceiver receiver) {
		super.unregisterReceiver(receiver);
	}

    private class ActivityAsyncTask extends AsyncTask<Void, Void, Object> {
        private final ActivityTask task;

        private ActivityAsyncTask(final ActivityTask task) {
            this.task = task;
        }

        public void cancelTask() {
            // AsyncTask.cancel stops onPostExecute from running and leads to onCancelled,
            // interrupting the thread only if the task allows it; the task's own flag lets
            // doInBackground poll isCancelled and stop early.
            cancel(task.mayInterruptWhileRunning());
            task.setCancelled();
        }

        @Override
        protected Object doInBackground(Void... params) {
            // Runs on a background thread; the result goes unchanged to onPostExecute, or to
            // onCancelled if the task was cancelled.
            return task.doInBackground();
        }

        @Override
        protected void onCancelled(final Object o) {
            super.onCancelled(o);
            if (task.showProgress()) {
                dismissTaskProgress();
            }
            // Cleared before the task's hook runs, so a hook that calls executeTask is not
            // refused.
            activityAsyncTask = null;
            task.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown on the UI thread before the task's own pre-execute hook runs.
            if (task.showProgress()) {
                showTaskProgress(task.isCancellable());
            }
            task.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (task.showProgress()) {
                dismissTaskProgress();
            }
            // As in onCancelled, cleared before the hook so a follow-up task can be started from
            // it.
            activityAsyncTask = null;
            task.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
