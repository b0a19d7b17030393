/*
 * Retrofit endpoint that fetches the config as raw text, with product, platform and a long named
 * bust sent as query parameters.
 */
package com.torlaro.player.remote.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ConfigAPI {

    @GET("config/")
    Call<String> getConfig(@Query("product") String product, @Query("platform") String platform, @Query("bust") long bust);
}
