package com.torvibex.tahirpurhelpline.notifications;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the push endpoint. The system property fcm.url, when set, replaces the base URL
 * the callers pass, so a run can send to another server.
 */
public class Client {

    public static Retrofit getRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("fcm.url", baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
