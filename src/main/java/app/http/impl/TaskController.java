/*
 * Runs a BaseTask on an ExecutorService as a small state machine. start moves INIT to RUNNING,
 * pause moves RUNNING to PAUSED, and resume resubmits the same task and moves back to RUNNING.
 * stop moves any state to STOPED, and a command issued in any other state does nothing. pause and
 * stop act only through the task's paused flag.
 */
package app.http.impl;

import app.http.TaskControl;

import java.util.concurrent.ExecutorService;

class TaskController implements TaskControl {

	private State state = State.INIT;
	private BaseTask<?> task;
	private ExecutorService executor;

	enum State {
		INIT, RUNNING, PAUSED, STOPED
	}

	public TaskController(ExecutorService executor, BaseTask<?> task) {
		this.task = task;
		this.executor = executor;
		this.task.setControl(this);
	}

	@Override
	public void start() {
		if (state == State.INIT) {
			executor.submit(task);
			state = State.RUNNING;
		}
	}

	@Override
	public void pause() {
		if (state == State.RUNNING) {
			task.setPaused(true);
			state = State.PAUSED;
		}
	}

	@Override
	public void resume() {
		if (state == State.PAUSED) {
			task.setPaused(false);
			executor.submit(task);
			state = State.RUNNING;
		}
	}

	@Override
	public void stop() {
		if (state != State.STOPED) {
			task.setPaused(true);
			// Nothing leads out of STOPED, so the dropped task reference is never used again.
			task = null;
			state = State.STOPED;
		}
	}
	
}
