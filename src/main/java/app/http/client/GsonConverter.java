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
        return gson.toJson(source);
    }

    @Override
    public <T> T convertToObject(String source, Type resultType) {
        // Gson exceptions are unchecked and pass straight out; ConverterRequest turns them into a
        // ParseError. The conversion is unchecked.
        return gson.fromJson(source, resultType);
    }

}
