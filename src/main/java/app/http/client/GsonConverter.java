package app.http.client;

import app.http.Converter;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonConverter implements Converter {

    private Gson gson;

    public GsonConverter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public String convertToString(Object source) {
        String result = null;

        result = gson.toJson(source);
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T convertToObject(String source, Type resultType) {
        T result = null;

        // Gson exceptions are unchecked and pass straight out; ConverterRequest turns them into a
        // ParseError. The cast is unchecked.
        result = (T) gson.fromJson(source, resultType);
        return result;
    }

}
