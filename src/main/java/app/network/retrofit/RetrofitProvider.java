package app.network.retrofit;

import java.util.concurrent.TimeUnit;

import l.a0;
import l.d_2;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitProvider {
    /**
     * One shared instance, created in the static block. Every client built by either factory is
     * handed this same object.
     */
    private static final d_2 cache;
    public static final Companion Companion = new Companion();
    /**
     * Holds whichever Retrofit either factory built last. Each call overwrites it, so getRetrofit
     * reflects only the most recent build.
     */
    private static retrofit2.Retrofit retrofit;

    public static final class Companion {
        private Companion() {
        }

        @org.jetbrains.annotations.NotNull
        public final retrofit2.Retrofit createLenientRetrofit(@org.jetbrains.annotations.NotNull java.lang.String api) {
            // The address, language and device values are read once here and copied into headers.
            // A Retrofit built earlier keeps sending the old values after they change.
            java.lang.String address = new app.wallet.interact.WalletInteract(null, 1, null).getAddress();
            java.lang.String language = app.wallet.util.AppPreferences.PreferenceHelper.getInstance(com.alrobex.wallet.base.MainApplication.Companion.get()).getLanguage();
            String baseUrl;
            // An empty api is kept as is, and the Retrofit below is then built without a base URL.
            // Otherwise a "/" is added when the check fails, because Retrofit rejects a base URL
            // whose path doesn't end in "/". For example, "api/v1" becomes "api/v1/".
            if ((api.length() == 0) || kotlin.h0.k_2.v(api, "/", false, 2, null)) {
                baseUrl = api;
            } else {
                baseUrl = (api + "/");
            }
            e.f.a.d_2.b loggingBuilder = new e.f.a.d_2.b();
            loggingBuilder.j(false);
            loggingBuilder.m(e.f.a.b.BASIC);
            loggingBuilder.i(4);
            loggingBuilder.k("ACME-REQUEST");
            loggingBuilder.l("ACME-RESPONSE");
            loggingBuilder.j(false);
            loggingBuilder.b("x-os", "android");
            loggingBuilder.b("x-os-version", java.lang.String.valueOf(android.os.Build.VERSION.SDK_INT));
            // The app version header is always the fixed string "9".
            loggingBuilder.b("x-app-version", "9");
            loggingBuilder.b("x-address", address);
            loggingBuilder.b("x-language", app.wallet.util.SpanStyler.Utils.getLanguageCode(language));
            loggingBuilder.b("x-device-model", android.os.Build.MODEL);
            loggingBuilder.b("x-device-man", android.os.Build.MANUFACTURER);
            loggingBuilder.b("x-device-id", app.wallet.util.DeviceUtil.Companion.getDeviceId());
            e.f.a.d_2 loggingInterceptor = loggingBuilder.c();
            a0.a clientBuilder = new a0.a();
            clientBuilder.a(loggingInterceptor);
            clientBuilder.c(getCache());
            clientBuilder.e(180L, TimeUnit.SECONDS);
            clientBuilder.M(180L, TimeUnit.SECONDS);
            clientBuilder.L(180L, TimeUnit.SECONDS);
            // Only this lenient factory adds the interceptor, so the connectivity-based cache
            // policy applies to its clients alone.
            clientBuilder.a(new OfflineCacheInterceptor());
            // Lenient parsing accepts JSON that the stricter Gson in createRetrofit would reject.
            // Dates must match this pattern, with a numeric zone offset such as "+0000".
            final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setLenient().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
            a0 okHttpClient = clientBuilder.b();
            setRetrofit((api.length() > 0) ? new retrofit2.Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create(gson)).build() : new retrofit2.Retrofit.Builder().client(okHttpClient).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create(gson)).build());
            retrofit2.Retrofit retrofit = getRetrofit();
            return retrofit;
        }

        @org.jetbrains.annotations.NotNull
        public final retrofit2.Retrofit createRetrofit(@org.jetbrains.annotations.NotNull java.lang.String api) {
            java.lang.String address = new app.wallet.interact.WalletInteract(null, 1, null).getAddress();
            java.lang.String language = app.wallet.util.AppPreferences.PreferenceHelper.getInstance(com.alrobex.wallet.base.MainApplication.Companion.get()).getLanguage();
            java.lang.String country = java.util.Locale.getDefault().getDisplayCountry();
            // Unlike the lenient factory, there is no empty-api branch here: an empty api becomes
            // "/".
            if (!kotlin.h0.k_2.v(api, "/", false, 2, null)) {
                api = api + "/";
            }
            e.f.a.d_2.b loggingBuilder = new e.f.a.d_2.b();
            loggingBuilder.j(false);
            loggingBuilder.m(e.f.a.b.BASIC);
            loggingBuilder.i(4);
            loggingBuilder.k("ACME-REQUEST");
            loggingBuilder.l("ACME-RESPONSE");
            loggingBuilder.j(false);
            loggingBuilder.b("x-os", "android");
            loggingBuilder.b("x-os-version", java.lang.String.valueOf(android.os.Build.VERSION.SDK_INT));
            loggingBuilder.b("x-app-version", "9");
            loggingBuilder.b("x-address", address);
            loggingBuilder.b("x-language", app.wallet.util.SpanStyler.Utils.getLanguageCode(language));
            loggingBuilder.b("x-device-model", android.os.Build.MODEL);
            loggingBuilder.b("x-device-man", android.os.Build.MANUFACTURER);
            loggingBuilder.b("x-device-id", app.wallet.util.DeviceUtil.Companion.getDeviceId());
            e.f.a.d_2 loggingInterceptor = loggingBuilder.c();
            a0.a clientBuilder = new a0.a();
            clientBuilder.a(loggingInterceptor);
            clientBuilder.c(getCache());
            clientBuilder.e(180L, TimeUnit.SECONDS);
            clientBuilder.M(180L, TimeUnit.SECONDS);
            clientBuilder.L(180L, TimeUnit.SECONDS);
            final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
            final a0 okHttpClient = clientBuilder.b();
            setRetrofit(new retrofit2.Retrofit.Builder().baseUrl(api).client(okHttpClient).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create(gson)).build());
            retrofit2.Retrofit retrofit = getRetrofit();
            return retrofit;
        }
    }

    public static final d_2 getCache() {
        return cache;
    }

    public static final retrofit2.Retrofit getRetrofit() {
        return retrofit;
    }

    public static final void setRetrofit(retrofit2.Retrofit retrofit) {
        RetrofitProvider.retrofit = retrofit;
    }

    static {
        java.io.File cacheDir = com.alrobex.wallet.base.MainApplication.Companion.get().getCacheDir();
        // Runs when the class is first used, so the application returned by
        // MainApplication.Companion.get() must exist by then. The size argument is 5 * 1024 * 1024
        // = 5,242,880.
        cache = new d_2(cacheDir, 5 * 1024 * 1024);
    }
}
