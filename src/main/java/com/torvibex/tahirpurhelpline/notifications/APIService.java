package com.torvibex.tahirpurhelpline.notifications;

import com.torvibex.tahirpurhelpline.model.Response;
import com.torvibex.tahirpurhelpline.model.Sender;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * FCM's send endpoint: one push to the device that the sender's "to" names.
 */
public interface APIService {

    @POST("fcm/send")
    Call<Response> sendNotification(@Body Sender body);
}
