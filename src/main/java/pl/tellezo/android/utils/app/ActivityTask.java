package pl.tellezo.android.utils.app;

/**
 * Unit of work run by BaseActivity on an AsyncTask; flags set here decide whether a progress
 * dialog is shown and whether it can be cancelled.
 */
public abstract class ActivityTask<Result> {

	private boolean cancellable = true;
    /**
     * Volatile because the UI thread sets it while doInBackground reads it on a worker thread.
     */
    private volatile boolean cancelled = false;
    private boolean mayInterruptWhileRunning = true;
	private boolean showProgress = true;

    public boolean isCancellable() {
		return cancellable;
	}

	public void setCancellable(boolean cancellable) {
		this.cancellable = cancellable;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * @return {@code true} if execution of this task may be interrupted while
	 *         running.
	 */
	public boolean mayInterruptWhileRunning() {
		return mayInterruptWhileRunning;
	}

    /**
     * Runs off the UI thread; its result is passed to onPostExecute unless the task is cancelled.
     */
    public abstract Result doInBackground();

    public void onCancelled() {
    }

	public void onPostExecute(final Result result) {
	}

	public void onPreExecute() {
	}

	/**
	 * Only raises the flag; work in doInBackground stops early only if it polls isCancelled.
	 */
	public void setCancelled() {
        this.cancelled = true;
	}

	/**
	 * @param mayInterruptWhileRunning
	 *            if {@code true}, the thread executing this task may be
	 *            interrupted.
	 */
	public void setMayInterruptWhileRunning(
			final boolean mayInterruptWhileRunning) {
		this.mayInterruptWhileRunning = mayInterruptWhileRunning;
	}

	public void setShowProgress(final boolean showProgress) {
		this.showProgress = showProgress;
	}

	public boolean showProgress() {
		return showProgress;
	}

}
