/*
 * Builds Retrofit clients for the app's HTTP APIs and keeps the latest one in a static field. Each
 * create method resolves the base URL (a system property can replace it), reads the selected
 * wallet address and language, builds a new OkHttpClient with identifying headers, 180-second
 * timeouts and the one shared 5 MB disk cache, then stores the result through setRetrofit before
 * returning it. The lenient variant also parses loosely formed JSON and adds
 * OfflineCacheInterceptor; the other always ends the URL with a slash. The cache is created once,
 * in the static initializer, when the class first loads.
 */
package app.network.retrofit;

import java.util.concurrent.TimeUnit;

import com.ihsanbal.logging.Level;
import com.ihsanbal.logging.LoggingInterceptor;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitProvider {
    /**
     * One cache object for the process, shared by every OkHttpClient built here, so a response
     * cached through one client can serve another.
     */
    private static final Cache cache;
    public static final Companion Companion = new Companion();
    /**
     * Last Retrofit built by either create method; null until one of them has run, and replaced by
     * each later call.
     */
    private static retrofit2.Retrofit retrofit;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Header values such as the wallet address, language and device id are read once here, so
         * a change to any of them reaches requests only after a new Retrofit is created.
         */
        @org.jetbrains.annotations.NotNull
        public static retrofit2.Retrofit createLenientRetrofit(@org.jetbrains.annotations.NotNull java.lang.String api) {
            api = backendUrl(api);
            java.lang.String address = new app.wallet.interact.WalletInteract(null).getSelectedWalletAddress();
            java.lang.String language = app.wallet.util.AppPreferences.Companion.getInstance().getLanguage();
            String baseUrl;
            // An empty URL is kept as it is; otherwise a missing trailing slash is added, so a
            // base ending in /v1 becomes /v1/, because Retrofit rejects base URLs whose path does
            // not end in a slash.
            if ((api.length() == 0) || api.endsWith("/")) {
                baseUrl = api;
            } else {
                baseUrl = (api + "/");
            }
            LoggingInterceptor.Builder loggingBuilder = new LoggingInterceptor.Builder();
            loggingBuilder.loggable(false);
            loggingBuilder.setLevel(Level.BASIC);
            loggingBuilder.log(4);
            loggingBuilder.request("ACME-REQUEST");
            loggingBuilder.response("ACME-RESPONSE");
            loggingBuilder.loggable(false);
            loggingBuilder.addHeader("x-os", "android");
            loggingBuilder.addHeader("x-os-version", java.lang.String.valueOf(android.os.Build.VERSION.SDK_INT));
            loggingBuilder.addHeader("x-app-version", "9");
            loggingBuilder.addHeader("x-address", address);
            // OkHttp throws on header values with characters outside printable ASCII, which the
            // language value must avoid once removeAccents has run.
            loggingBuilder.addHeader("x-language", app.wallet.util.SpanStyler.utils.removeAccents(language));
            loggingBuilder.addHeader("x-device-model", android.os.Build.MODEL);
            loggingBuilder.addHeader("x-device-man", android.os.Build.MANUFACTURER);
            loggingBuilder.addHeader("x-device-id", app.wallet.util.DeviceUtil.Companion.getDeviceId());
            LoggingInterceptor loggingInterceptor = loggingBuilder.build();
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // Application interceptors run in the order they are added, so this logging
            // interceptor sees each request before OfflineCacheInterceptor, added below, sets its
            // cache policy.
            clientBuilder.addInterceptor(loggingInterceptor);
            clientBuilder.cache(getCache());
            clientBuilder.connectTimeout(180L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(180L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(180L, TimeUnit.SECONDS);
            clientBuilder.addInterceptor(new OfflineCacheInterceptor());
            // Lenient Gson accepts JSON that strict parsing refuses, such as unquoted names or
            // single-quoted strings; dates must match the pattern, which ends in a numeric zone
            // offset such as +0000.
            final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setLenient().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
            OkHttpClient okHttpClient = clientBuilder.build();
            // With an empty URL the builder gets no base URL; otherwise it gets the
            // slash-terminated form. Both branches add the RxJava2 call adapter, so service
            // methods can return RxJava types, and the Gson converter.
            retrofit2.Retrofit retrofit = (api.length() > 0) ? new retrofit2.Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create(gson)).build() : new retrofit2.Retrofit.Builder().client(okHttpClient).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create(gson)).build();
            setRetrofit(retrofit);
            return retrofit;
        }

        @org.jetbrains.annotations.NotNull
        public static retrofit2.Retrofit createRetrofit(@org.jetbrains.annotations.NotNull java.lang.String api) {
            api = backendUrl(api);
            java.lang.String address = new app.wallet.interact.WalletInteract(null).getSelectedWalletAddress();
            java.lang.String language = app.wallet.util.AppPreferences.Companion.getInstance().getLanguage();
            java.lang.String country = java.util.Locale.getDefault().getDisplayCountry();
            // Same slash rule as the lenient variant, except that there is no separate path for an
            // empty URL.
            if (!api.endsWith("/")) {
                api = api + "/";
            }
            LoggingInterceptor.Builder loggingBuilder = new LoggingInterceptor.Builder();
            loggingBuilder.loggable(false);
            loggingBuilder.setLevel(Level.BASIC);
            loggingBuilder.log(4);
            loggingBuilder.request("ACME-REQUEST");
            loggingBuilder.response("ACME-RESPONSE");
            loggingBuilder.loggable(false);
            loggingBuilder.addHeader("x-os", "android");
            loggingBuilder.addHeader("x-os-version", java.lang.String.valueOf(android.os.Build.VERSION.SDK_INT));
            loggingBuilder.addHeader("x-app-version", "9");
            loggingBuilder.addHeader("x-address", address);
            loggingBuilder.addHeader("x-language", app.wallet.util.SpanStyler.utils.removeAccents(language));
            loggingBuilder.addHeader("x-device-model", android.os.Build.MODEL);
            loggingBuilder.addHeader("x-device-man", android.os.Build.MANUFACTURER);
            loggingBuilder.addHeader("x-device-id", app.wallet.util.DeviceUtil.Companion.getDeviceId());
            LoggingInterceptor loggingInterceptor = loggingBuilder.build();
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(loggingInterceptor);
            clientBuilder.cache(getCache());
            clientBuilder.connectTimeout(180L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(180L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(180L, TimeUnit.SECONDS);
            // Strict Gson here, and no OfflineCacheInterceptor is added, so requests from this
            // client keep the cache policy they were built with.
            final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
            final OkHttpClient okHttpClient = clientBuilder.build();
            retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder().baseUrl(api).client(okHttpClient).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create(gson)).build();
            setRetrofit(retrofit);
            return retrofit;
        }
    }

    /**
     * The "app.backend.url" system property, when set, stands for every base URL, so that runs and
     * tests reach a backend on this machine; the URLs that the app names stay as they are.
     */
    private static String backendUrl(String api) {
        // When the property is absent, getProperty returns api itself.
        return System.getProperty("app.backend.url", api);
    }

    public static final Cache getCache() {
        return cache;
    }

    public static final retrofit2.Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Public, so code outside this class can also replace the shared instance; the last write
     * wins.
     */
    public static final void setRetrofit(retrofit2.Retrofit retrofit) {
        RetrofitProvider.retrofit = retrofit;
    }

    static {
        // getCacheDir() is the app's private cache directory, which Android may clear when storage
        // runs low, so cached responses can be gone on a later run.
        java.io.File cacheDir = com.alrobex.wallet.base.MainApplication.getInstance().getCacheDir();
        // Runs when the class is first used, so the application returned by
        // MainApplication.getInstance() must exist by then. The size argument is 5 * 1024 * 1024
        // = 5,242,880.
        cache = new Cache(cacheDir, 5 * 1024 * 1024);
    }
}
