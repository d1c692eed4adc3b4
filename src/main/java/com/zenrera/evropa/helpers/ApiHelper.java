package com.zenrera.evropa.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.zenrera.europaplustv.CommonDefs;
import com.zenrera.evropa.network.EvropaPlusTVService;
import com.zenrera.evropa.utils.CryptUtil;

import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service once per helper instance. Calls run on the io scheduler, since the
 * callers in Tasks subscribe without choosing a thread. Every service method names an absolute
 * URL; when a backend server is set (CommonDefs.backendServer()) requests go to its scheme, host
 * and port instead.
 */
public class ApiHelper {

    private EvropaPlusTVService apiService;

    public ApiHelper(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // The interceptor runs on every request, so a changed backend server takes
                    // effect on the next call without rebuilding.
                    Request request = chain.request();
                    Request.Builder builder = request.newBuilder()
                            .header("Authorization", CryptUtil.getSignCommand());
                    HttpUrl backend = TextUtils.isEmpty(CommonDefs.backendServer()) ? null : HttpUrl.parse(CommonDefs.backendServer());
                    if (backend != null) {
                        // Only scheme, host and port change; path and query stay. A backend
                        // without a port gets its scheme's default, e.g. 80 for http.
                        builder.url(request.url().newBuilder()
                                .scheme(backend.scheme())
                                .host(backend.host())
                                .port(backend.port())
                                .build());
                    }
                    return chain.proceed(builder.build());
                })
                .build();

        // Retrofit requires a base URL even though every method names an absolute one.
        apiService = new Retrofit.Builder()
                .baseUrl("http://tvapp.example/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(EvropaPlusTVService.class);
    }

    /**
     * Returns the service built in the constructor, not a shared singleton.
     */
    public EvropaPlusTVService getInstance() {
        return apiService;
    }
}
