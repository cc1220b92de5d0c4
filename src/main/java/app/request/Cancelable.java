/*
 * Something that can be cancelled; cancel returns a boolean.
 */
package app.request;

public interface Cancelable {

	boolean cancel();

}
