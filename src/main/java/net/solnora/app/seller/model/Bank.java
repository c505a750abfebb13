/*
 * Holds one bank account record, filled from a JSON object by set() and then read through getters.
 * Every field starts as an empty string, so an object that was never filled reads as empty values.
 */
package net.solnora.app.seller.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Bank {
    private String qId = "";
    private String qReceiver = "";
    private String qBankName = "";
    private String qBankNoRek = "";

    public void set(JSONObject data) {
        try {
            // A missing bank_id keeps the id from an earlier call, while the other three fields
            // are reset to empty when their key is absent.
            if (data.has("bank_id")) {
                qId = data.getString("bank_id");
            }
            if (data.has("bank_receiver")) {
                qReceiver = data.getString("bank_receiver");
            } else {
                qReceiver = "";
            }
            if (data.has("bank_name")) {
                qBankName = data.getString("bank_name");
            } else {
                qBankName = "";
            }
            if (data.has("bank_no_rek")) {
                qBankNoRek = data.getString("bank_no_rek");
            } else {
                qBankNoRek = "";
            }

        } catch (JSONException ignored) {
        }
    }

    public String getBankId() {
        return qId;
    }

    public String getBankName() {
        return qBankName;
    }

    public String getReceiver() {
        return qReceiver;
    }

    public String getBankNoRek() {
        return qBankNoRek;
    }
}
