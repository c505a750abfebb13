/*
 * Read-only view of one order group for a list display. It carries ids, names, notes, status,
 * caller-computed totals and the group's item array.
 */
package net.solnora.app.seller.model;

import org.json.JSONArray;

public class ItemTrxDS {
    private int qTotal, qLength, qStatus;
    private JSONArray qItems;
    private String qGroupId, qSellerId, qBuyerName, qName, qBuyerNote, qSellerNote;
    /**
     * total and length are stored as the caller gives them, and nothing checks them against the
     * items array. The array reference is kept directly, so the caller and getItems() share the
     * same instance.
     */
    public ItemTrxDS(String _group_id, String _seller_id, String _buyer_name, String _name, int _total, int _length, String _buyer_note, String _seller_note, int _status, JSONArray _items) {
        this.qGroupId = _group_id;
        this.qSellerId = _seller_id;
        this.qBuyerName = _buyer_name;
        this.qBuyerNote = _buyer_note;
        this.qSellerNote = _seller_note;
        this.qName = _name;
        this.qTotal = _total;
        this.qLength = _length;
        this.qStatus = _status;
        this.qItems = _items;
    }
    public String getGroupId() {
        return qGroupId;
    }

    public String getSellerId() {
        return qSellerId;
    }

    public String getBuyerName() {
        return qBuyerName;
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

    public int getTotal() {
        return qTotal;
    }

    public int getLength() {
        return qLength;
    }

    public int getStatus() {
        return qStatus;
    }

    public JSONArray getItems() {
        return qItems;
    }
}
