package com.jalvaza.sdk.request;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client (Gson + RxJava2 over OkHttp). build keeps the built client
 * statically and createService uses the most recent one. The system property jalvaza.server,
 * when set, replaces whatever base URL the caller names.
 */
public class RetrofitClient {

    /**
     * Overrides every base URL when set, e.g. "http://127.0.0.1:1234/".
     */
    public static final String PROPERTY_SERVER = "jalvaza.server";

    /**
     * Shared so that all clients use one connection pool and dispatcher.
     */
    private static final OkHttpClient baseClient = new OkHttpClient();

    /**
     * volatile so that a client built on one thread is seen by createService on another. It is
     * null until build runs.
     */
    private static volatile Retrofit retrofit;

    public static <T> T createService(Class<T> service) {
        // Uses whichever client was built last. Services created earlier keep the client they were
        // created with.
        return retrofit.create(service);
    }

    public static class RetrofitClientBuilder {
        private final Context context;
        /**
         * Kept as given; every caller passes 0.
         */
        private final int clientType;
        private final String baseUrl;
        private Interceptor[] interceptors;

        public RetrofitClientBuilder(Context context, int clientType, String baseUrl) {
            this.context = context;
            this.clientType = clientType;
            this.baseUrl = baseUrl;
        }

        public RetrofitClientBuilder addInterceptors(Interceptor[] interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public void build() {
            // newBuilder shares baseClient's connection pool and dispatcher, and interceptors
            // added here do not change baseClient.
            OkHttpClient.Builder clientBuilder = baseClient.newBuilder();
            if (interceptors != null) {
                // Added in array order, which is the order in which they run.
                for (Interceptor interceptor : interceptors) {
                    clientBuilder.addInterceptor(interceptor);
                }
            }
            // Read on every build, so setting the property later affects only later builds.
            // Retrofit requires the URL to end with "/".
            String server = System.getProperty(PROPERTY_SERVER);
            retrofit = new Retrofit.Builder()
                    .baseUrl(TextUtils.isEmpty(server) ? baseUrl : server)
                    .client(clientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
    }
}
