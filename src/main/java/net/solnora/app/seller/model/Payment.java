/*
 * Payment record parsed once from a JSON object in the constructor. It holds the seller's and
 * buyer's bank details, the amount, and a proof-file path turned into a full address through the
 * API base address.
 */
package net.solnora.app.seller.model;

import net.solnora.app.seller.api.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment {

    private String sellerBank, sellerBankName, sellerBankNoRek, buyerBank, buyerBankName, url;
    private double nominal;

    /**
     * Each absent key falls back to "" or 0. If a getter throws on a present key, for example a
     * non-numeric nominal, the catch stops parsing. That field and every later one stay at the
     * Java default of null or 0.
     */
    public Payment (JSONObject data) {
        try {
            if (data.has("seller_bank")) {
                sellerBank = data.getString("seller_bank");
            } else {
                sellerBank = "";
            }
            if (data.has("seller_bank_name")) {
                sellerBankName = data.getString("seller_bank_name");
            } else {
                sellerBankName = "";
            }
            if (data.has("seller_bank_no_rek")) {
                sellerBankNoRek = data.getString("seller_bank_no_rek");
            } else {
                sellerBankNoRek = "";
            }
            if (data.has("buyer_bank")) {
                buyerBank = data.getString("buyer_bank");
            } else {
                buyerBank = "";
            }
            if (data.has("buyer_bank_name")) {
                buyerBankName = data.getString("buyer_bank_name");
            } else {
                buyerBankName = "";
            }
            if (data.has("nominal")) {
                // Read as a double, so fractional amounts are kept.
                nominal = data.getDouble("nominal");
            } else {
                nominal = 0;
            }
            if (data.has("file_path")) {
                url = data.getString("file_path");
            } else {
                url = "";
            }

        } catch (JSONException e) {

        }
    }

    public String getSellerBank() {
        return sellerBank;
    }

    public String getSellerBankName() {
        return sellerBankName;
    }

    public String getSellerBankNoRek() {
        return sellerBankNoRek;
    }

    public String getBuyerBank() { return buyerBank;}

    public String getBuyerBankName() {
        return buyerBankName;
    }

    public double getNominal() {
        return nominal;
    }

    /**
     * file_path is stored relative and appended to the API base address. With no path, only the
     * base address is returned.
     */
    public String getUrl() {
        return ApiClient.getBaseUrl() + url;
    }
}
