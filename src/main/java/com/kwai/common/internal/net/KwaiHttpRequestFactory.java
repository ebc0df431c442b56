/*
 * Turns a reflected interface method and its call arguments into a KwaiHttpRequest. The method
 * annotation gives the host, path and verb, the argument annotations sort each value into params
 * or cookies, and the generic return type sets the response type. A GET gets its params folded
 * into the url's query, while a POST keeps them for the body and takes its json flag from the
 * annotation.
 */
package com.kwai.common.internal.net;

import com.kwai.common.internal.net.annotation.Cookie;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a request interface method: {@link GET} or {@link POST} give the host, path and method;
 * each argument is sent under the name of its {@link Param} or {@link Cookie}; the type argument of
 * the declared {@code KwaiHttpDescriber<T>} is the bean the answer is parsed into.
 */
public class KwaiHttpRequestFactory {

    private KwaiHttpRequestFactory() {
    }

    public static KwaiHttpRequest create(Method method, Object[] args) {
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        if (get == null && post == null) {
            // A method with neither annotation fails at once with IllegalArgumentException; with
            // both, GET wins.
            throw new IllegalArgumentException(method.getName() + " has neither @GET nor @POST");
        }
        // The url is the host's value with the annotation's path appended, e.g. GAME plus
        // "/game/..." with nothing inserted between them.
        String url = get != null ? get.host().value() + get.path() : post.host().value() + post.path();

        Map<String, Object> params = new LinkedHashMap<>();
        Map<String, String> cookies = new LinkedHashMap<>();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            // A null args array makes every argument count as null, so none is sent.
            Object value = args == null ? null : args[i];
            // A null argument is left out, as buildUrl leaves out null values.
            if (value == null) {
                continue;
            }
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Param) {
                    // An argument with both annotations goes into both maps; a repeated name
                    // overwrites the earlier value but keeps its first position in the map.
                    params.put(((Param) annotation).value(), value);
                } else if (annotation instanceof Cookie) {
                    cookies.put(((Cookie) annotation).value(), String.valueOf(value));
                }
            }
        }

        if (get != null) {
            Map<String, String> query = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                query.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            if (!query.isEmpty()) {
                // Every value is sent as its String.valueOf text; with no non-null params the url
                // is left as it is.
                url = KwaiNetwork.buildUrl(url, query);
            }
            return new KwaiHttpRequest(url, KwaiHttpRequest.METHOD_GET, params, cookies, false,
                    responseType(method));
        }
        return new KwaiHttpRequest(url, KwaiHttpRequest.METHOD_POST, params, cookies, post.json(),
                responseType(method));
    }

    private static Type responseType(Method method) {
        Type returnType = method.getGenericReturnType();
        if (returnType instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) returnType).getActualTypeArguments();
            if (arguments.length > 0) {
                // E.g. a return type KwaiHttpDescriber<UserBean> gives UserBean; a raw or
                // non-generic return type gives String.
                return arguments[0];
            }
        }
        return String.class;
    }
}
