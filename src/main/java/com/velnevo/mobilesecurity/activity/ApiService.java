/*
 * Retrofit interface with one GET call, relative to BASE_URL, returning a list of Pojo_Version
 * records.
 */
package com.velnevo.mobilesecurity.activity;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiService {
    String BASE_URL = "https://www.vendor.example/UserInfoMobile/api/";

    @GET("GetLatestVersion.aspx")
    Call<List<Pojo_Version>> listUsers();
}
