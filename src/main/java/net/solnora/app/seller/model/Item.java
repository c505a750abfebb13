/*
 * Line item in an order, either built directly or filled from JSON by set(). It can be edited
 * through three setters and written back out with toJSON(). Price and quantity are doubles, and
 * their product gives the line total.
 */
package net.solnora.app.seller.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Item {
    private int qStatus;
    private double qPrice, qQty;
    private String qName, qItemId, qGroupId, qSellerId, qBuyerId, qSellerNote, qBuyerNote, qTimestamp;

    public Item() {}

    public Item(String _item_id, String _group_id, String _seller_id, String _buyer_id, String _name, String _timestamp, String _seller_note, String _buyer_note, double _price, double _qty, int _status) {
        this.qItemId = _item_id;
        this.qGroupId = _group_id;
        this.qSellerId = _seller_id;
        this.qBuyerId = _buyer_id;
        this.qName = _name;
        this.qSellerNote = _seller_note;
        this.qBuyerNote = _buyer_note;
        this.qTimestamp = _timestamp;
        this.qStatus = _status;
        this.qPrice = _price;
        this.qQty = _qty;
    }

    /**
     * Only keys that are present overwrite fields, including the notes. Keys are read in the order
     * shown, so a bad value stops all later keys. For example, a non-numeric price leaves
     * timestamp, notes, name, qty and status unchanged.
     */
    public void set(JSONObject obj) {
        try {
            if (obj.has("item_id")) {
                qItemId = obj.getString("item_id");
            }
            if (obj.has("group_id")) {
                qGroupId = obj.getString("group_id");
            }
            if (obj.has("seller_id")) {
                qSellerId = obj.getString("seller_id");
            }
            if (obj.has("buyer_id")) {
                qBuyerId = obj.getString("buyer_id");
            }
            if (obj.has("price")) {
                qPrice = obj.getDouble("price");
            }
            if (obj.has("timestamp")) {
                qTimestamp = obj.getString("timestamp");
            }
            if (obj.has("buyer_note")) {
                qBuyerNote = obj.getString("buyer_note");
            }
            if (obj.has("seller_note")) {
                qSellerNote = obj.getString("seller_note");
            }
            if (obj.has("name")) {
                qName = obj.getString("name");
            }
            if (obj.has("qty")) {
                qQty = obj.getDouble("qty");
            }
            if (obj.has("status")) {
                qStatus = obj.getInt("status");
            }
        } catch (JSONException e) {
        }
    }

    public void setStatus(int status) {
        this.qStatus = status;
    }

    public void setPrice(double price) {
        this.qPrice = price;
    }

    public void setSellerNote (String note) {
        this.qSellerNote = note;
    }

    public int getStatus() {
        return qStatus;
    }

    public String getName() {
        return qName;
    }

    public String getBuyerNote () {
        return qBuyerNote;
    }

    public String getSellerNote () {
        return qSellerNote;
    }

    public String getDate() {
        return qTimestamp;
    }

    public String getId() {
        return qItemId;
    }

    public double getPrice() {
        return qPrice;
    }

    /**
     * Multiplies unit price by quantity with no rounding. For example, a price of 12000 with qty
     * 2.5 gives 30000.0.
     */
    public double getTotalPrice() {
        return qPrice * qQty;

    }

    public double getQty() {
        return qQty;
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
     * Writes only the editable fields plus the item and group ids. seller_id, buyer_id and
     * timestamp are left out, so sending the result through set() on a new Item leaves those
     * fields null.
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();

        try {
            // JSONObject.put with a null value removes the key, so fields that are still null are
            // left out of the output.
            obj.put("item_id", qItemId);
            obj.put("group_id", qGroupId);
            obj.put("name", qName);
            obj.put("qty", qQty);
            obj.put("price", qPrice);
            obj.put("buyer_note", qBuyerNote);
            obj.put("seller_note", qSellerNote);
            obj.put("status", qStatus);
        } catch (JSONException ex) {
        }

        return obj;
    }
}
