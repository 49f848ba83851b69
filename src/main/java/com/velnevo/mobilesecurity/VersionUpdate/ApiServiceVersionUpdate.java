/*
 * Retrofit endpoint that posts a Gson-serialized VersionTypeRequestBody, sent as {"VersionType":
 * ...}, and parses the reply into ApiResponse.
 */
package com.velnevo.mobilesecurity.VersionUpdate;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiServiceVersionUpdate {
    @Headers("Content-Type: application/json") // Add the header for JSON body
    @POST("UserInfoMobileRC/MobVersionUpdate/GetDataBasedOnVersionType")
    Call<ApiResponse> getVersionInfo(@Body VersionTypeRequestBody requestBody);


}
