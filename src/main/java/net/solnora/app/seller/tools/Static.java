/*
 * Constants shared across the app: request codes, the server base address, the Bluetooth message
 * protocol between BlueService and QService, and status codes for items and groups. Item and group
 * statuses form separate ranges that share values.
 */
package net.solnora.app.seller.tools;

public class Static {

  public static final String DB_NAME = "solnora";

  public static final int ITEM_BUY_CONFIRM         = 12;
  public static final int EDIT_PASSWORD            = 10;
  public static final int EDIT_DATA                = 11;
  public static final int MENU_ORDER               = 13;

  //Tipe PRINTER
  public static final int REPORT_PRINT             = 4;
  public static final int REPORT_INVOICE_M         = 5;
  public static final int REPORT_ITEM_M            = 6;

  /**
   * Ends with a slash, so request paths are appended with no leading slash.
   */
  public static final String HOSTNAME              = "https://api.shop.example/";
  public static final String QTAG                  = "AkhAl";

  public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 23;

  public static final int STATUS_ACCOUNT_DEACTIVE  = -1;
  public static final int STATUS_ACCOUNT_ACTIVE    = 1;

  //Status Bluetooth
  public static final int REQUEST_CONNECT_DEVICE_SECURE   = 301;
  public static final int REQUEST_CONNECT_DEVICE_INSECURE = 302;

  // Message types sent from the BlueService Handler
  public static final int MESSAGE_STATE_CHANGE = 1;
  /**
   * QService decodes only the first arg1 bytes of the byte array in obj.
   */
  public static final int MESSAGE_READ = 2;
  public static final int MESSAGE_WRITE = 3;
  /**
   * The device name comes in the message's Bundle under the DEVICE_NAME key.
   */
  public static final int MESSAGE_DEVICE_NAME = 4;
  /**
   * QService answers this with BLUETOOTH_STATE_DISCONNECTED and does not read the TOAST text.
   */
  public static final int MESSAGE_TOAST = 5;
  // Key names received from the BlueService Handler
  public static final String DEVICE_NAME = "device_name";
  public static final String TOAST = "toast";


  //Status Item & Grup
  public static final int STATUS_ITEM_NOT_READY    = 0;
  /**
   * Print skips only items with STATUS_ITEM_NOT_READY; it prints every other status value,
   * including this one and STATUS_ITEM_DELETE.
   */
  public static final int STATUS_ITEM_READY        = 1;
  public static final int STATUS_ITEM_DELETE       = -1;
  /**
   * 0 and -1 appear in both item and group ranges, so a status value means something only together
   * with the field it came from.
   */
  public static final int STATUS_GROUP_IN_CART     = 0;
  public static final int STATUS_GROUP_REQUEST_PRICE =  1;
  public static final int STATUS_GROUP_SUBMIT_PRICE = 2;
  public static final int STATUS_GROUP_ORDER        =3;
  public static final int STATUS_GROUP_PROCESS      = 4;
  public static final int STATUS_GROUP_SEND         = 5;
  public static final int STATUS_GROUP_CANCEL       = 6;
  public static final int STATUS_GROUP_PARTIAL_CANCEL = 7;
  public static final int STATUS_GROUP_DELIVERED    = 8;
  public static final int STATUS_GROUP_SELF         = 9;
  public static final int STATUS_GROUP_SELF_DELIVERED = 10;
  public static final int STATUS_GROUP_DELETE       = -1;

}
