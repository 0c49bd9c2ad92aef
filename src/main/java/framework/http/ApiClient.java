/*
 * Builds the app's Retrofit services over an OkHttp client that adds the signed-in user's token to
 * each request. getInstance keeps one ApiClient for the current base URL and replaces it when
 * getBaseUrl returns a different URL after the trailing slash is added. The proxies from create
 * call getInstance on every method call, so a service made earlier still uses whichever instance
 * is current. An exception thrown by the Retrofit method reaches the caller as itself, not wrapped
 * by reflection.
 */
package framework.http;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import tv.teldetia.VideoShop.application.XpaiApplication;
import tv.teldetia.VideoShop.bean.UserInfoBean;

/**
 * Retrofit holder. The base URL comes from the system property {@value #BASE_URL_PROPERTY}
 * (else {@link #DEFAULT_BASE_URL}); when it changes, the next call through any service made by
 * {@link #create} goes to the new URL. The cached user's token is sent as a Bearer token.
 */
public class ApiClient {
    public static final String BASE_URL_PROPERTY = "videoshop.api.base";
    public static final String DEFAULT_BASE_URL = "http://api.shop.example:8080/";

    private static ApiClient instance;
    private final String baseUrl;
    private final Retrofit retrofit;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder();
                // The token is read per request, so a login or logout takes effect on the next
                // request without rebuilding the client.
                String token = currentToken();
                // A null or empty token sends the request unchanged, with no Authorization header.
                if (token != null && !token.isEmpty()) {
                    request.header("Authorization", "Bearer " + token);
                }
                return chain.proceed(request.build());
            }
        }).build();
        retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_BASE_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public static synchronized ApiClient getInstance() {
        String url = getBaseUrl();
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new ApiClient(url);
        }
        return instance;
    }

    /** Each call on the returned service goes through the client of the current base URL. */
    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            // Every invocation, including Object methods such as toString, goes to
                            // a service built from the instance current at that moment.
                            return method.invoke(getInstance().retrofit.create(service), args);
                        } catch (InvocationTargetException e) {
                            // Unwraps the reflection wrapper so RxJava and ApiError.from see the
                            // service method's own exception.
                            throw e.getCause();
                        }
                    }
                });
    }

    private static String currentToken() {
        // Without an application instance no user is read and requests go out without a token.
        if (XpaiApplication.getInstance() == null) {
            return null;
        }
        UserInfoBean user = UserInfoBean.getMySelfUserInfo();
        return user == null ? null : user.getToken();
    }
}
