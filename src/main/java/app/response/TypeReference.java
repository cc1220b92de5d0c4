/*
 * Reads the type argument T once, in the constructor, from the subclass's generic superclass, and
 * keeps it for getType.
 */
package app.response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures the generic type of an anonymous subclass, e.g.
 * new TypeReference&lt;Response&lt;UserInfo&gt;&gt;(){}.getType().
 */
public abstract class TypeReference<T> {
    private final Type type;

    protected TypeReference() {
        // This needs a direct subclass that names a concrete argument. A raw subclass has a plain
        // Class as its superclass, and the cast then throws ClassCastException.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
