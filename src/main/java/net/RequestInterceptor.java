/*
 * Implements one interceptor step whose behaviour is picked by the mode number given at
 * construction. Mode 0 decides between the network and a cached response, mode 1 opens a stream
 * codec on a healthy pooled connection, and every other mode rewrites the user request with
 * default headers and cookies and can transparently gunzip the reply. Each branch casts the chain
 * to CallChain and forwards a request through proceed. Mode 0 and the default mode pass on the
 * chain's current codec and connection unchanged, while mode 1 replaces them with the ones it just
 * created. The static helpers filter hop-by-hop headers and strip bodies when responses are
 * combined.
 */
package net;

import builder.RequestBuilder;

import connection.ConnectionAllocation;
import connection.PooledConnection;
import connection.RouteFailureException;

import exchange.CallChain;
import exchange.HeaderUtils;
import exchange.StreamCodec;

import app.client.ProxyHelper;

import holder.TaggedPair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import netutil.HostPatterns;

import stream.ByteSource;
import stream.GunzipSource;
import stream.ReadBuffer;
import stream.StreamFactory;

import web.CachePolicy;
import web.ChainInterceptor;
import web.ContentType;
import web.CookieEntry;
import web.CookieStore;
import web.HeaderList;
import web.HttpClient;
import web.HttpProtocol;
import web.HttpRequest;
import web.InterceptorChain;
import web.NetRequest;
import web.NetResponse;
import web.ResponseBuilder;
import web.SourceBody;

public final class RequestInterceptor implements ChainInterceptor {

    /**
     * Selects the branch in intercept: 0, 1, or any other value for the default request-rewriting
     * branch.
     */
    public final int mode;

    /**
     * Context object for the chosen mode: it is cast to HttpClient in mode 1 and to CookieStore in
     * the default mode, so a target of another type fails with ClassCastException there.
     */
    public final Object target;

    public RequestInterceptor(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    // Returns true for headers that are not hop-by-hop.
    public static boolean isEndToEnd(String name) {
        // Compares case-insensitively against eight fixed names, so "keep-alive" also counts as
        // hop-by-hop; a null name returns true because equalsIgnoreCase(null) is false.
        return !"Connection".equalsIgnoreCase(name) &&
          !"Keep-Alive".equalsIgnoreCase(name) &&
          !"Proxy-Authenticate".equalsIgnoreCase(name) &&
          !"Proxy-Authorization".equalsIgnoreCase(name) &&
          !"TE".equalsIgnoreCase(name) &&
          !"Trailers".equalsIgnoreCase(name) &&
          !"Transfer-Encoding".equalsIgnoreCase(name) &&
          !"Upgrade".equalsIgnoreCase(name);
    }

    /**
     * Returns a rebuilt response whose body is null, so it can be attached as a cacheResponse or
     * networkResponse reference; a null response, or one already without a body, comes back as the
     * same instance.
     */
    public static NetResponse stripBody(NetResponse response) {
        if (response != null && response.body != null) {
            ResponseBuilder builder = response.newBuilder();
            builder.body = null;
            response = builder.build();
        }
        return response;
    }

    @Override
    public final NetResponse intercept(InterceptorChain chain) {
        switch (mode) {
            case 0: {
                Object cache = this.target;
                android.support.v4.media.StringHelpers.valueOf(cache);
                System.currentTimeMillis();
                CallChain realChain = (CallChain) chain;
                NetRequest authenticationRequest = realChain.request;
                // The strategy pairs a request to send with a cached response; the cached slot is
                // passed null here.
                TaggedPair cacheStrategy = new TaggedPair(14, authenticationRequest, null);
                if (authenticationRequest != null) {
                    CachePolicy cacheControl = authenticationRequest.cacheControl;
                    // Cache directives are parsed from the headers once and stored on the request,
                    // so later reads reuse them.
                    if (cacheControl == null) {
                        cacheControl = CachePolicy.parse(authenticationRequest.headers);
                        authenticationRequest.cacheControl = cacheControl;
                    }
                    // An only-if-cached request drops the network request too, which leads to the
                    // 504 response below when no cached response exists.
                    if (cacheControl.onlyIfCached) {
                        cacheStrategy = new TaggedPair(14, null, null);
                    }
                }
                final NetRequest networkRequest = (NetRequest) cacheStrategy.first;
                final NetResponse cacheResponse = (NetResponse) cacheStrategy.second;
                android.support.v4.media.StringHelpers.valueOf(cache);
                ResponseBuilder builder;
                if (networkRequest == null && cacheResponse == null) {
                    // Neither network nor cache may be used.
                    builder = new ResponseBuilder();
                    builder.request = realChain.request;
                    builder.protocol = HttpProtocol.HTTP_1_1;
                    // 504 with an empty body; sentAt is -1 because nothing was sent, and
                    // receivedAt is the current time.
                    builder.code = 504;
                    builder.message = "Unsatisfiable Request (only-if-cached)";
                    builder.body = HostPatterns.EMPTY_BODY;
                    builder.sentAt = -1L;
                    builder.receivedAt = System.currentTimeMillis();
                } else {
                    if (networkRequest != null) {
                        final StreamCodec codec = realChain.codec;
                        final PooledConnection connection = realChain.connection;
                        // The request goes on to the next interceptor with the chain's existing
                        // allocation, codec and connection; its response decides whether the
                        // cached copy still holds.
                        final NetResponse networkResponse = realChain.proceed(networkRequest, realChain.allocation, codec, connection);
                        if (cacheResponse != null) {
                            // A 304 means the cached entity is still valid, so the headers of both
                            // responses are merged onto the cached one.
                            if (networkResponse.code == 304) {
                                final ResponseBuilder merged = cacheResponse.newBuilder();
                                // Flat list of alternating names and values; 20 is only an initial
                                // capacity.
                                final ArrayList namesAndValues = new ArrayList(20);
                                HeaderList cachedHeaders = cacheResponse.headers;
                                HeaderList networkHeaders = networkResponse.headers;
                                int count = cachedHeaders.size();
                                for (int index = 0; index < count; ++index) {
                                    String name = cachedHeaders.name(index);
                                    String value = cachedHeaders.value(index);
                                    // A cached header is kept unless it is a Warning whose value
                                    // starts with 1, or it is an end-to-end header other than the
                                    // three content headers that the network response also
                                    // carries; for example, a cached Date is dropped when the 304
                                    // sends its own Date, while a cached Content-Type is kept.
                                    if ((!"Warning".equalsIgnoreCase(name) || !value.startsWith("1")) && ("Content-Length".equalsIgnoreCase(name) || "Content-Encoding".equalsIgnoreCase(name) || "Content-Type".equalsIgnoreCase(name) || !isEndToEnd(name) || networkHeaders.get(name) == null)) {
                                        namesAndValues.add(name);
                                        namesAndValues.add(value.trim());
                                    }
                                }
                                count = networkHeaders.size();
                                for (int index = 0; index < count; ++index) {
                                    String name = networkHeaders.name(index);
                                    // Network headers go after the cached ones, except the three
                                    // content headers, which describe the cached body, and
                                    // hop-by-hop headers.
                                    if (!"Content-Length".equalsIgnoreCase(name) && !"Content-Encoding".equalsIgnoreCase(name) && !"Content-Type".equalsIgnoreCase(name) && isEndToEnd(name)) {
                                        String value = networkHeaders.value(index);
                                        namesAndValues.add(name);
                                        namesAndValues.add(value.trim());
                                    }
                                }
                                // The combined name/value list is copied into a new ProxyHelper,
                                // which becomes the merged header set.
                                String[] headerArray = (String[]) namesAndValues.toArray(new String[namesAndValues.size()]);
                                ProxyHelper headers = new ProxyHelper(18);
                                Collections.addAll((List) headers.entries, headerArray);
                                merged.headers = headers;
                                // Timing comes from the network exchange, since that is the
                                // revalidation that just happened.
                                merged.sentAt = networkResponse.sentAt;
                                merged.receivedAt = networkResponse.receivedAt;
                                // Both attached copies are stripped of their bodies before
                                // validate checks them.
                                NetResponse strippedCache = stripBody(cacheResponse);
                                if (strippedCache != null) {
                                    ResponseBuilder.validate("cacheResponse", strippedCache);
                                }
                                merged.cacheResponse = strippedCache;
                                NetResponse strippedNetwork = stripBody(networkResponse);
                                if (strippedNetwork != null) {
                                    ResponseBuilder.validate("networkResponse", strippedNetwork);
                                }
                                merged.networkResponse = strippedNetwork;

                                merged.build();

                                // The network body is closed because the merged response is built
                                // from the cached response's builder.
                                networkResponse.body.close();
                                android.support.v4.media.StringHelpers.valueOf(cache);
                                throw null;
                            }
                            // For any other status the cached response is superseded, so its body
                            // is closed quietly before the network response is returned.
                            HostPatterns.closeQuietly(cacheResponse.body);
                        }
                        // The network response is returned with body-less copies of the cached and
                        // network responses attached.
                        final ResponseBuilder result = networkResponse.newBuilder();
                        NetResponse strippedCache = stripBody(cacheResponse);
                        if (strippedCache != null) {
                            ResponseBuilder.validate("cacheResponse", strippedCache);
                        }
                        result.cacheResponse = strippedCache;
                        NetResponse strippedNetwork = stripBody(networkResponse);
                        if (strippedNetwork != null) {
                            ResponseBuilder.validate("networkResponse", strippedNetwork);
                        }
                        result.networkResponse = strippedNetwork;
                        NetResponse response = result.build();
                        android.support.v4.media.StringHelpers.valueOf(cache);
                        return response;
                    }
                    // With no network request but a cached response, the cached response is
                    // returned with a body-less copy of itself as cacheResponse.
                    builder = cacheResponse.newBuilder();
                    NetResponse strippedCache = stripBody(cacheResponse);
                    if (strippedCache != null) {
                        ResponseBuilder.validate("cacheResponse", strippedCache);
                    }
                    builder.cacheResponse = strippedCache;
                }
                return builder.build();
            }
            case 1: {
                CallChain realChain = (CallChain) chain;
                NetRequest request = realChain.request;
                ConnectionAllocation streamAllocation = realChain.allocation;
                // Only non-GET requests ask for extensive health checks on the pooled connection.
                boolean doExtensiveChecks = !request.method.equals("GET");
                HttpClient client = (HttpClient) this.target;
                int connectTimeout = realChain.connectTimeout;
                int readTimeout = realChain.readTimeout;
                int writeTimeout = realChain.writeTimeout;
                boolean retryOnFailure = client.retryOnFailure;

                StreamCodec codec;
                try {
                    // findHealthyConnection picks a connection using the chain's three timeouts
                    // and the client's retry flag, then newCodec creates the stream codec for it.
                    codec = streamAllocation.findHealthyConnection(connectTimeout, readTimeout, writeTimeout, retryOnFailure, doExtensiveChecks).newCodec(client, realChain, streamAllocation);
                    // The codec is stored on the allocation while holding the pool's lock, so
                    // other code that synchronizes on the pool sees it consistently.
                    synchronized (streamAllocation.connectionPool) {
                        streamAllocation.codec = codec;
                    }
                } catch (IOException e) {
                    // An IOException while connecting is rethrown wrapped in
                    // RouteFailureException.
                    throw new RouteFailureException(e);
                }
                // Later interceptors receive the new codec and the allocation's current connection
                // instead of the chain's previous ones.
                return realChain.proceed(request, streamAllocation, codec, streamAllocation.connection());
            }
            default: {
                CallChain realChain = (CallChain) chain;
                NetRequest userRequest = realChain.request;
                // Headers are set on a builder made from the user request; the unchanged user
                // request is the one later attached to the response.
                RequestBuilder requestBuilder = userRequest.newBuilder();

                com.bumptech.glide.c_2 body = userRequest.body;
                if (body != null) {
                    // A Content-Type header is set only when the body declares a content type.
                    ContentType contentType = body.e();
                    if (contentType != null) {
                        ((ProxyHelper) requestBuilder.headers).set("Content-Type", contentType.value);
                    }

                    long contentLength = body.d();
                    // A known length (anything but -1) sets Content-Length and removes
                    // Transfer-Encoding, while an unknown length switches to chunked and removes
                    // Content-Length, so the two never appear together; a 12-byte body, for
                    // example, yields Content-Length 12.
                    if (contentLength != -1L) {
                        String lengthText = Long.toString(contentLength);
                        ((ProxyHelper) requestBuilder.headers).set("Content-Length", lengthText);
                        requestBuilder.removeHeader("Transfer-Encoding");
                    } else {
                        ((ProxyHelper) requestBuilder.headers).set("Transfer-Encoding", "chunked");
                        requestBuilder.removeHeader("Content-Length");
                    }
                }

                HeaderList headers = userRequest.headers;
                String host = headers.get("Host");
                HttpRequest address = userRequest.url;
                // Host, Connection and User-Agent are added only when the user request lacks them;
                // Host is built from the URL by hostHeader.
                if (host == null) {
                    ((ProxyHelper) requestBuilder.headers).set("Host", HostPatterns.hostHeader(address, false));
                }

                if (headers.get("Connection") == null) {
                    ((ProxyHelper) requestBuilder.headers).set("Connection", "Keep-Alive");
                }

                // Only responses to a gzip request added here are decompressed transparently.
                boolean accpetEncoding = false;
                // A Range request, or one whose caller chose its own Accept-Encoding, leaves
                // accpetEncoding false, so its response body is passed on exactly as received.
                if (headers.get("Accept-Encoding") == null && headers.get("Range") == null) {
                    accpetEncoding = true;
                    ((ProxyHelper) requestBuilder.headers).set("Accept-Encoding", "gzip");
                }

                CookieStore cookieJar = (CookieStore) this.target;

                // Cookies stored for this URL are joined as name=value pairs, for example "a=1;
                // b=2"; with no cookies, no Cookie header is set.
                List cookies = cookieJar.loadForRequest(address);
                if (!cookies.isEmpty()) {
                    StringBuilder cookieHeader = new StringBuilder();
                    int size = cookies.size();

                    for (int index = 0; index < size; ++index) {
                        // The separator goes before every pair except the first, so none trails at
                        // the end.
                        if (index > 0) {
                            cookieHeader.append("; ");
                        }

                        CookieEntry cookie = (CookieEntry) cookies.get(index);
                        cookieHeader.append(cookie.name);
                        cookieHeader.append('=');
                        cookieHeader.append(cookie.value);
                    }
                    ((ProxyHelper) requestBuilder.headers).set("Cookie", cookieHeader.toString());
                }

                if (headers.get("User-Agent") == null) {
                    ((ProxyHelper) requestBuilder.headers).set("User-Agent", "okhttp/3.12.0");
                }

                NetRequest networkRequest = requestBuilder.build();
                final StreamCodec codec = realChain.codec;
                final PooledConnection connection = realChain.connection;
                final NetResponse networkResponse = realChain.proceed(networkRequest, realChain.allocation, codec, connection);
                // The response headers are handed to the same cookie store together with the
                // request URL.
                HeaderUtils.receiveHeaders(cookieJar, address, networkResponse.headers);
                ResponseBuilder responseBuilder = networkResponse.newBuilder();
                // The returned response points at the user's request, not the rewritten one with
                // the added headers.
                responseBuilder.request = userRequest;
                // Decompression happens only when this interceptor added the gzip header, the
                // server answered with gzip and the response has a body.
                if (accpetEncoding && "gzip".equalsIgnoreCase(networkResponse.header("Content-Encoding")) && HeaderUtils.hasBody(networkResponse)) {
                    final ByteSource source = networkResponse.body.source();
                    final GunzipSource gzipSource = new GunzipSource(source);
                    ProxyHelper strippedHeaders = networkResponse.headers.newBuilder();
                    // Content-Encoding and Content-Length are removed because they describe the
                    // compressed bytes, not the decompressed stream.
                    strippedHeaders.removeAll("Content-Encoding");
                    strippedHeaders.removeAll("Content-Length");
                    List entries = (List) strippedHeaders.entries;
                    String[] headerArray = (String[]) entries.toArray(new String[entries.size()]);
                    ProxyHelper responseHeaders = new ProxyHelper(18);
                    Collections.addAll((List) responseHeaders.entries, headerArray);
                    responseBuilder.headers = responseHeaders;
                    final String contentType = networkResponse.header("Content-Type");
                    Logger logger = StreamFactory.logger;
                    // The new body reads through the gunzip source with length -1, since the
                    // decompressed size is unknown, and keeps the original Content-Type.
                    responseBuilder.body = new SourceBody(contentType, -1L, new ReadBuffer(gzipSource));
                }

                return responseBuilder.build();
            }
        }
    }
}
