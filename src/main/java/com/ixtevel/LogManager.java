/*
 * Copies logcat output for the current process into a log file in a directory named ixteVel.
 * getInstance builds one shared LogManager that picks the directory and records the pid.
 * startLogging creates a LogcatThread that opens a timestamped file and reads logcat in the
 * background, and stopLogging asks that thread to end. The directory path is static and shared by
 * every instance and thread.
 */
package com.ixtevel;

import android.content.Context;
import android.os.Environment;

import com.ixtevel.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Singleton that copies this process's logcat lines into a timestamped file under a ixteVel
 * directory.
 */
public class LogManager {

	private int pid;
	/**
	 * Created by the first getInstance call; any Context passed to later calls is ignored.
	 */
	private static LogManager instance = null;
	private static String logDir;
	private LogcatThread logcatThread = null;

	private LogManager(Context context) {
		initLogDir(context);
		pid = android.os.Process.myPid();
	}

	public void initLogDir(Context context) {
		String state = Environment.getExternalStorageState();
		// Uses external storage when it is mounted, otherwise the app's private files directory;
		// both paths end in "ixteVel".
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			logDir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "ixteVel";
		} else {
			logDir = context.getFilesDir().getAbsolutePath() + File.separator
					+ "ixteVel";
		}
		File dir = new File(logDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static LogManager getInstance(Context context) {
		if (instance == null) {
			instance = new LogManager(context);
		}
		return instance;
	}

	public void startLogging() {
		// A thread is reused only until stopLogging clears it, so after a stop the next call
		// creates a new thread and a new log file.
		if (logcatThread == null) {
			logcatThread = new LogcatThread(String.valueOf(pid), logDir);
		}
		logcatThread.start();
	}

	public void stopLogging() {
		if (logcatThread != null) {
			// The flag is checked only between reads, so the thread ends only after its current
			// blocking readLine returns, which can mean one more logcat line.
			logcatThread.requestStop();
			logcatThread = null;
		}
	}


	/**
	 * Reads logcat output and writes the lines containing this process id to a log file.
	 */
	private class LogcatThread extends Thread {

		private String tag;
		private Process process;
		private BufferedReader reader = null;
		private boolean running = true;
		String command = null;
		private FileOutputStream output = null;

		public LogcatThread(String pid, String directory) {
			this.tag = pid;
			try {
				output = new FileOutputStream(new File(directory,
						"ixteVel-" + LogUtil.getFileNameTimestamp() + ".log"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			command = "logcat  | grep \"(" + this.tag + ")\"";
		}

		public void requestStop() {
			running = false;
		}

		@Override
		public void run() {
			try {
				process = Runtime.getRuntime().exec(command);
				reader = new BufferedReader(new InputStreamReader(
						process.getInputStream()), 1024);
				String line = null;
				while (running && (line = reader.readLine()) != null) {
					if (!running) {
						break;
					}
					if (line.length() == 0) {
						continue;
					}

					// The pid text may appear anywhere in the line, so pid 123 also matches a line
					// containing 1234. Lines are dropped when the file could not be opened.
					if (output != null && line.contains(tag)) {
						output.write((LogUtil.getLogTimestamp() + "  " + line + "\n")
								.getBytes());
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (process != null) {
					process.destroy();
					process = null;
				}
				if (reader != null) {
					try {
						reader.close();
						reader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					output = null;
				}
			}

		}
	}

}
