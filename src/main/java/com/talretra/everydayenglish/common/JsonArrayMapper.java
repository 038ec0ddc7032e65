/*
 * Converts preference text to and from an org.json JSONArray. formatValue casts and serializes,
 * and parseValue parses; null input, or text that fails to parse, comes back as null instead of
 * throwing.
 */
package com.talretra.everydayenglish.common;

import com.talretra.everydayenglish.util.DeviceUtils;
import com.dalvoro.prefs.text.Mapper;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayMapper implements Mapper
{
	@Override
	public String formatValue(Object value)
	{
		return toJsonString((JSONArray) value);
	}

	@Override
	public Object parseValue(String value)
	{
		return parseJsonArray(value);
	}

	public String toJsonString(JSONArray jsonArray)
	{
		if (jsonArray != null)
		{
			return jsonArray.toString();
		}
		return null;
	}

	public JSONArray parseJsonArray(String jsonString)
	{
		JSONArray array = null;
		try
		{
			if (DeviceUtils.isNotEmptyString(jsonString))
			{
				array = new JSONArray(jsonString);
			}
		}
		catch (JSONException e)
		{
			// The error is only printed, and null is returned.
			e.printStackTrace();
		}
		return array;
	}
}
