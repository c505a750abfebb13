/*
 * Builds a 32-column printer receipt as one growing string. Each call appends lines in the order
 * it is made, so the caller sets the layout. getFormat returns everything appended so far and does
 * not clear it.
 */
package net.solnora.app.seller.tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PrinterFormater {

  /**
   * Never cleared, so each receipt needs a new instance.
   */
  private String builder = "";
  private String qheader;
  private String dateTime;


  public void setHeader(String tokoname){

    // Centers by padding on alternating sides. For "ABC" (length 3, odd) a space is appended, then
    // at length 4 one is prepended, and so on, ending with 14 spaces before and 15 after. A name
    // of 32 or more characters is left as it is.
    while (tokoname.length() < 32){
      if (tokoname.length() % 2 == 0){
        tokoname = " " + tokoname;
      } else {
        tokoname = tokoname + " ";
      }
    }
    builder += tokoname;
    builder += "\n";
  }

  /**
   * Prints the name on its own line, then 5 + 2 + 7 + 2 + 16 = 32 columns of quantity, unit price
   * and line total. Wider values are not cut, so they push that line past 32 columns.
   */
  public void appendMenu(String nama,double qty,int hargasatuan){
    String qtyname = " x" + QFormat.digit(qty);
    while (qtyname.length() < 5){
      qtyname = " " + qtyname;
    }
    String harga = String.valueOf(hargasatuan);
    while(harga.length() < 7){
      harga = " " + harga;
    }
    String hargatotal = QFormat.rupiahNS(qty * hargasatuan);
    while(hargatotal.length() < 16){
      hargatotal = " " + hargatotal;
    }

    builder += nama;
    builder += "\n";
    builder += qtyname;
    builder += "  ";
    builder += harga;
    builder += "  ";
    builder += hargatotal;
    builder += "\n";
  }

  public void setFooter(double total){

    String totalcash = QFormat.rupiahNS(total);
    while (totalcash.length() < 16){
      totalcash = " " + totalcash;
    }
    // This label is 16 characters wide, so with the 16-wide total the line fills 32 columns.
    builder += "   Total harga  ";
    builder += totalcash;
    builder += "\n";
  }

  public void setSeparator(){
    builder += "--------------------------------";
    builder += "\n";
  }

  public void setSpace(int lines){
    // Zero or a negative count appends nothing.
    for (int i=0;i < lines; i++) {
      builder += "\n";
    }
  }

  public void setDate(){
    // 10 date characters, 14 spaces and 8 time characters (24-hour) fill 32 columns.
    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd              HH:mm:ss");
    Date date = new Date();
    dateTime = formatter.format(date);
    builder += dateTime;
    builder += "\n";
  }

  public String getFormat(){
    return builder;
  }

}
