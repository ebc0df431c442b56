/*
 * Collects per-phase timings of an OkHttp call by splicing small marker interceptors into the
 * running chain. On each intercept it reads the chain's interceptor list by reflection and inserts
 * markers, then proceeds. A DNS marker goes after the retry interceptor, start and end markers go
 * around the connect interceptor, and a request marker goes before the call-server interceptor.
 * Each marker records elapsedRealtime as the chain passes it, and the DNS marker swaps the
 * address's Dns for a TimedDns. When the response returns, the recorded values are copied into
 * tags on a rebuilt request, which LoggedCall reads.
 */
package com.kwai.kanas.network;

import android.os.SystemClock;

import com.kwai.middleware.azeroth.network.RequestTagUtil;
import com.kwai.middleware.azeroth.utils.JavaCalls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Address;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.ConnectInterceptor;
import okhttp3.internal.http.CallServerInterceptor;
import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.internal.http.RetryAndFollowUpInterceptor;

@Deprecated
public class NetworkTimingInterceptor implements Interceptor {
    /**
     * Tag keys shared with LoggedCall, which reads each one back with a 0 fallback.
     */
    public static final String DNS_TIME_START = "dns-time-start";
    public static final String DNS_TIME_COST = "dns-time-cost";
    public static final String CONNECT_TIME_START = "connect-time-start";
    public static final String CONNECT_TIME_COST = "connect-time-cost";
    public static final String REQUEST_TIME_START = "request-time-start";
    public static final String REQUEST_TIME_COST = "request-time-cost";
    public static final String RESPONSE_TIME_START = "response-time-start";

    /**
     * Dns wrapper that times the most recent lookup; both fields stay 0 if no lookup runs, for
     * instance when an existing connection is reused.
     */
    static class TimedDns implements Dns {
        final Dns delegate;
        long lookupStartTime;
        long lookupCost;

        public TimedDns(Dns delegate) {
            this.delegate = delegate;
        }

        /**
         * Equality and hash follow the wrapped Dns, so an Address holding the wrapper still
         * compares equal to one holding the original wherever OkHttp compares addresses.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof TimedDns) {
                return delegate.equals(((TimedDns) obj).delegate);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return delegate == null ? super.hashCode() : delegate.hashCode();
        }

        /**
         * If delegate.lookup throws, lookupStartTime is already set but lookupCost keeps its
         * previous value.
         */
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            lookupStartTime = SystemClock.elapsedRealtime();
            List<InetAddress> addressList = delegate.lookup(hostname);
            lookupCost = SystemClock.elapsedRealtime() - lookupStartTime;
            return addressList;
        }
    }

    class DnsInterceptor implements Interceptor {
        TimedDns timedDns;

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Runs after the retry interceptor, where the chain holds a stream allocation. The
            // address's dns field is overwritten by reflection so the later connect step resolves
            // through the timer, and timedDns keeps the wrapper so it can be read after the call.
            Address address = ((RealInterceptorChain) chain).streamAllocation().address;
            JavaCalls.setField(address, "dns", timedDns = new TimedDns(address.dns()));
            return chain.proceed(chain.request());
        }
    }

    /**
     * Inserted just before the connect interceptor; paired with ConnectEstablishInterceptor just
     * after it, the difference spans opening or acquiring the connection.
     */
    class ConnectStartInterceptor implements Interceptor {
        long connectStartTime;

        @Override
        public Response intercept(Chain chain) throws IOException {
            connectStartTime = SystemClock.elapsedRealtime();
            return chain.proceed(chain.request());
        }
    }

    class ConnectEstablishInterceptor implements Interceptor {
        long connectEstablishTime;

        @Override
        public Response intercept(Chain chain) throws IOException {
            connectEstablishTime = SystemClock.elapsedRealtime();
            return chain.proceed(chain.request());
        }
    }

    /**
     * Sits directly before the call-server interceptor, so it marks when sending the request
     * begins.
     */
    class RequestStartInterceptor implements Interceptor {
        long requestStartTime;

        @Override
        public Response intercept(Chain chain) throws IOException {
            requestStartTime = SystemClock.elapsedRealtime();
            return chain.proceed(chain.request());
        }
    }

    /**
     * Splicing edits the list the chain proceeds over, so inserted markers run only if they sit
     * past this interceptor's own position. A type absent from the list simply gets no marker.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        // timing interceptors are injected into the chain's own interceptor list
        List<Interceptor> interceptors = (List<Interceptor>) JavaCalls.getField(chain, "interceptors");
        if (interceptors == null) {
            throw new RuntimeException("bug!");
        }
        int i;

        DnsInterceptor dnsInterceptor = new DnsInterceptor();
        ConnectStartInterceptor connectStartInterceptor = new ConnectStartInterceptor();
        ConnectEstablishInterceptor connectEstablishInterceptor = new ConnectEstablishInterceptor();
        RequestStartInterceptor requestStartInterceptor = new RequestStartInterceptor();

        // When the type is missing, each scan leaves i equal to the list size, which is then
        // mapped to -1 to skip the insertion.
        for (i = 0; i < interceptors.size(); i++) {
            if (interceptors.get(i) instanceof RetryAndFollowUpInterceptor) {
                break;
            }
        }
        if (i == interceptors.size()) {
            i = -1;
        }
        if (i != -1) {
            interceptors.add(i + 1, dnsInterceptor);
        }

        // The list is searched again because the DNS insertion shifted every later index by one.
        for (i = 0; i < interceptors.size(); i++) {
            if (interceptors.get(i) instanceof ConnectInterceptor) {
                break;
            }
        }
        if (i == interceptors.size()) {
            i = -1;
        }
        // Inserting at i + 1 first keeps i pointing at the connect interceptor. For example, with
        // connect at 4 and call-server at 5, adding at 5 and then at 4 yields start 4, connect 5,
        // establish 6 and call-server 7.
        if (i != -1) {
            interceptors.add(i + 1, connectEstablishInterceptor);
            interceptors.add(i, connectStartInterceptor);
        }

        for (i = 0; i < interceptors.size(); i++) {
            if (interceptors.get(i) instanceof CallServerInterceptor) {
                break;
            }
        }
        if (i == interceptors.size()) {
            i = -1;
        }
        if (i != -1) {
            interceptors.add(i, requestStartInterceptor);
        }

        // All spliced markers fire inside this proceed, so their fields are filled once it
        // returns.
        Response response = chain.proceed(chain.request());

        long responseTime = SystemClock.elapsedRealtime();
        TimedDns timedDns = dnsInterceptor.timedDns;
        Request request = response.request();

        // setTag hands back the request to carry forward, so each result is reassigned; for
        // example, a connect start of 800 and an establish time of 860 store a connect cost of 60.
        request = RequestTagUtil.setTag(request, DNS_TIME_START, timedDns.lookupStartTime);
        request = RequestTagUtil.setTag(request, DNS_TIME_COST, timedDns.lookupCost);
        request = RequestTagUtil.setTag(request, CONNECT_TIME_START, connectStartInterceptor.connectStartTime);
        request = RequestTagUtil.setTag(request, CONNECT_TIME_COST,
                connectEstablishInterceptor.connectEstablishTime - connectStartInterceptor.connectStartTime);
        request = RequestTagUtil.setTag(request, REQUEST_TIME_START, requestStartInterceptor.requestStartTime);
        // A request start of 500 and a responseTime of 620 store 120, covering everything from the
        // request marker until the response returns here.
        request = RequestTagUtil.setTag(request, REQUEST_TIME_COST,
                responseTime - requestStartInterceptor.requestStartTime);
        request = RequestTagUtil.setTag(request, RESPONSE_TIME_START, responseTime);
        // The response is rebuilt around the tagged request because LoggedCall reads these values
        // from response.request().
        response = response.newBuilder().request(request).build();

        return response;
    }
}
