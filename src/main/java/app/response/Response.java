/*
 * Carries a numeric code, a description and a payload of any type T through plain getters and
 * setters. Nothing is checked, so any int, a null description and a null payload are all accepted
 * and kept as given.
 */
package app.response;

/**
 * Mutable holder. Until a setter runs, code is 0 and description and payload are null.
 */
public class Response<T> {
    private int code;
    private String description;
    private T payload;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public T getPayload() {
        return payload;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        // The text starts with "Response". A null field prints as "null".
        return "Response [code=" + code + ", description=" + description + ", payload=" + payload + "]";
    }
}
