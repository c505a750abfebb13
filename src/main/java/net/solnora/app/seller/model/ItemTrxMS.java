/*
 * Read-only daily summary row that holds a transaction count and a total for one day. It formats
 * that day as "day month-name year" with Indonesian month names.
 */
package net.solnora.app.seller.model;

public class ItemTrxMS {
    private int qTrx, qTotal;
    private String qYear, qMonth, qDay;
    public ItemTrxMS(String _year, String _month, String _day, int _trx, int _total) {
        this.qYear = _year;
        this.qMonth = _month;
        this.qDay = _day;
        this.qTrx = _trx;
        this.qTotal = _total;
    }

    public String getYear() {
        return qYear;
    }

    public String getMonth() {
        return qMonth;
    }

    public String getDay() {
        return qDay;
    }

    /**
     * Joins the day, the converted month and the year with single spaces. For example, month "03"
     * becomes "Maret". An unrecognized month yields an empty name, which leaves two spaces between
     * the day and the year.
     */
    public String getDate() {
        return qDay + " " + convert(qMonth) + " " + qYear;
    }

    public int getTrx() {
        return qTrx;
    }

    public int getTotal() {
        return qTotal;
    }

    /**
     * Matches only the zero-padded strings "01" to "12" exactly, so "3" or "March" returns "". A
     * null month throws NullPointerException because equals is called on it.
     */
    private String convert(String index) {
        if (index.equals("01")) {
            return "Januari";
        } else if (index.equals("02")) {
            return "Februari";
        } else if (index.equals("03")) {
            return "Maret";
        } else if (index.equals("04")) {
            return "April";
        } else if (index.equals("05")) {
            return "Mei";
        } else if (index.equals("06")) {
            return "Juni";
        } else if (index.equals("07")) {
            return "Juli";
        } else if (index.equals("08")) {
            return "Agustus";
        } else if (index.equals("09")) {
            return "September";
        } else if (index.equals("10")) {
            return "Oktober";
        } else if (index.equals("11")) {
            return "November";
        } else if (index.equals("12")) {
            return "Desember";
        } else {
            return "";
        }
    }
}
