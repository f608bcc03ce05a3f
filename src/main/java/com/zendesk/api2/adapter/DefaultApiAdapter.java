/*
 * Builds one Retrofit instance and hands out service proxies from it through create. Its client
 * comes from OkHttpClientBuilder with the given cache path, interceptors and delegate. JSON goes
 * through GsonConverterFactoryRouter over the project's Gson.
 */
package com.zendesk.api2.adapter;

import com.google.gson.Gson;
import com.zendesk.api2.json.GsonBuilder;
import com.zendesk.api2.okhttp.DelegateBuilder;
import com.zendesk.api2.okhttp.OkHttpClientBuilder;
import com.zendesk.task.TaskCallAdapterFactory;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import java.util.concurrent.Executor;

import okhttp3.Interceptor;

import retrofit2.Retrofit;

public class DefaultApiAdapter implements ApiAdapter {

    private final Retrofit adapter;

    public DefaultApiAdapter(String baseUrl, String cachePath, DelegateBuilder delegate, Interceptor... interceptors) {
        // A null executor selects the RxJava branch below.
        this(baseUrl, cachePath, null, delegate, interceptors);
    }

    public DefaultApiAdapter(String baseUrl, String cachePath, Executor executor, DelegateBuilder delegate, Interceptor... interceptors) {
        final Gson GSON = GsonBuilder.build();
        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.client(new OkHttpClientBuilder().setCachePath(cachePath).setInterceptors(interceptors).setDelegate(delegate).build());
        // Retrofit asks call adapter factories in the order they were added, so the Task adapter
        // gets first pick.
        builder.addCallAdapterFactory(TaskCallAdapterFactory.create());
        builder.addConverterFactory(new GsonConverterFactoryRouter(GSON));
        // With an executor, callbacks run on it and no RxJava adapter is registered; without one,
        // RxJava return types are supported instead.
        if (executor != null) {
            builder.callbackExecutor(executor);
        } else {
            builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        }
        adapter = builder.build();
    }

    @Override
    public <T> T create(Class<T> tClass) {
        return adapter.create(tClass);
    }
}
