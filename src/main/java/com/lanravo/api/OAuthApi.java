package com.lanravo.api;

import com.google.gson.annotations.SerializedName;
import com.lanravo.model.User;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Retrofit endpoints sent with the game's Basic auth: user creation, OAuth2 tokens, password reset.
 */
public interface OAuthApi {

    @POST("/v1/users")
    void createUser(@Body UserApi.UserPatch aBody, Callback<User> aCallback);

    @FormUrlEncoded
    @POST("/v1/oauth/token")
    void token(@FieldMap Map<String, String> aFields, Callback<Grant> aCallback);

    @FormUrlEncoded
    @POST("/v1/oauth/token")
    Grant token(@FieldMap Map<String, String> aFields);

    @POST("/v1/password_resets")
    void resetPassword(@Body UserApi.ResetData aBody, Callback<Response> aCallback);

    /**
     * An OAuth2 access grant; expiresIn is in seconds from the time it was received.
     */
    class Grant {
        @SerializedName("access_token")
        public String accessToken;
        @SerializedName("refresh_token")
        public String refreshToken;
        @SerializedName("expires_in")
        public long expiresIn;
        @SerializedName("token_type")
        public String tokenType;

        public long getExpiresIn() {
            return expiresIn;
        }
    }
}
