package com.ys7.saas.common.http.factory;

import com.google.gson.GsonBuilder;
import com.ys7.saas.common.http.constant.HttpCache;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the Retrofit services on the host HttpCache holds. getService is for the account
 * services and sends through RequestInterceptor (token headers, refresh on 401); getYsService is
 * for YsService and sends through YsRequestInterceptor. Both clients are built on first use and
 * built again once HttpCache.isChange reports a new stored server address.
 */
public class RetrofitFactory {
    private static volatile RetrofitFactory instance;

    private String host;
    private Retrofit retrofit;
    private Retrofit ysRetrofit;

    private RetrofitFactory() {
    }

    public static RetrofitFactory getInstance() {
        if (instance == null) {
            synchronized (RetrofitFactory.class) {
                if (instance == null) {
                    instance = new RetrofitFactory();
                }
            }
        }
        return instance;
    }

    public <T> T getService(Class<T> service) {
        return getRetrofit(false).create(service);
    }

    public <T> T getYsService(Class<T> service) {
        return getRetrofit(true).create(service);
    }

    private synchronized Retrofit getRetrofit(boolean ys) {
        HttpCache httpCache = HttpCache.getInstance();
        // getHost binds the host on its first call; isChange then picks up a server address
        // stored since, and the clients built on the old host are dropped.
        String currentHost = httpCache.getHost();
        if (httpCache.isChange() || !currentHost.equals(host)) {
            host = httpCache.getHost();
            retrofit = null;
            ysRetrofit = null;
        }
        if (ys) {
            if (ysRetrofit == null) {
                ysRetrofit = build(new YsRequestInterceptor());
            }
            return ysRetrofit;
        }
        if (retrofit == null) {
            retrofit = build(new RequestInterceptor());
        }
        return retrofit;
    }

    private Retrofit build(Interceptor interceptor) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();
        return new Retrofit.Builder()
                .baseUrl(host)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
