/*
 * Converts between objects and JSON strings with a Jackson 1.x ObjectMapper, wrapping its checked
 * exceptions in RuntimeException so they fit the Converter signatures; ConverterRequest then
 * reports a read failure as a ParseError.
 */
package app.http.client;

import app.http.Converter;

import java.lang.reflect.Type;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class JacksonConverter implements Converter {

    private ObjectMapper mapper;

    public JacksonConverter(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public String convertToString(Object source) {
        try {
            return mapper.writeValueAsString(source);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T> T convertToObject(String source, Type resultType) {
        try {
            // The reflective Type, possibly generic such as List<Foo>, becomes a JavaType so
            // element types survive deserialisation.
            return mapper.readValue(source, TypeFactory.defaultInstance().constructType(
                resultType));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
