/*
 * Lazily builds one Retrofit instance with a Gson converter and hands out the Api proxy created
 * from it. getInstance is synchronized, so concurrent first calls still build only one instance.
 */
package com.velnevo.mobilesecurity.topupvalidity;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client for the validity top-up, on the same host as the version client.
 */
public class RetrofitClient {
    /**
     * Retrofit requires a base URL that ends in a slash; the Api's relative path is appended to
     * it.
     */
    private static final String BASE_URL = "https://antivirus-vendor.example/";
    private static RetrofitClient instance = null;
    private Api myApi;

    private RetrofitClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        myApi = retrofit.create(Api.class);
    }

    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public Api getMyApi() {
        return myApi;
    }
}
