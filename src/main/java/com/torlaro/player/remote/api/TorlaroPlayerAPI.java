/*
 * Declares two player endpoints, each returning the raw response string. One is a GET for a nonce,
 * and the other is a POST that sends a LoginRequest as a JSON body.
 */
package com.torlaro.player.remote.api;

import com.torlaro.player.remote.request.LoginRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface TorlaroPlayerAPI {

    @GET("Player/Nonce")
    Call<String> nonce();

    @Headers({
            "Content-Type: application/json"
    })
    @POST("Player/Login")
    Call<String> login(@Body LoginRequest loginRequest);
}
