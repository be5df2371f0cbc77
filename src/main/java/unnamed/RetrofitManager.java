/*
 * Wraps a Retrofit built with the Gson converter, from which services such as ApiService are
 * created. The base URL comes from the APP instance, so this must not be used before APP.onCreate
 * has run.
 */
package unnamed;

import com.valsator.cleanmaster.APP;
import com.valsator.cleanmaster.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API services, with Gson, against the base URL of R.string.ad_config_base_url.
 */
public class RetrofitManager {
    private final Retrofit retrofit;

    private RetrofitManager() {
        // Retrofit rejects a base URL whose path does not end in "/", so the resource string must
        // keep that slash.
        retrofit = new Retrofit.Builder()
                .baseUrl(APP.getInstance().getString(R.string.ad_config_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * A new manager each call, so the base URL is read from the current resources.
     */
    public static RetrofitManager getInstance() {
        // Each call also builds a new Retrofit, so a caller that creates several services can keep
        // one manager.
        return new RetrofitManager();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
