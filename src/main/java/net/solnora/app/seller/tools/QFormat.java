package net.solnora.app.seller.tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number and text formats of the screens and receipts, Indonesian style: "." groups thousands and
 * "," marks decimals.
 */
public class QFormat {

    private static final Locale INDONESIA = new Locale("in", "ID");

    /** "Rp 25.000" */
    public static String rupiah(double value) {
        return "Rp " + digit(value);
    }

    /** No symbol: "25.000" */
    public static String rupiahNS(double value) {
        return digit(value);
    }

    /** No symbol, and "-" for zero. */
    public static String rupiahNSNZ(double value) {
        return value == 0 ? "-" : digit(value);
    }

    /** "25.000", "3.750,5" */
    public static String digit(double value) {
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(INDONESIA)).format(value);
    }

    public static String intToString(int value) {
        return String.valueOf(value);
    }

    public static String toLower(String text) {
        return text.toLowerCase(INDONESIA);
    }
}
