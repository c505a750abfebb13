/*
 * Read-only snapshot of one item in an order group, built from explicit values.
 */
package net.solnora.app.seller.model;

public class ItemTrxItem {
    private int qStatus;
    private String qName, qItemId, qGroupId, qSellerId, qBuyerId, qSellerNote, qBuyerNote;
    private double qPrice;

    /**
     * The parameter order differs from Item's constructor. seller_note comes before buyer_note,
     * and status comes before price, so callers must match this order.
     */
    public ItemTrxItem(String _item_id, String _group_id, String _seller_id, String _buyer_id, String _name, String _seller_note, String _buyer_note, int _status, double _price) {
        this.qItemId = _item_id;
        this.qGroupId = _group_id;
        this.qSellerId = _seller_id;
        this.qBuyerId = _buyer_id;
        this.qName = _name;
        this.qBuyerNote = _buyer_note;
        this.qSellerNote = _seller_note;
        this.qStatus = _status;
        this.qPrice = _price;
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

    public String getName() {
        return qName;
    }

    public String getBuyerNote () {
        return qBuyerNote;
    }

    public String getSellerNote () {
        return qSellerNote;
    }

    public double getPrice() {
        return qPrice;
    }

    public int getStatus() {
        return qStatus;
    }
}
