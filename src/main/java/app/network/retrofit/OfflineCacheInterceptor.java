package app.network.retrofit;

import java.io.IOException;

import l.d0;
import l.e_2;
import l.f0;
import l.x;

public final class OfflineCacheInterceptor implements x {
    @org.jetbrains.annotations.NotNull
    @java.lang.Override
    public f0 a(@org.jetbrains.annotations.NotNull x.a chain) throws IOException {
        d0 request = chain.request();
        d0.a builder;
        builder = request.i();
        // The cache policy of each request depends on whether the device is online
        if (app.wallet.util.DeviceUtil.Companion.isNetworkAvailable()) {
            builder.c(e_2.n);
        } else {
            builder.c(e_2.o);
        }
        return chain.d(builder.b());
    }
}
