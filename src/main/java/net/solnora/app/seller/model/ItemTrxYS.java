/*
 * Read-only monthly summary row that holds a transaction count and a total for one month. It
 * formats the month as "month-name year" with Indonesian month names.
 */
package net.solnora.app.seller.model;

public class ItemTrxYS {
    private int qTrx, qTotal;
    private String qYear, qMonth;
    public ItemTrxYS(String _year, String _month, int _trx, int _total) {
        this.qYear = _year;
        this.qMonth = _month;
        this.qTrx = _trx;
        this.qTotal = _total;
    }

    public String getYear() {
        return qYear;
    }

    public String getMonth() {
        return qMonth;
    }

    /**
     * For example, month "11" becomes "November" followed by a space and the year. An unrecognized
     * month makes the result start with a space.
     */
    public String getDate() {
        return convert(qMonth) + " " + qYear;
    }

    public int getTrx() {
        return qTrx;
    }

    public int getTotal() {
        return qTotal;
    }

    /**
     * Needs an exact two-digit, zero-padded month string. "1" returns "", and a null month throws
     * NullPointerException from equals.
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
