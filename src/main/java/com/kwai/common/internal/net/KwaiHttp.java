/*
 * Turns a Java interface into HTTP calls. create returns a dynamic proxy whose methods each build
 * a KwaiHttpRequest from the method and its arguments and return a KwaiHttpDescriber wrapping it.
 * The describer converts that request to an OkHttp request, picks or builds a client, and runs the
 * call in one of two ways: synchronously, returning the parsed body from requestSync, or
 * asynchronously through subscribe, whose callbacks are posted to the main thread. Response bodies
 * are parsed with Gson, and a parsed object that has a public setJson(String) method also receives
 * the raw JSON text.
 */
package com.kwai.common.internal.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.kwai.common.internal.log.Flog;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiHttp {

    /**
     * The holder class is loaded only on the first ins() call, so the single instance is created
     * lazily, and JVM class initialization makes that creation thread-safe.
     */
    private static class KwaiHttpHolder {
        private static KwaiHttp INSTANCE = new KwaiHttp();
    }

    public static KwaiHttp ins() {
        return KwaiHttpHolder.INSTANCE;
    }


    public <T> T create(final Class<T> service) {
        Object obj = Proxy.newProxyInstance(service.getClassLoader(),
                new Class[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        KwaiHttpRequest request = KwaiHttpRequestFactory.create(
                                method, args);
                        return new KwaiHttpDescriber<>(request);
                    }
                });
        return (T) obj;
    }

    private KwaiHttp() {
    }

    /**
     * Callbacks reach the subscriber on the main thread. For subscribe to parse a body, the
     * implementing class must name its type argument directly, as an anonymous class implementing
     * KwaiHttpSubscriber<Foo> does, because that type is read from its generic interface at
     * runtime.
     */
    public interface KwaiHttpSubscriber<T> {

        void onResponse(T data);

        void onFailure(Exception e);

    }

    public static class KwaiHttpDescriber<T> {

        private OkHttpClient okHttpClient;
        private KwaiHttpSubscriber<T> subscriber;
        private KwaiHttpRequest kwaiHttpRequest;
        private Handler mainThreadHandler;

        /**
         * The handler is bound to the main Looper, so a describer can be built on any thread and
         * still deliver its callbacks on the main thread.
         */
        public KwaiHttpDescriber(KwaiHttpRequest kwaiHttpRequest) {
            this.kwaiHttpRequest = kwaiHttpRequest;
            // 获得主线程的Looper对象
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }

        private Request convertKwaiRequest2OkHttpRequest(KwaiHttpRequest kwaiHttpRequest) {
            Request.Builder requestBuilder = new Request.Builder();
            for (Map.Entry<String, String> entry : kwaiHttpRequest.getDefaultHeaders().entrySet()) {
                // A null or empty header value is sent as an empty string.
                requestBuilder.addHeader(entry.getKey(), TextUtils.isEmpty(entry.getValue()) ? "" : entry.getValue());
            }
            // method() 2 means GET and 1 means POST. Any other value leaves the builder's default,
            // which in OkHttp is GET, and sends no body.
            if (kwaiHttpRequest.method() == 2) {
                requestBuilder.get();

            } else if (kwaiHttpRequest.method() == 1) {
                // POST params go either as one JSON object or as form fields, whose values are
                // turned into text with toString.
                if (kwaiHttpRequest.isFormatParams2Json()) {
                    MediaType type = MediaType.parse("application/json; charset=utf-8");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        for (Map.Entry<String, Object> entry : kwaiHttpRequest.params().entrySet()) {
                            jsonObject.put(entry.getKey(), entry.getValue());
                        }
                        requestBuilder.post(RequestBody.create(type, jsonObject.toString()));
                    } catch (JSONException e) {
                        Log.e("KwaiHttp", Log.getStackTraceString(e));
                    }

                } else {
                    FormBody.Builder formBodyBuilder = new FormBody.Builder();
                    for (Map.Entry<String, Object> entry : kwaiHttpRequest.params().entrySet()) {
                        formBodyBuilder.add(entry.getKey(), entry.getValue().toString());
                    }
                    requestBuilder.post(formBodyBuilder.build());
                }
            }
            requestBuilder.url(kwaiHttpRequest.url());
            return requestBuilder.build();
        }

        /**
         * Returns the parsed object only for a 2xx response that has a body; any other status, a
         * missing body or a read error gives null. string() reads the whole body and closes it,
         * and the close below releases the body on the paths that did not read it.
         */
        private T convertResponse2Bean(Response response, Type type) {
            if (response != null && response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    try {
                        String json = responseBody.string();
                        Object object = new GsonBuilder().create().fromJson(json, type);
                        try {
                            // getMethod finds only a public setJson(String), declared or
                            // inherited. When there is none, the NoSuchMethodException is logged
                            // and the object is still returned.
                            Method method = object.getClass().getMethod("setJson", String.class);
                            if (method != null) {
                                method.invoke(object, json);
                            }
                        } catch (Exception e) {
                            Flog.e("KwaiHttp", Log.getStackTraceString(e));
                        }
                        return (T) object;
                    } catch (IOException e) {
                        Flog.e("KwaiHttp", Log.getStackTraceString(e));
                    }
                }
            }
            if (response != null && response.body() != null) {
                response.body().close();
            }
            return null;
        }

        /**
         * Optional. When a client is set here, it is used as is, and the request's cookies no
         * longer choose the client.
         */
        public KwaiHttpDescriber setOKHttpClient(OkHttpClient client) {
            this.okHttpClient = client;
            return this;
        }

        public void subscribe(final KwaiHttpSubscriber<T> subscriber) {
            this.subscriber = subscriber;
            request(true);
        }

        /**
         * Blocks the calling thread until the call finishes and parses the body into the request's
         * declared response type; returns null on any failure.
         */
        public T requestSync() {
            return request(false);
        }

        private T request(boolean async) {
            // Client choice: the one set through setOKHttpClient, otherwise the shared default
            // when the request has no cookies, otherwise a new client built around those cookies.
            OkHttpClient client = okHttpClient;
            if (client == null) {
                if (kwaiHttpRequest.getCookies().isEmpty()) {
                    client = KwaiOKHttpManager.ins().getDefaultOKHttpClient();
                } else {
                    client = KwaiOKHttpManager.ins().createOKHttpClient(kwaiHttpRequest.getCookies());
                }
            }
            Call call = client.newCall(convertKwaiRequest2OkHttpRequest(kwaiHttpRequest));
            if (async) {
                // OkHttp runs these callbacks on its own threads, and each result is handed to the
                // main thread through mainThreadHandler.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        if (subscriber != null) {
                            mainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    subscriber.onFailure(e);
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        if (response != null && response.isSuccessful()) {
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                final String json = responseBody.string();
                                if (subscriber != null) {
                                    try {
                                        // The target class is the first type argument of the
                                        // subscriber's first implemented interface; for new
                                        // KwaiHttpSubscriber<UserInfo>() {...} it is UserInfo. A
                                        // lambda, or a type argument that is itself generic, fails
                                        // these casts and ends in the catch below.
                                        Class clazz = (Class) (((ParameterizedType) subscriber.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0]);
                                        final T object = (T) new GsonBuilder().create().fromJson(json, clazz);
                                        try {
                                            Method method = object.getClass().getMethod("setJson", String.class);
                                            if (method != null) {
                                                method.invoke(object, json);
                                            }
                                        } catch (Exception e) {
                                            Flog.e("KwaiHttp", Log.getStackTraceString(e));
                                        }
                                        mainThreadHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                subscriber.onResponse(object);
                                            }
                                        });
                                    } catch (Exception e) {
                                        Flog.e("KwaiHttp", Log.getStackTraceString(e));
                                        // Like the other callbacks, this failure is posted to the
                                        // main thread.
                                        mainThreadHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                subscriber.onFailure(e);
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            // For a non-2xx response, the body is closed unread, and the status
                            // code becomes the failure message, for example "404".
                            if (response != null && response.body() != null) {
                                response.body().close();
                            }
                            mainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (response != null) {
                                        subscriber.onFailure(new Exception("" + response.code()));
                                    } else {
                                        subscriber.onFailure(new Exception("response is null"));
                                    }
                                }
                            });
                        }
                    }
                });
                // Asynchronous calls return null at once; the result arrives only through the
                // subscriber.
                return null;
            } else {
                try {
                    Response response = call.execute();
                    // Here getResType supplies the target type, whereas the asynchronous path
                    // derives it from the subscriber.
                    return convertResponse2Bean(response, kwaiHttpRequest.getResType());
                } catch (IOException e) {
                    Flog.e("KwaiHttp", Log.getStackTraceString(e));
                    return null;
                }
            }
        }

    }
}
