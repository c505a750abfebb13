/*
 * Read-only stock entry built from explicit values and read through getters.
 */
package net.solnora.app.seller.model;

public class Stock {

    /**
     * Price and quantity are stored as ints. getPrice widens the price to double, so 15000 is
     * returned as 15000.0.
     */
    private int qStatus, qPrice, qQty;
    private String qName, qStockId, qSellerId, qNote;

    public Stock(String _stock_id, String _seller_id, String _name, int _price, int _qty, String _note, int _status) {
        this.qStockId = _stock_id;
        this.qSellerId = _seller_id;
        this.qName = _name;
        this.qPrice = _price;
        this.qQty = _qty;
        this.qNote = _note;
        this.qStatus = _status;
    }
    public String getStockId() {
        return qStockId;
    }

    public String getSellerId() {
        return qSellerId;
    }

    public String getName() {
        return qName;
    }

    public String getNote () {
        return qNote;
    }

    public double getPrice() {
        return qPrice;
    }

    public int getQty() {
        return qQty;
    }

    public int getStatus() {
        return qStatus;
    }
}
