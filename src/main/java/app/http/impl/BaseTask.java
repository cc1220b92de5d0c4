/*
 * Base for tasks that run on an executor. It holds the paused flag that a task body polls and the
 * TaskControl that drives the task, and cancel only raises that flag.
 */
package app.http.impl;

import app.http.TaskControl;
import app.request.Cancelable;

import java.util.concurrent.Callable;

public abstract class BaseTask<T> implements Cancelable, Callable<T> {

	private TaskControl control;
	private boolean paused;

	public BaseTask() {
	}

	@Override
	public boolean cancel() {
		return setPaused(true);
	}

	public void setControl(TaskControl control) {
		this.control = control;
	}

	public TaskControl getControl() {
		return control;
	}

	public boolean setPaused(boolean paused) {
		this.paused = paused;
		return true;
	}

	public boolean isPaused() {
		return paused;
	}

}
