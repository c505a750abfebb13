/*
 * Keeps the seller record, stored as JSON text, and the username in a private preferences file.
 * Each write uses commit, which stores the value synchronously, and its result is ignored.
 * getDataSeller never returns null: if nothing is stored, the empty default fails to parse, and
 * that case or any text that is not valid JSON yields a DataSeller built from an empty object.
 */
package net.solnora.app.seller.tools;

import android.content.Context;
import android.content.SharedPreferences;

import net.solnora.app.seller.model.DataSeller;

import org.json.JSONException;
import org.json.JSONObject;

public class QPrefs {

  public static final String STATE_DEVICE_NONE = "none";
  private SharedPreferences pref;

  public QPrefs(Context context) {
    pref = context.getSharedPreferences("qpref_kbelanja",Context.MODE_PRIVATE);
  }

  public void setDataSeller(JSONObject object){
    pref.edit().putString("data_seller",object.toString()).commit();
  }

  public DataSeller getDataSeller(){
    String seller = pref.getString("data_seller","");
    try {
      return new DataSeller(new JSONObject(seller));
    } catch (JSONException e) {
      return new DataSeller(new JSONObject());
    }
  }

  public void setUsername(String username){
    pref.edit().putString("username",username).commit();
  }

  public String getUsername(){
    return pref.getString("username", "");
  }

  public void clearUsername(){
    pref.edit().remove("username").commit();
  }

  public void clearDataSeller(){
    pref.edit().remove("data_seller").commit();
  }

}
