package com.yx.hospitalonline.injection;

import android.content.Context;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.yx.hospitalonline.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the app's one connection to the backend: a Retrofit RestApi on the server address.
 *
 * The address is one setting: the system property "server_url" when set (tests and the start
 * command point it at the local backend stand-in), else the string resource server_url, else
 * DEFAULT_SERVER_URL.
 */
public class DataLayer {

    public static final String SERVER_URL_PROPERTY = "server_url";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8390/";

    private final String serverUrl;
    private final RestApi userDataSource;

    public DataLayer(String serverUrl) {
        String url = (serverUrl == null || serverUrl.trim().isEmpty()) ? DEFAULT_SERVER_URL : serverUrl.trim();
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        this.serverUrl = url;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        this.userDataSource = retrofit.create(RestApi.class);
    }

    /** The RestApi every request of the app goes through. */
    public RestApi getUserDataSource() {
        return userDataSource;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /** The configured server address (see the class comment); context may be null. */
    public static String serverUrl(Context context) {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (url != null && !url.trim().isEmpty()) {
            return url.trim();
        }
        if (context != null) {
            try {
                url = context.getString(R.string.server_url);
                if (url != null && !url.trim().isEmpty()) {
                    return url.trim();
                }
            } catch (Exception ignored) {
                // resource missing: fall back to the default
            }
        }
        return DEFAULT_SERVER_URL;
    }
}
