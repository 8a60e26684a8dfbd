package com.lanravo.api;

import com.lanravo.model.Error;
import com.lanravo.util.Timber;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Retries when proceeding throws, up to MAX_ATTEMPTS, then throws the last failure. On an auth
 * failure it refreshes the token and re-sends once.
 */
public class LanravoRetryInterceptor implements Interceptor {

    private static final int MAX_ATTEMPTS = 3;

    private ApiCommon api;

    public LanravoRetryInterceptor(final ApiCommon aClient) {
        this.api = aClient;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int tryCount = 1;
        IOException failure = null;
        while (tryCount <= MAX_ATTEMPTS) {
            //retry logic
            try {
                Timber.d("Attempt %d", tryCount);
                Response response = chain.proceed(request);

                // A 401, or a 403 not marked PERMISSION_DENIED, counts as an expired token. If
                // createAuthHeader returns null, the first response is returned.
                if (response.code() == 401 || isOAuth403(response)) {
                    //refresh auth token
                    api.refreshToken();
                    final String newToken = api.createAuthHeader();
                    if (newToken != null) {
                        request = request.newBuilder().header("Authorization", newToken).build();
                        response = chain.proceed(request);
                    }
                } else if (response.code() == 403) {
                    // A PERMISSION_DENIED 403 is sent once more unchanged, and the second response
                    // wins.
                    response = chain.proceed(request);
                }
                return response;
            } catch (Exception e) {
                Timber.e("Request failed", e);
                failure = e instanceof IOException ? (IOException) e : new IOException(e);
                tryCount++;
                //wait 15 seconds before trying again
                if (tryCount <= MAX_ATTEMPTS) {
                    // logic for waiting 15 seconds
                    try {
                        // This blocks the calling thread. Three attempts allow two sleeps, so up
                        // to 30 s of waiting on top of the timeouts.
                        Thread.sleep(15000);
                    } catch (InterruptedException e1) {
                        Timber.e("Interrupted Exception", e1);
                        // The caller was cancelled: keep its interrupt and retry no more.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }

        // Reached only when every attempt made threw: the last failure goes to the caller.
        throw failure;
    }

    private boolean isOAuth403(final Response aResponse) {
        if (aResponse.code() == 403) {
            final Error error = Error.fromResponse(aResponse);
            // A 403 whose body gives no parseable error is treated as an auth failure.
            return error == null || !"PERMISSION_DENIED".equals(error.name);
        }
        return false;
    }
}
