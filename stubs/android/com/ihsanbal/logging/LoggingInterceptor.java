// Stand-in for com.ihsanbal.logging.LoggingInterceptor (not served by Maven Central), written from
// the app's calls: an OkHttp interceptor that adds the builder's headers to every request and, when
// loggable, writes the request line and the response status to the Android log.
package com.ihsanbal.logging;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class LoggingInterceptor implements Interceptor {
    private final Builder builder;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        for (Map.Entry<String, String> header : builder.headers.entrySet()) {
            request.header(header.getKey(), header.getValue() == null ? "" : header.getValue());
        }
        Request sent = request.build();
        if (builder.loggable) Log.println(builder.priority, builder.requestTag, sent.method() + " " + sent.url());
        Response response = chain.proceed(sent);
        if (builder.loggable) Log.println(builder.priority, builder.responseTag, response.code() + " " + sent.url());
        return response;
    }

    public static final class Builder {
        private boolean loggable;
        private int priority = Log.INFO;
        private String requestTag = "Request";
        private String responseTag = "Response";
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        /**
         * The level argument is ignored here, so a loggable interceptor always writes only the
         * request line and the response status, while in the library the level chooses how much is
         * logged, such as headers or bodies.
         */
        public Builder setLevel(Level level) {
            return this;
        }

        public Builder log(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder request(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            this.responseTag = tag;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
