/*
 * Retrofit interface: the call is a GET to api/config, relative to the base URL, with action,
 * channel and version as query parameters, and the body is parsed into NetResultModel.
 */
package unnamed;

import com.valsator.cleanmaster.model.NetResultModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The ad config server.
 */
public interface ApiService {

    @GET("api/config")
    Call<NetResultModel> getAdConfig(@Query("action") String action, @Query("channel") String channel,
                                     @Query("version") String version);
}
