/*
 * Builder collects a base URL, a log level, an optional authentication handler and extra
 * interceptors. build checks the URL, installs the handler, assembles an OkHttp client and a
 * Retrofit instance, and wraps them in the ApiAdapter the client hands out. Providers take that
 * adapter to create their services. The user agent and the debug flag are static and shared by
 * every client. Because debug is read only inside build, it must be set before a client is built
 * to affect that client.
 */
package com.zendesk.api2;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.rx.AuthenticationHandler;
import com.zendesk.api2.rx.AuthenticationManager;
import com.zendesk.api2.shared.RequestInterceptor;
import com.zendesk.task.TaskCallAdapterFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Entry point to the Zendesk API of one host: builds the Retrofit adapter whose services return
 * ZendeskTask (or rx Observable) results. Every request carries the shared headers of
 * {@link RequestInterceptor} (user agent, Accept, locale) and access errors are routed to the
 * {@link AuthenticationManager}'s handler. JSON fields are snake_case ("accessToken" is
 * "access_token").
 */
public class ZendeskClient {

    /**
     * Applied separately to connect, read and write, so each phase of a call gets its own
     * 30-second limit.
     */
    private static final long TIMEOUT_SECONDS = 30;

    /**
     * HTTP logging is only done while debug is on, so request bodies (passwords) never reach the
     * log of a release build.
     */
    private static volatile boolean debug = false;

    /**
     * Its create goes straight to the Retrofit instance made in build, so every service made from
     * it shares that instance's HTTP client.
     */
    private final ApiAdapter adapter;

    private ZendeskClient(ApiAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Sets the User-Agent of every request, of every client.
     */
    public static void setUserAgent(String userAgent) {
        RequestInterceptor.getInstance().setUserAgent(userAgent);
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public ApiAdapter getAdapter() {
        return adapter;
    }

    public static class Builder {
        private String baseUrl;
        /**
         * Defaults to NONE; even a higher level takes effect only while debug is on.
         */
        private HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.NONE;
        private AuthenticationHandler authenticationHandler;
        private final List<Interceptor> interceptors = new ArrayList<>();

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setLogLevel(HttpLoggingInterceptor.Level logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * The handler becomes the process-wide one of {@link AuthenticationManager} when the
         * client is built; providers read their token from it.
         */
        public Builder setAuthenticationHandler(AuthenticationHandler authenticationHandler) {
            this.authenticationHandler = authenticationHandler;
            return this;
        }

        /**
         * Interceptors are appended in call order after the shared RequestInterceptor; calling
         * this again adds more and never replaces earlier ones.
         */
        public Builder addInterceptors(Interceptor... interceptors) {
            this.interceptors.addAll(Arrays.asList(interceptors));
            return this;
        }

        /**
         * @throws IllegalArgumentException when the base URL is missing or not a URL
         */
        public ZendeskClient build() {
            // Only null is caught here; a malformed URL makes Retrofit's baseUrl throw
            // IllegalArgumentException further down.
            if (baseUrl == null) {
                throw new IllegalArgumentException("A base URL is required");
            }
            if (authenticationHandler != null) {
                // Runs before the HTTP client is made, and only when a handler was given; without
                // one, AuthenticationManager is left untouched.
                AuthenticationManager.INSTANCE.init(authenticationHandler);
            }

            // Interceptors run in the order they are added: shared headers first, then the
            // caller's, then logging.
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .addInterceptor(RequestInterceptor.getInstance());
            for (Interceptor interceptor : interceptors) {
                httpClient.addInterceptor(interceptor);
            }
            // Added last so it logs the request as the other interceptors left it.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // debug is read once here, so turning it on later does not change clients already
            // built.
            logging.setLevel(debug ? logLevel : HttpLoggingInterceptor.Level.NONE);
            httpClient.addInterceptor(logging);

            // The same Gson writes request bodies too, so a request model's clientId goes out as
            // client_id.
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();

            final Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient.build())
                    .addCallAdapterFactory(TaskCallAdapterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            // Keeps Retrofit out of the public type; each create returns a service proxy backed by
            // this one Retrofit.
            return new ZendeskClient(new ApiAdapter() {
                @Override
                public <T> T create(Class<T> tClass) {
                    return retrofit.create(tClass);
                }
            });
        }
    }
}
