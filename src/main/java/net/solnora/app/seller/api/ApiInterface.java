/*
 * Declares the seller app's HTTP endpoints as a Retrofit service. A proxy built from this
 * interface turns each method call into a Call, and once that Call is executed or enqueued it
 * sends one request to the annotated path, resolved against the client's base URL. Write
 * operations post their arguments as form fields, while listings pass them as URL query
 * parameters. Every endpoint answers with the same QResponse envelope, so callers read success,
 * message and payload the same way whatever the request.
 */
package net.solnora.app.seller.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Each method only describes a request. Nothing is sent until the returned Call is executed or
 * enqueued, and a given Call can run just once, so a retry needs a fresh call from the interface.
 */
public interface ApiInterface {

    @FormUrlEncoded
    @POST("seller/account/reg.php")
    Call<QResponse> sellerAccRegister(
            @Field("toko_name") String tokoName,
            @Field("toko_address") String tokoAddress,
            @Field("full_name") String fullName,
            @Field("no_hp") String noHp,
            @Field("email") String email,
            @Field("password") String password);

    /**
     * Uses the same no_hp, toko_name and toko_address keys as registration, next to the seller_id
     * that picks the account.
     */
    @FormUrlEncoded
    @POST("seller/account/cprofile.php")
    Call<QResponse> sellerUpdateProfile(
            @Field("seller_id") String sellerID,
            @Field("name") String name,
            @Field("email") String email,
            @Field("no_hp") String noHp,
            @Field("toko_name") String tokoName,
            @Field("toko_address") String tokoAddress);

    /**
     * Identifies the account by email, and sends both the current and the new password as form
     * fields in the body rather than in the URL.
     */
    @FormUrlEncoded
    @POST("seller/account/cpassword.php")
    Call<QResponse> sellerChangePassword(
            @Field("email") String email,
            @Field("password") String password,
            @Field("new_password") String newPassword);

    /**
     * Sends only the email here; resetpass below takes that same email together with a token and a
     * new password.
     */
    @FormUrlEncoded
    @POST("seller/account/reqtoken.php")
    Call<QResponse> sellerReqToken(
            @Field("email") String email);

    @FormUrlEncoded
    @POST("seller/account/resetpass.php")
    Call<QResponse> sellerResetPass(
            @Field("email") String email,
            @Field("token") String token,
            @Field("password") String password);

    /**
     * Besides the credentials, login reports the app's version name and its integer version code.
     * Retrofit sends the code as decimal text, for example 12 as "12".
     */
    @FormUrlEncoded
    @POST("seller/login.php")
    Call<QResponse> sellerLogin(
            @Field("username") String username,
            @Field("password") String password,
            @Field("version_name") String versionName,
            @Field("version_code") int versionCode);

    /**
     * Numeric fields are doubles and go out in Java's decimal form, so a price of 15000 is sent as
     * "15000.0" and a qty of 2 as "2.0".
     */
    @FormUrlEncoded
    @POST("stock/add.php")
    Call<QResponse> stockAdd(
            @Field("seller_id") String sellerID,
            @Field("name") String name,
            @Field("price") double price,
            @Field("qty") double qty);

    @GET("stock/list.php")
    Call<QResponse> stockList(
            @Query("seller_id") String sellerID);

    /**
     * Edits carry both stock_id and seller_id, plus a type string whose accepted values are
     * decided by the server.
     */
    @FormUrlEncoded
    @POST("stock/edit.php")
    Call<QResponse> stockEdit(
            @Field("stock_id") String stockID,
            @Field("seller_id") String sellerID,
            @Field("name") String name,
            @Field("price") double price,
            @Field("type") String type,
            @Field("qty") double qty);

    @GET("seller/bank/list.php")
    Call<QResponse> sellerBankList(
            @Query("seller_id") String sellerID);

    @FormUrlEncoded
    @POST("seller/bank/add.php")
    Call<QResponse> sellerBankAdd(
            @Field("seller_id") String sellerID,
            @Field("bank_name") String bankName,
            @Field("bank_receiver") String bankReceiver,
            @Field("bank_no_rek") String bankNoRek);

    @FormUrlEncoded
    @POST("seller/bank/update.php")
    Call<QResponse> sellerBankUpdate(
            @Field("seller_id") String sellerID,
            @Field("bank_id") String bankID,
            @Field("bank_name") String bankName,
            @Field("bank_receiver") String bankReceiver,
            @Field("bank_no_rek") String bankNoRek);

    @FormUrlEncoded
    @POST("seller/bank/rem.php")
    Call<QResponse> sellerBankRem(
            @Field("bank_id") String bankID,
            @Field("seller_id") String sellerID);

    /**
     * Looks up the seller by a code query parameter rather than by seller_id.
     */
    @GET("seller/data.php")
    Call<QResponse> sellerData(
            @Query("code") String code);

    /**
     * The four group listings differ only in how narrowly they filter: by day, month and year; by
     * month and year; by year alone; or with no date at all (listf). Date parts are passed as
     * strings, exactly as the caller formats them.
     */
    @GET("seller/group/list.php")
    Call<QResponse> sellerGroupListByDay(
            @Query("seller_id") String sellerID,
            @Query("year") String year,
            @Query("month") String month,
            @Query("day") String day);

    @GET("seller/group/listf.php")
    Call<QResponse> sellerGroupList(
            @Query("seller_id") String sellerID);

    @GET("seller/group/listmonth.php")
    Call<QResponse> sellerGroupListByMonth(
            @Query("seller_id") String sellerID,
            @Query("year") String year,
            @Query("month") String month);

    @GET("seller/group/listyear.php")
    Call<QResponse> sellerGroupListByYear(
            @Query("seller_id") String sellerID,
            @Query("year") String year);

    /**
     * Creates a group under the seller with a name, a seller note and an int status.
     */
    @FormUrlEncoded
    @POST("seller/group/add.php")
    Call<QResponse> buyerGroupAdd(
            @Field("seller_id") String sellerID,
            @Field("name") String name,
            @Field("seller_note") String sellerNote,
            @Field("status") int status);

    /**
     * sellerStatus is overloaded and both forms post to the same status.php. This form sends a
     * seller_note, while the other sends three money totals instead, so the form that is called
     * decides which fields reach the endpoint.
     */
    @FormUrlEncoded
    @POST("seller/group/status.php")
    Call<QResponse> sellerStatus(
            @Field("group_id") String groupID,
            @Field("seller_id") String sellerID,
            @Field("seller_note") String sellerNote,
            @Field("status") int status);

    /**
     * The three totals are doubles and go as decimal text like the other numeric fields; this form
     * sends no note.
     */
    @FormUrlEncoded
    @POST("seller/group/status.php")
    Call<QResponse> sellerStatus(
            @Field("group_id") String groupID,
            @Field("seller_id") String sellerID,
            @Field("status") int status,
            @Field("total_harga") double totalHarga,
            @Field("total_bayar") double totalBayar,
            @Field("total_kembalian") double totalKembalian);

    @FormUrlEncoded
    @POST("seller/group/rem.php")
    Call<QResponse> sellerGroupRem(
            @Field("group_id") String groupID,
            @Field("seller_id") String sellerID);

    /**
     * Unlike sellerGroupRem, this removal also names a buyer_id.
     */
    @FormUrlEncoded
    @POST("seller/group/remfeatured.php")
    Call<QResponse> sellerGroupRemFeatured(
            @Field("group_id") String groupID,
            @Field("seller_id") String sellerID,
            @Field("buyer_id") String buyerID);

    /**
     * Sends the new item price together with a note and a status in the same request.
     */
    @FormUrlEncoded
    @POST("seller/item/price.php")
    Call<QResponse> sellerPrice(
            @Field("item_id") String itemID,
            @Field("group_id") String groupID,
            @Field("seller_id") String sellerID,
            @Field("item_price") double itemPrice,
            @Field("seller_note") String sellerNote,
            @Field("status") int status);

    @GET("seller/item/list.php")
    Call<QResponse> sellerItemList(
            @Query("group_id") String groupID,
            @Query("seller_id") String sellerID);

    /**
     * The caller supplies item_id itself, together with the group, seller and stock ids.
     */
    @FormUrlEncoded
    @POST("seller/item/add.php")
    Call<QResponse> sellerItemAdd(
            @Field("item_id") String itemID,
            @Field("group_id") String groupID,
            @Field("seller_id") String sellerID,
            @Field("stock_id") String stockID,
            @Field("name") String name,
            @Field("qty") double qty,
            @Field("price") double price,
            @Field("status") int status);

    @FormUrlEncoded
    @POST("seller/item/rem.php")
    Call<QResponse> sellerItemRem(
            @Field("item_id") String itemID,
            @Field("group_id") String groupID,
            @Field("seller_id") String sellerID);
}
