/*
 * Commands that drive a task's lifecycle: start, pause, resume and stop.
 */
package app.http;

public interface TaskControl {

	void start();

	void pause();

	void resume();

	void stop();

}
