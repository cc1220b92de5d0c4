// Stand-in for ControlDLNA (not served): a local UPnP media server device plus an HTTP
// server giving each item's file at /<itemId>. An unset (0.0.0.0) address binds to loopback.
package com.github.nutomic.controldlna.gui;

import android.os.Build;

import com.github.nutomic.controldlna.localroute.b_2;
import com.github.nutomic.controldlna.localroute.c;

import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.types.DeviceType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;

public class MediaServer implements Runnable {
	private final LocalDevice device;
	private final ServerSocket serverSocket;
	private final String address;

	public MediaServer(InetAddress localAddress) throws IOException {
		if (localAddress.isAnyLocalAddress()) localAddress = InetAddress.getLoopbackAddress();
		serverSocket = new ServerSocket(0, 50, localAddress);
		address = localAddress.getHostAddress() + ":" + serverSocket.getLocalPort();
		device = new LocalDevice(new DeviceType("schemas-upnp-org", "MediaServer", 1),
				new DeviceDetails(Build.MODEL + " MediaServer"));
		Thread thread = new Thread(this, "MediaServer");
		thread.setDaemon(true);
		thread.start();
	}

	public LocalDevice getDevice() {
		return device;
	}

	public String getAddress() {
		return address;
	}

	public void stopServer() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			String[] request = String.valueOf(in.readLine()).split(" ");
			for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
			}
			b_2 node = request.length > 1 && request[1].startsWith("/") ? c.a(request[1].substring(1)) : null;
			File file = node == null || node.a() == null ? null : new File(node.a());
			OutputStream out = socket.getOutputStream();
			if (file == null || !file.isFile()) {
				out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
			} else {
				String type = URLConnection.guessContentTypeFromName(file.getName());
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
						+ "\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes("ISO-8859-1"));
				if (!request[0].equals("HEAD")) {
					InputStream data = new FileInputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = data.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					data.close();
				}
			}
			out.flush();
		} catch (IOException e) {
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
