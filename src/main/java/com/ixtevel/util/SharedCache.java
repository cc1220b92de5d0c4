/*
 * Keeps booleans, floats and Serializable objects in one private SharedPreferences file. Objects
 * are written by putObject through serialize, which Base64-encodes Java serialization bytes into a
 * string. getObject reads them back through deserialize, so a key written by putObject must be
 * read with getObject. The stored class must still be loadable and compatible at read time. Any
 * failure on either side ends up as null rather than an exception.
 */
package com.ixtevel.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.codec.binary.Base64;

public class SharedCache {
    /**
     * Every value here lives in the "MusicCache" file; commit writes synchronously on the calling
     * thread.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("MusicCache", Context.MODE_PRIVATE);
        pref.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("MusicCache", Context.MODE_PRIVATE);
        // A missing key reads as false.
        return pref.getBoolean(key, false);
    }

    /**
     * object must be Serializable, otherwise serialize returns null and null is stored.
     */
    public static void putObject(Context context, String key, Object object) {
        // Serialization happens before the file is opened. A null result still overwrites the key,
        // and getObject then reads it back as null.
        String objectStr = serialize(object);
        SharedPreferences pref = context.getSharedPreferences("MusicCache", Context.MODE_PRIVATE);
        pref.edit().putString(key, objectStr).commit();
    }

    public static Object getObject(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("MusicCache", Context.MODE_PRIVATE);
        // A missing key gives null, which deserialize passes through as a null result.
        String objectStr = pref.getString(key, null);
        return deserialize(objectStr);
    }

    /**
     * Java-serializes object and Base64-encodes the bytes; any IOException yields null.
     */
    public static String serialize(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String result = null;
        try {
            // ObjectOutputStream writes its stream header into bytes as soon as it is constructed;
            // the object follows it.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // The bytes are taken only after writeObject returns. Base64 output is ASCII, so the
            // default charset of new String leaves it unchanged.
            result = new String(Base64.encodeBase64(bytes.toByteArray()));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Null input, corrupt data or an unknown class all yield null.
     */
    public static Object deserialize(String str) {
        Object result = null;
        if (str != null) {
            // Base64 text is ASCII, so getBytes with an ASCII-compatible default charset gives the
            // same bytes that were encoded.
            byte[] base64Bytes = Base64.decodeBase64(str.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            try {
                // The constructor reads and checks the stream header, so text that is not
                // serialization data fails here, before readObject.
                ObjectInputStream ois = new ObjectInputStream(bais);
                result = ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences pref = context.getSharedPreferences("MusicCache", Context.MODE_PRIVATE);
        pref.edit().putFloat(key, value).commit();
    }

    public static float getFloat(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("MusicCache", Context.MODE_PRIVATE);
        // A missing key reads as 0.0f.
        return pref.getFloat(key, 0.0f);
    }
}
