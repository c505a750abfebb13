package net.solnora.app.seller.tools;

import android.content.Context;

import net.solnora.app.seller.model.DataSeller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Print {

  /**
   * Builds one 32-column receipt from items that have "name", "qty", "price" and "status". Items with
   * status 0 (unavailable) are left out; the total is the sum of qty x price of the lines.
   */
  public static String printFormat1(Context context,JSONArray jsonArray){

    QPrefs qPrefs = new QPrefs(context);
    DataSeller dataSeller = qPrefs.getDataSeller();
    String tokoname = dataSeller.getTokoName();
    double priceTotal = 0;
    PrinterFormater formater = new PrinterFormater();
    formater.setHeader(tokoname);
    formater.setSeparator();
    formater.setDate();
    formater.setSeparator();

    try {
      for (int i=0;i< jsonArray.length();i++){
        JSONObject carts = jsonArray.getJSONObject(i);
        if (carts.getInt("status") == Static.STATUS_ITEM_NOT_READY) continue;
        int hargasatuan = carts.getInt("price");
        double qty = carts.getDouble("qty");
        priceTotal += qty * hargasatuan;
        String nama  = carts.getString("name");
        formater.appendMenu(nama,qty,hargasatuan);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    formater.setSeparator();
    formater.setFooter(priceTotal);
    formater.setSpace(3);

    return formater.getFormat();
  }


}
