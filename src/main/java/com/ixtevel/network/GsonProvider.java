/*
 * Builds one Gson instance when the class initializes and hands that same instance to every caller
 * through getInstance().getGson().
 */
package com.ixtevel.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonProvider {
	private static GsonProvider instance = new GsonProvider();
	private Gson gson;

	private GsonProvider() {
		gson = createGson();
	}

	public static GsonProvider getInstance() {
		return instance;
	}

	public Gson getGson() {
		return gson;
	}

	private Gson createGson() {
		GsonBuilder builder = new GsonBuilder();
		// Any JSON value for a Date field deserializes to null, whatever its text; Date
		// serialization keeps Gson's default because only a deserializer is registered.
		builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
			@Override
			public Date deserialize(JsonElement json, Type typeOfT,
					JsonDeserializationContext context)
					throws JsonParseException {
				return null;
			}
		});
		return builder.create();
	}
}
