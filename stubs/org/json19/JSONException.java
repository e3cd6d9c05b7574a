/*
 * Stand-in for org.json19, a renamed copy of org.json that the app's code imports: it hands on to
 * Android's own org.json. This is its checked exception; the org.json19 classes turn every
 * org.json.JSONException into one of these, so the app's catch blocks see it.
 */
package org.json19;

public class JSONException extends org.json.JSONException {

    public JSONException(String message) {
        super(message);
    }

    static JSONException of(org.json.JSONException e) {
        if (e instanceof JSONException) {
            return (JSONException) e;
        }
        JSONException x = new JSONException(e.getMessage());
        x.initCause(e);
        return x;
    }
}
