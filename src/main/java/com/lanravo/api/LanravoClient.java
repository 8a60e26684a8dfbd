/*
 * Static helpers that configure a Retrofit RestAdapter.Builder and turn a built RestAdapter into
 * API proxies. A caller picks a base URL with setup (game URL) or setupTransactions (payment URL)
 * and may install an OkHttp client with setClientRetry. It then builds the adapter and passes it
 * to one of the get...Instance methods for a LanravoApi, PaymentApi or UserApi proxy. No state is
 * kept here; each helper only changes the builder or adapter it is given.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.util.LanravoPreferences;
import com.squareup.okhttp.CertificatePinner;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class LanravoClient {

    // Constructor
    private LanravoClient() {
        // Every member is static, so even a construction reached through reflection fails at once.
        throw new RuntimeException("LanravoClient should only be used statically");
    }

    // Public Methods

    public static void setup(final RestAdapter.Builder aAdapterBuilder, final LanravoPreferences aAppConfig, final Context aContext) {
        // The Context is not read; only the preferences' game URL becomes the base URL that every
        // relative path in the API interfaces resolves against.
        aAdapterBuilder.setEndpoint(aAppConfig.getLanravoGameUrl());
    }

    public static void setupTransactions(final RestAdapter.Builder aAdapterBuilder, final LanravoPreferences aAppConfig, final Context aContext) {
        aAdapterBuilder.setEndpoint(aAppConfig.getLanravoPaymentUrl());
    }

    public static LanravoApi getApiInstance(RestAdapter aRestAdapter) {
        return aRestAdapter.create(LanravoApi.class);
    }

    public static PaymentApi getPaymentApiInstance(RestAdapter aRestAdapter) {
        return aRestAdapter.create(PaymentApi.class);
    }

    public static UserApi getUserApiInstance(RestAdapter aRestAdapter) {
        return aRestAdapter.create(UserApi.class);
    }

    /**
     * The OkHttp client goes onto the builder, so this must run before build() for the resulting
     * adapter to use the retry interceptor, pinning and timeouts.
     */
    public static void setClientRetry(final RestAdapter.Builder aAdapterBuilder, final ApiCommon apiClient, final LanravoPreferences aAppConfig) {
        /*set up okhttp with retry interceptor for modifying OAuth behavior*/
        OkHttpClient okClient = new OkHttpClient();
        /* add interceptor for retry logic */
        okClient.interceptors().add(new LanravoRetryInterceptor(apiClient));

        // Pinning is skipped for a custom environment, so hosts outside the pinned wildcards can
        // still connect there.
        if (!aAppConfig.isCustomEnvironment()) {
            /* set up SSL Public-key pinning for the production and staging hosts */
            CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("*.gameplatform.example", "sha1/8EK6YGX9hI0X0XYgRMgkPedeTDo=")
                .add("*.ts.gameplatform.example", "sha1/8EK6YGX9hI0X0XYgRMgkPedeTDo=")
                .add("*.ts.staging.gameplatform.example", "sha1/8EK6YGX9hI0X0XYgRMgkPedeTDo=")
                .add("*.staging.gameplatform.example", "sha1/8EK6YGX9hI0X0XYgRMgkPedeTDo=")
                .build();
            okClient.setCertificatePinner(certificatePinner);
        }

        //Set the time-outs to 30 seconds
        okClient.setConnectTimeout(30, TimeUnit.SECONDS);
        okClient.setReadTimeout(30, TimeUnit.SECONDS);
        okClient.setWriteTimeout(30, TimeUnit.SECONDS);

        aAdapterBuilder.setClient(new OkClient(okClient));
    }
}
