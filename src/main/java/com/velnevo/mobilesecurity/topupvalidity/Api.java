package com.velnevo.mobilesecurity.topupvalidity;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Sends the old and new keys as a JSON body and returns the new expiry date.
 */
public interface Api {
    @Headers("Content-Type: application/json")
    @POST("UserInfoMobileRC/TopupValidity/UpdateValidity")
    Call<TopupValidity> topUpValidity(@Body TopupValidity topupValidity);
}
