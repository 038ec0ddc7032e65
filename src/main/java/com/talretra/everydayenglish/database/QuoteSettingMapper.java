/*
 * Converts a QuoteSetting to and from a JSON string for the Mapper interface. formatValue writes
 * only the lists that pass DeviceUtils.isNotEmptyList and a non-null mode and sort, storing each
 * enum by its text field. parseValue reads back whichever keys are present and turns those texts
 * into enums through valueText. Both methods print any JSONException and return null instead of
 * throwing it.
 */
package com.talretra.everydayenglish.database;

import com.talretra.everydayenglish.util.DeviceUtils;
import com.dalvoro.prefs.text.Mapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteSettingMapper implements Mapper<QuoteSetting> {
    /**
     * value must be non-null, since its fields are read directly. The JSON object is created only
     * when the first key is written, so a setting whose lists are all empty or null and whose mode
     * and sort are null yields null rather than the string {}.
     */
    @Override
    public String formatValue(QuoteSetting value) {
        try {
            JSONObject object = null;
            if (DeviceUtils.isNotEmptyList(value.category)) {
                object = new JSONObject();
                object.put("category", new JSONArray(value.category));
            }
            if (DeviceUtils.isNotEmptyList(value.author)) {
                if (object == null) {
                    object = new JSONObject();
                }
                object.put("author", new JSONArray(value.author));
            }
            if (DeviceUtils.isNotEmptyList(value.from)) {
                if (object == null) {
                    object = new JSONObject();
                }
                object.put("from", new JSONArray(value.from));
            }
            if (DeviceUtils.isNotEmptyList(value.manager)) {
                if (object == null) {
                    object = new JSONObject();
                }
                object.put("manager", new JSONArray(value.manager));
            }
            // mode and sort are stored as their text, for example Sort.DESC as Sort.DESC.text, so
            // changing an enum's text makes older stored strings parse to the valueText fallback.
            if (value.mode != null) {
                if (object == null) {
                    object = new JSONObject();
                }
                object.put("mode", value.mode.text);
            }
            if (value.sort != null) {
                if (object == null) {
                    object = new JSONObject();
                }
                object.put("sort", value.sort.text);
            }
            return object == null ? null : object.toString();
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return null;
    }

    /**
     * A null string gives a null setting, which is also what formatValue returns for a setting
     * with nothing to write.
     */
    @Override
    public QuoteSetting parseValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(value);
            // Parsing starts from new QuoteSetting, not DEFAULT, so a missing mode or sort stays
            // null rather than becoming ID or ASC. A list that was empty when formatted comes back
            // null, because formatValue left that key out.
            QuoteSetting setting = new QuoteSetting();
            if (object.has("category")) {
                setting.category = new ArrayList<String>();
                // If the key is present but its value is not an array, getJSONArray throws, which
                // abandons the whole parse and returns null.
                JSONArray array = object.getJSONArray("category");
                for (int i = 0; i < array.length(); i++) {
                    setting.category.add(array.getString(i));
                }
            }
            if (object.has("author")) {
                setting.author = new ArrayList<String>();
                JSONArray array = object.getJSONArray("author");
                for (int i = 0; i < array.length(); i++) {
                    setting.author.add(array.getString(i));
                }
            }
            if (object.has("from")) {
                setting.from = new ArrayList<String>();
                JSONArray array = object.getJSONArray("from");
                for (int i = 0; i < array.length(); i++) {
                    setting.from.add(array.getString(i));
                }
            }
            if (object.has("manager")) {
                setting.manager = new ArrayList<String>();
                JSONArray array = object.getJSONArray("manager");
                for (int i = 0; i < array.length(); i++) {
                    setting.manager.add(array.getString(i));
                }
            }
            if (object.has("mode")) {
                // Text that matches no Mode becomes Random, just as any unknown sort text becomes
                // ASC below.
                setting.mode = QuoteSetting.Mode.valueText(object.getString("mode"));
            }
            if (object.has("sort")) {
                setting.sort = QuoteSetting.Sort.valueText(object.getString("sort"));
            }
            return setting;
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return null;
    }
}
