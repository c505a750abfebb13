package net.solnora.app.seller.tools;

import android.content.Context;

import net.solnora.app.seller.model.DataSeller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Print {

  /**
   * Builds one 32-column receipt from items that have "name" and "price", and adds each price once
   * to the total.
   */
  public static String printFormat1(Context context,JSONArray jsonArray){

    QPrefs qPrefs = new QPrefs(context);
    DataSeller dataSeller = qPrefs.getDataSeller();
    String tokoname = dataSeller.getTokoName();
    int priceTotal = 0;
    PrinterFormater formater = new PrinterFormater();
    formater.setHeader(tokoname);
    formater.setSeparator();
    formater.setDate();
    formater.setSeparator();

    try {
      for (int i=0;i< jsonArray.length();i++){
        JSONObject carts = jsonArray.getJSONObject(i);
        int hargatotal = carts.getInt("price");
        priceTotal += hargatotal;
        String nama  = carts.getString("name");
        formater.appendMenu(nama,hargatotal);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    formater.setSeparator();
    formater.setFooter(priceTotal);
    formater.setSpace(3);

    String data = formater.getFormat();
    return data;
  }


}
