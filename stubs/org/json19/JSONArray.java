/*
 * Stand-in for org.json19, a renamed copy of org.json that the app's code imports: it hands on to
 * Android's own org.json. A JSONArray with the members the app calls (length, getJSONObject); the
 * objects it holds come back as org.json19.JSONObject.
 */
package org.json19;

public class JSONArray extends org.json.JSONArray {

    JSONArray(org.json.JSONArray copyFrom) {
        for (int i = 0; i < copyFrom.length(); i++) {
            put(copyFrom.opt(i));
        }
    }

    @Override
    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return (JSONObject) JSONObject.as19(super.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw JSONException.of(e);
        }
    }
}
