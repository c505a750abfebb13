/*
 * Seller and shop profile built either from explicit values or from a JSON object, then read
 * through getters.
 */
package net.solnora.app.seller.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSeller {
    private String sellerId, fullName, noHp, email, tokoName, tokoAddress;
    /**
     * Stores the six values as given, with no defaults, so a null passed here is returned
     * unchanged by its getter.
     */
    public DataSeller(String sellerId, String fullName, String noHp, String email, String tokoName, String tokoAddress) {
        this.sellerId = sellerId;
        this.fullName = fullName;
        this.noHp = noHp;
        this.email = email;
        this.tokoName = tokoName;
        this.tokoAddress = tokoAddress;
    }

    /**
     * All six keys are read in order, and one missing key sends control to the catch. The catch
     * blanks every field, so a partly parsed object is never kept.
     */
    public DataSeller(JSONObject obj) {
        try {
            sellerId = obj.getString("seller_id");
            fullName = obj.getString("full_name");
            noHp = obj.getString("no_hp");
            email = obj.getString("email");
            tokoName = obj.getString("toko_name");
            tokoAddress = obj.getString("toko_address");
        } catch (JSONException e) {
            sellerId = "";
            fullName = "";
            noHp = "";
            email = "";
            tokoName = "";
            tokoAddress = "";
        }
    }

    public String getId() {
        return sellerId;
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

    public String getTokoName() {
        return tokoName;
    }

    public String getTokoAddress() {
        return tokoAddress;
    }
}
