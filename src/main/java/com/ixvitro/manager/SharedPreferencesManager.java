/*
 * Stores Java-serialised objects as Base64 strings in the private preferences file NAME, which
 * also holds the first-open flag. saveObject serialises with ObjectOutputStream and commits
 * synchronously. readObject reverses the steps and returns null instead of throwing on any decode
 * or deserialisation failure.
 */
package com.ixvitro.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serialisable objects in one preferences file, Base64 encoded.
 */
public class SharedPreferencesManager {

    private static final String NAME = "ixvitro_objects";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveObject(Context context, String key, Object value) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // value and everything it references must be Serializable; otherwise writeObject
            // throws, the exception is only printed, and the previous value under key stays as it
            // was.
            oos.writeObject(value);
            oos.close();
            getSharedPreferences(context).edit()
                    .putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** null when absent or unreadable */
    public static Object readObject(Context context, String key) {
        String s = getSharedPreferences(context).getString(key, null);
        if (s == null) {
            return null;
        }
        try {
            // NO_WRAP must match the flag used when the string was saved.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)));
            Object o = ois.readObject();
            ois.close();
            return o;
        } catch (Exception e) {
            return null;
        }
    }

    public static void removeObject(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).commit();
    }

    /** true only on the first call after installation */
    public static boolean isFristOpen(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // A missing key defaults to true, and the same call writes false, so every later call
        // reads false.
        boolean first = sp.getBoolean("isFristOpen", true);
        if (first) {
            sp.edit().putBoolean("isFristOpen", false).commit();
        }
        return first;
    }
}
