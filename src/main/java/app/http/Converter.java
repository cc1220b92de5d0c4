/*
 * Converts objects to strings and strings back to objects of a reflected Type.
 */
package app.http;

import java.lang.reflect.Type;

public interface Converter {

	String convertToString(Object data);

	<T> T convertToObject(String data, Type type);

}
