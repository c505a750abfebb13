/*
 * Holds the common reply envelope that Gson fills from each endpoint's JSON: a success flag, a
 * message, and untyped parameter and data payloads. The getters convert those payloads into
 * org.json objects or arrays on demand.
 */
package net.solnora.app.seller.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QResponse {

    @SerializedName("status")
    private boolean status;
    @SerializedName("message")
    private String message;
    @SerializedName("parameter")
    private Object parameter;
    @SerializedName("data")
    private Object data;

    public QResponse(
            boolean status,
            String message,
            Object parameter,
            Object data) {
        this.status = status;
        this.message = message;
        this.parameter = parameter;
        this.data = data;
    }

    public boolean getStatus() {
        return this.status;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Gson keeps untyped JSON as maps, lists and doubles, so this method re-serializes the value
     * and parses it again. A missing payload becomes "null", which fails to parse and yields an
     * empty object; an array payload also yields an empty object.
     */
    public JSONObject getParams() {
        try {
            return new JSONObject(new Gson().toJson(parameter));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONObject getData() {
        try {
            return new JSONObject(new Gson().toJson(data));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The reverse applies here: an object or missing payload yields an empty array.
     */
    public JSONArray getDatas() {
        try {
            return new JSONArray(new Gson().toJson(data));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
