/*
 * Reads an error response body as a JSON array of name, param and message objects and returns the
 * first one. It returns null for an empty or absent array or for an unreadable body, and logs a
 * failure instead of throwing it.
 */
package com.lanravo.model;

import com.lanravo.Lanravo;
import com.lanravo.util.Timber;
import com.squareup.okhttp.Response;

import java.io.InputStreamReader;

public class Error {

    public String name;
    public String param;
    public String message;

    public static Error fromResponse(Response response) {
        Error myError = null;
        try {
            Error[] err = Lanravo.GSON.fromJson(new InputStreamReader(response.body().byteStream()), Error[].class);
            if (err != null && err.length > 0) {
                myError = err[0];
            }
        } catch (Exception e) {
            Timber.e("Error reading response", e);
        }

        return myError;
    }
}
