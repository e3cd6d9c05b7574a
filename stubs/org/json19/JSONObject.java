/*
 * Stand-in for org.json19, a renamed copy of org.json that the app's code imports: it hands on to
 * Android's own org.json. A JSONObject with the members the app calls; nested objects and arrays come
 * back as org.json19 types, and failures as org.json19.JSONException. As in Android's org.json,
 * getString turns numbers, booleans and JSON null into text.
 */
package org.json19;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSONObject extends org.json.JSONObject {

    public JSONObject(String source) throws JSONException {
        super(parse(source));
    }

    JSONObject(org.json.JSONObject copyFrom) {
        super(entries(copyFrom));
    }

    private static Map<String, Object> parse(String source) throws JSONException {
        try {
            return entries(new org.json.JSONObject(source));
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    private static Map<String, Object> entries(org.json.JSONObject o) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, o.opt(key));
        }
        return map;
    }

    /** An org.json value as the org.json19 type (objects and arrays wrapped, others as they are). */
    static Object as19(Object value) {
        if (value instanceof org.json.JSONObject && !(value instanceof JSONObject)) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray && !(value instanceof JSONArray)) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    @Override
    public Object get(String name) throws JSONException {
        try {
            return as19(super.get(name));
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public String getString(String name) throws JSONException {
        try {
            return super.getString(name);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public long getLong(String name) throws JSONException {
        try {
            return super.getLong(name);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public boolean getBoolean(String name) throws JSONException {
        try {
            return super.getBoolean(name);
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public JSONObject getJSONObject(String name) throws JSONException {
        try {
            return (JSONObject) as19(super.getJSONObject(name));
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public JSONArray getJSONArray(String name) throws JSONException {
        try {
            return (JSONArray) as19(super.getJSONArray(name));
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }

    @Override
    public JSONObject optJSONObject(String name) {
        return (JSONObject) as19(super.optJSONObject(name));
    }
}
