/*
 * Builds one Retrofit instance per client object, pointed at the vendor base URL, with Gson
 * converting JSON, and exposes the generated ApiServiceVersionUpdate implementation. Retrofit
 * requires the base URL to end with a slash, as this one does.
 */
package com.velnevo.mobilesecurity.VersionUpdate;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientVersionUpdate {

    private static final String BASE_URL = "https://antivirus-vendor.example/";
    private ApiServiceVersionUpdate apiService;

    public ApiClientVersionUpdate() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        apiService = retrofit.create(ApiServiceVersionUpdate.class);
    }

    public ApiServiceVersionUpdate getApiService() {
        return apiService;
    }
}
