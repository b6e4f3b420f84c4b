/*
 * OkHttp interceptor that sets each outgoing request's cache policy from the network state: with a
 * connection the request must go to the server, without one it may only be answered from the HTTP
 * cache.
 */
package app.network.retrofit;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class OfflineCacheInterceptor implements Interceptor {
    @org.jetbrains.annotations.NotNull
    @java.lang.Override
    public Response intercept(@org.jetbrains.annotations.NotNull Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder;
        builder = request.newBuilder();
        // The cache policy of each request depends on whether the device is online
        if (app.wallet.util.DeviceUtil.Companion.isNetworkAvailable()) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        } else {
            // Under FORCE_CACHE, OkHttp returns a 504 response when nothing usable is cached
            // instead of trying the network.
            builder.cacheControl(CacheControl.FORCE_CACHE);
        }
        return chain.proceed(builder.build());
    }
}
