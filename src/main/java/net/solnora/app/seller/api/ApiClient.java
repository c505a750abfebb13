package net.solnora.app.seller.api;

import android.os.Handler;
import android.os.Looper;

import net.solnora.app.seller.tools.Static;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance of the app. The API base address is Static.HOSTNAME unless the system
 * property API_URL_PROPERTY names another one; callbacks run on the main thread.
 */
public class ApiClient {

    public static final String API_URL_PROPERTY = "seller.api.url";

    private static Retrofit retrofit;

    public static String getBaseUrl() {
        return System.getProperty(API_URL_PROPERTY, Static.HOSTNAME);
    }

    public static synchronized Retrofit getRetrofitInstance() {
        String baseUrl = getBaseUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }
}
