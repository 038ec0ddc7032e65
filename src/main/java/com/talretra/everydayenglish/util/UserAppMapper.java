package com.talretra.everydayenglish.util;

import com.dalvoro.prefs.text.Mapper;
import com.dalvoro.serializer.json.JSONSerializer;
import com.talretra.everydayenglish.entity.UserApp;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collections;

/**
 * Stores the logged-in user as the JSON of all its fields (token, userId, account and the MD5
 * password included, which the silent re-login needs). "" or null parses to null.
 */
public class UserAppMapper implements Mapper<UserApp> {

    private final JSONSerializer serializer = new JSONSerializer();

    @Override
    public String formatValue(UserApp user) {
        if (user == null) {
            return "";
        }
        try {
            // The serializer gets a one-element list, so its output is a JSON array. Element 0 is
            // the user's object.
            String array = serializer.serialize(Collections.singletonList(user));
            return new JSONArray(array).getJSONObject(0).toString();
        } catch (JSONException e) {
            // Unwritable output is stored as "", which parseValue reads back as null.
            return "";
        }
    }

    @Override
    public UserApp parseValue(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return serializer.deSerialize(new org.json.JSONObject(text), UserApp.class);
        } catch (JSONException e) {
            // Malformed stored text reads as no logged-in user instead of throwing.
            return null;
        }
    }
}
