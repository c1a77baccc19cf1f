// Stands in for the network the app reaches (test scope): one MockWebServer on localhost serving the
// site's API (SiteApiStandIn), the cloud video service and its report endpoint (CloudVodStandIn),
// the media domain (MediaStandIn) and plain pages for the other *.example hosts. start() makes it
// the JVM's HTTP(S) proxy (ProxySelector.setDefault) and trusts its certificate (okhttp-tls) as
// the default SSL factory and context, so no project file learns its address.
package com.solrolor.video.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;

import okhttp3.HttpUrl;
import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StandInServers {

    private static final String[] HOSTS = {"localhost", "*.aliyuncs.com", "*.cn-shanghai.aliyuncs.com",
            "*.cn-hangzhou.aliyuncs.com", "*.cn-beijing.aliyuncs.com", "*.cn-shenzhen.aliyuncs.com",
            "*.ap-southeast-1.aliyuncs.com", "video-site.example", "*.video-site.example",
            "*.videosite.example", "*.portal.example"};

    /** Held so its level and filter stay set. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private static MockWebServer server;
    private static HandshakeCertificates clientCertificates;

    private StandInServers() {
    }

    /**
     * Starts the server once (per class loader, so once per Robolectric sandbox) and, on every
     * call, routes the JVM's HTTP and HTTPS to it. Call it before app code builds its HTTP clients.
     */
    public static synchronized void start() {
        if (server == null) {
            HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0)
                    .commonName("stand-in root").build();
            HeldCertificate.Builder leaf = new HeldCertificate.Builder().signedBy(root).commonName("stand-in");
            for (String host : HOSTS) {
                leaf.addSubjectAlternativeName(host);
            }
            HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                    .heldCertificate(leaf.build(), root.certificate()).build();
            clientCertificates = new HandshakeCertificates.Builder()
                    .addTrustedCertificate(root.certificate()).addPlatformTrustedCertificates().build();
            // Plain requests to the proxy are logged per request, and each one ends its connection
            // (see StandInDispatcher), which the tunnel mode reports as a failure: keep both quiet.
            SERVER_LOG.setLevel(Level.WARNING);
            SERVER_LOG.setFilter(record -> record.getThrown() == null
                    || !"Tunnel without any CONNECT!".equals(record.getThrown().getMessage()));
            server = new MockWebServer();
            server.setDispatcher(new StandInDispatcher());
            server.useHttps(serverCertificates.sslSocketFactory(), true);
            try {
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.getHostName(), server.getPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean web = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
                return Collections.singletonList(web && !"localhost".equalsIgnoreCase(uri.getHost()) ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCertificates.sslSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        SSLContext.setDefault(clientCertificates.sslContext());
        // OkHttp builds its trust from the default TrustManagerFactory, not from the default context.
        Security.removeProvider(TrustProvider.NAME);
        Security.insertProviderAt(new TrustProvider(), 1);
        Security.setProperty("ssl.TrustManagerFactory.algorithm", TrustProvider.ALGORITHM);
    }

    /** The play report URLs received so far (full URLs, in order of arrival). */
    public static List<String> reports() {
        synchronized (CloudVodStandIn.REPORTS) {
            return new ArrayList<>(CloudVodStandIn.REPORTS);
        }
    }

    /** Forgets the reports received. */
    public static void reset() {
        CloudVodStandIn.REPORTS.clear();
    }

    /** Offers a TrustManagerFactory whose trust manager trusts the stand-in's root and the platform's. */
    private static final class TrustProvider extends Provider {
        static final String NAME = "StandInTrust";
        static final String ALGORITHM = "StandInPKIX";

        TrustProvider() {
            super(NAME, 1.0, "trusts the stand-in servers' certificate");
            putService(new Service(this, "TrustManagerFactory", ALGORITHM, TrustFactory.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new TrustFactory();
                }
            });
        }
    }

    private static final class TrustFactory extends TrustManagerFactorySpi {
        @Override
        protected void engineInit(KeyStore keyStore) {
        }

        @Override
        protected void engineInit(ManagerFactoryParameters parameters) {
        }

        @Override
        protected TrustManager[] engineGetTrustManagers() {
            return new TrustManager[]{clientCertificates.trustManager()};
        }
    }

    private static final class StandInDispatcher extends Dispatcher {

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if ("CONNECT".equals(request.getMethod())) {
                // Unlike a real proxy, a CONNECT opens no tunnel to the host it names. This server
                // ends the TLS connection itself and then answers for every host.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
            MockResponse response = route(request);
            // In tunnel mode each connection must begin with a CONNECT, so a plain (proxied) HTTP
            // connection serves one request and closes.
            return request.getHandshake() != null ? response
                    : response.setHeader("Connection", "close").setSocketPolicy(SocketPolicy.DISCONNECT_AT_END);
        }

        /** Every connection may turn into a tunnel: CONNECT upgrades it to TLS. */
        @Override
        public MockResponse peek() {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }

        private MockResponse route(RecordedRequest request) {
            // Proxied plain HTTP sends the absolute URL; inside a tunnel the Host header (HTTP/2:
            // ":authority") names the host.
            String target = request.getRequestLine().split(" ")[1];
            String authority = request.getHeader("Host") != null ? request.getHeader("Host") : request.getHeader(":authority");
            HttpUrl url = HttpUrl.parse(target.startsWith("/") ? "https://" + authority + target : target);
            String host = url.host();
            if (host.equals("www.video-site.example") && url.encodedPath().equals("/api.php")) {
                // The site takes its API (logins, account data) over HTTPS only.
                if (request.getHandshake() == null) {
                    return new MockResponse().setResponseCode(403).setBody("HTTPS required");
                }
                Map<String, String> params = CloudVodStandIn.decode(url.encodedQuery());
                String body = request.getBody().clone().readUtf8().trim();
                if (body.startsWith("{")) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                        params.put(entry.getKey(), entry.getValue().getAsString());
                    }
                } else {
                    params.putAll(CloudVodStandIn.decode(body));
                }
                return SiteApiStandIn.answer(params);
            } else if (CloudVodStandIn.handles(host)) {
                return CloudVodStandIn.answer(request.getMethod(), host, url.encodedPath(), url.encodedQuery());
            } else if (host.equals(StandInCatalogue.PLAY_DOMAIN)) {
                return MediaStandIn.answer(url.encodedPath());
            } else if (host.endsWith(".example")) {
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<html><head><title>" + host + "</title></head><body>" + url + "</body></html>");
            }
            // Any other host gets a 404 here and is never reached.
            return new MockResponse().setResponseCode(404).setBody("Not Found");
        }
    }
}
