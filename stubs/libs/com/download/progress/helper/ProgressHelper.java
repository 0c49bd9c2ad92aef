// Stand-in for the download progress helper library (com.download.progress.helper): an OkHttp
// interceptor that wraps each response body and reports the bytes read to the current listener on
// the main thread.
package com.download.progress.helper;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class ProgressHelper {
    private static volatile ProgressListener listener;

    /** Replaces the previous listener. */
    public static void setProgressListener(ProgressListener progressListener) {
        listener = progressListener;
    }

    /** Adds the progress interceptor to builder (a new builder when null). */
    public static OkHttpClient.Builder addProgress(OkHttpClient.Builder builder) {
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        return builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new ProgressBody(response.body())).build();
            }
        });
    }

    private static void report(final long read, final long length, final boolean done) {
        final ProgressListener current = listener;
        if (current == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                current.onProgress(read, length, done);
            }
        });
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private BufferedSource source;

        ProgressBody(ResponseBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long total;
                    boolean finished;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        boolean done = n == -1;
                        if (finished) {
                            return n;
                        }
                        finished = done;
                        if (!done) {
                            total += n;
                        }
                        long length = body.contentLength();
                        report(total, done && length < 0 ? total : length, done);
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
