/*
 * Order group record, either built directly or filled from JSON by set(). Its item list is kept as
 * serialized JSON text and parsed again on each getItems() call. A group made with the no-argument
 * constructor holds nulls and a zero status until set() runs.
 */
package net.solnora.app.seller.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group {
    private int qStatus;
    /**
     * qItems holds JSON array text, not a live array.
     */
    private String qName, qGroupId, qSellerId, qBuyerId, qSellerNote, qBuyerNote, qTimestamp, qItems;

    public Group() {}

    public Group(String _group_id, String _seller_id, String _buyer_id, String _name, String _timestamp, String _seller_note, String _buyer_note, String _list_item, int _status) {
        this.qGroupId = _group_id;
        this.qSellerId = _seller_id;
        this.qBuyerId = _buyer_id;
        this.qName = _name;
        this.qSellerNote = _seller_note;
        this.qBuyerNote = _buyer_note;
        this.qTimestamp = _timestamp;
        this.qStatus = _status;
        this.qItems = _list_item;
    }

    /**
     * Keys that are present overwrite fields. Missing ids, name, timestamp and status keep their
     * current values, missing notes become empty, and missing items become "[]".
     */
    public void set(JSONObject obj) {
        try {
            if (obj.has("group_id")) {
                qGroupId = obj.getString("group_id");
            }
            if (obj.has("seller_id")) {
                qSellerId = obj.getString("seller_id");
            }
            if (obj.has("buyer_id")) {
                qBuyerId = obj.getString("buyer_id");
            }
            if (obj.has("name")) {
                qName = obj.getString("name");
            }
            if (obj.has("timestamp")) {
                qTimestamp = obj.getString("timestamp");
            }
            if (obj.has("buyer_note")) {
                qBuyerNote = obj.getString("buyer_note");
            } else {
                qBuyerNote = "";
            }
            if (obj.has("seller_note")) {
                qSellerNote = obj.getString("seller_note");
            } else {
                qSellerNote = "";
            }
            // getInt throws if status cannot be read as a number. The catch then skips the items
            // step, so qItems keeps its previous value.
            if (obj.has("status")) {
                qStatus = obj.getInt("status");
            }
            if (obj.has("items")) {
                qItems = obj.getJSONArray("items").toString();
            } else {
                qItems = new JSONArray().toString();
            }

        } catch (JSONException e) {
        }
    }

    public void setStatus(int status) {
        this.qStatus = status;
    }

    public int getStatus() {
        return qStatus;
    }

    public String getName() {
        return qName;
    }

    public String getNoteBuyer() {
        return qBuyerNote;
    }

    public String getNoteSeller() {
        return qSellerNote;
    }

    public String getDate() {
        return qTimestamp;
    }

    public String getGroupId() {
        return qGroupId;
    }

    public String getSellerId() {
        return qSellerId;
    }

    public String getBuyerId() {
        return qBuyerId;
    }

    /**
     * Returns a freshly parsed array each time, so edits to the returned array are not stored
     * back. Text that cannot be parsed yields an empty array.
     */
    public JSONArray getItems() {
        try {
            return new JSONArray(qItems);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
