/*
 * Buyer profile built either from explicit values or from a JSON object, then read through
 * getters.
 */
package net.solnora.app.seller.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBuyer {
    private String buyerId, fullName, noHp, email;
    public DataBuyer(String buyerId, String fullName, String noHp, String email) {
        this.buyerId = buyerId;
        this.fullName = fullName;
        this.noHp = noHp;
        this.email = email;
    }

    /**
     * All four keys are required. If any is missing, the catch resets every field to an empty
     * string, including the values already read.
     */
    public DataBuyer(JSONObject obj) {
        try {
            buyerId = obj.getString("buyer_id");
            fullName = obj.getString("full_name");
            noHp = obj.getString("no_hp");
            email = obj.getString("email");
        } catch (JSONException e) {
            buyerId = "";
            fullName = "";
            noHp = "";
            email = "";
        }
    }

    public String getId() {
        return buyerId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getNoHp() {
        return noHp;
    }

    public String getEmail() {
        return email;
    }
}
