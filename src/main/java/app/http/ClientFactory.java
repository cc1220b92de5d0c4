/*
 * Creates one client for each request style: blocking, listener, future, file and image.
 */
package app.http;

public interface ClientFactory {

	BlockingClient newBlockingClient();

	ListenerClient newListenerClient();

	FutureClient newFutureClient();

	FileClient newFileClient();

	ImageClient newImageClient();

}
