package retrofit;

import com.lanravo.Lanravo;

import retrofit.converter.GsonConverter;

/**
 * The app's failure type: a copy of a RetrofitError (message, url, response, kind and cause kept).
 */
public class LanravoError extends RetrofitError {

    public LanravoError(RetrofitError aError) {
        super(aError.getMessage(), aError.getUrl(), aError.getResponse(), new GsonConverter(Lanravo.GSON),
                aError.getSuccessType(), aError.getKind(), aError.getCause());
    }
}
