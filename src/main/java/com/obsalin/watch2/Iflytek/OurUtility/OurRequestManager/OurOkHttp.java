/*
 * Wraps one shared static OkHttpClient to run asynchronous text requests and file downloads, and
 * reports results through the Listener interface. setHttpConfig replaces the shared client with
 * one carrying new timeouts, connection retry, and a TLS setup whose trust manager and hostname
 * verifier log and then delegate to the platform defaults. Each request takes its client from
 * getOkHttpClient(timeoutMillis), which builds a one-off client when the shared client's timeouts
 * differ from the requested value. requestAsync posts every listener call to the main thread.
 * downloadAsync posts only the transport-failure and non-2xx calls there, and makes the listener
 * calls for the file copy on OkHttp's callback thread.
 */
package com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OurOkHttp {

    /**
     * For requestAsync, onSuccess receives the response body text; for downloadAsync, it receives
     * the destination file path.
     */
    public interface Listener {
        void onError(Call call, IOException e);
        void onSuccess(Call call, String respStr);
    }

    private OurOkHttp() {
    }

    /**
     * setHttpConfig replaces this field with a new client rather than changing it; calls already
     * enqueued keep the client they were given.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Bound to the main looper, so any Runnable posted here runs the listener on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Takes its arguments in seconds, while requests pass milliseconds; setHttpConfig(10, 10, 10)
     * stores 10000 ms each, so a later request with timeoutMillis 10000 reuses this client and one
     * with 5000 gets a derived client.
     */
    public static void setHttpConfig(long connectionTimeOutSeconds,
                                     long readTimeOutSeconds,
                                     long writeTimeOutSeconds) {
        // Starting from the current client carries its existing settings over into the rebuilt
        // one.
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        builder.connectTimeout(connectionTimeOutSeconds, TimeUnit.SECONDS);
        builder.readTimeout(readTimeOutSeconds, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeOutSeconds, TimeUnit.SECONDS);

        builder.retryOnConnectionFailure(true);

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            //使用系统默认证书校验
            MyTrustManager myTrustManager = new MyTrustManager();
            // A null key manager array means no client certificate is offered; server chains are
            // checked by MyTrustManager.
            sc.init(null, new TrustManager[]{ myTrustManager }, new SecureRandom());
            javax.net.ssl.SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
            // OkHttp takes the trust manager together with the factory built from it, so both must
            // be the same instance.
            builder.sslSocketFactory(sslSocketFactory, myTrustManager);
            builder.hostnameVerifier(new MyHostNameVerifier());
        } catch (Exception e) {
            // If any TLS step throws, for example MyTrustManager finding no default manager, the
            // builder keeps OkHttp's default TLS settings but still gets the timeouts and retry
            // set above.
            e.printStackTrace();
        }

        // The shared client is swapped only after the builder is complete, whether or not the TLS
        // setup succeeded.
        okHttpClient = builder.build();
    }

    public static void requestAsync(Request request, final Listener listener ,long timeoutMillis) {
        // enqueue returns at once; the Callback methods run on an OkHttp worker thread, not the
        // caller's thread.
        getOkHttpClient(timeoutMillis).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(call,e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // A non-2xx status is reported as an IOException whose message includes the
                // response description, and the response is closed here because its body is never
                // read.
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(call, new IOException("Unexpected code " + response));
                            }
                        }
                    });
                    response.close();
                    return;
                }
                // string() reads the whole body into memory on the worker thread and closes it, so
                // only the finished String crosses to the main thread.
                final String responseString = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(call, responseString);
                        }
                    }
                });
            }
        });
    }


    public static void downloadAsync(Request request, final String destFilePath, final Listener listener ,long timeoutMillis) {
        getOkHttpClient(timeoutMillis).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(call, e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(call, new IOException("Unexpected code " + response));
                            }
                        }
                    });
                    response.close();
                    return;
                }
                // Copies the body in 2048-byte chunks; FileOutputStream creates the file at
                // destFilePath or truncates an existing one.
                byte[] buf = new byte[2048];
                int len;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(destFilePath);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    // This runs directly on the OkHttp worker thread, not through the handler, and
                    // before the streams are closed in finally.
                    if (listener != null) {
                        listener.onSuccess(call, destFilePath);
                    }
                } catch (IOException e) {
                    // A read or write failure goes to onError on the worker thread, and the partly
                    // written file is left at destFilePath.
                    if (listener != null) {
                        listener.onError(call, e);
                    }
                } finally {
                    // Each stream is closed separately, and a failed close is only logged, so one
                    // failure does not stop the other close.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Log.e("OurOkHttp", "is close exception", e);
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            Log.e("OurOkHttp", "fos close exception", e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the shared client with the timeouts from setHttpConfig, ignoring any per-request
     * timeout.
     */
    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    private static OkHttpClient getOkHttpClient(long timeoutMillis) {
        // Reuses the shared client only when all three timeouts equal timeoutMillis; with shared
        // values of 10000/10000/10000 and a request of 5000, a new client is derived with 5000 ms
        // for all three.
        if (okHttpClient.connectTimeoutMillis() != timeoutMillis ||
                okHttpClient.writeTimeoutMillis() != timeoutMillis ||
                okHttpClient.readTimeoutMillis() != timeoutMillis) {
            // newBuilder keeps the shared client's TLS, retry and other settings, and changes only
            // the three timeouts for this call.
            return okHttpClient.newBuilder()
                    .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClient;
    }

    private static class MyHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Logs every hostname checked, then returns whatever the platform default verifier
            // decides.
            Log.d("CloudBase", "MyHostNameVerifier, hostname=" + hostname);
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Logs each check and passes it unchanged to the platform's default X509 trust manager.
     */
    private static class MyTrustManager implements X509TrustManager {

        private final X509TrustManager defaultTrustManager;

        MyTrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory use the system's default trusted
            // certificates.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            // The first X509TrustManager returned is used; any later ones are ignored.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    found = (X509TrustManager) trustManager;
                    break;
                }
            }
            if (found == null) {
                // This exception goes to the caller; setHttpConfig catches it, so the client falls
                // back to default TLS.
                throw new GeneralSecurityException("No default X509TrustManager");
            }
            defaultTrustManager = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            Log.d("CloudBase", "checkClientTrusted...");
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            Log.d("CloudBase", "checkServerTrusted...");
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }
    }
}
