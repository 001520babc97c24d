package com.obbelio.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Requests to the order server. The parameters are sent as a form POST (login, password and,
 * for reports, count) and the trimmed reply body is returned. An empty proxy host means a direct
 * connection, otherwise the request goes through that HTTP proxy, with Basic proxy
 * authorization when a proxy login is given.
 */
public class HttpRequest {
    private static Log log = LogFactory.getLog(HttpRequest.class);

    public static String downloadCompanyId(String url, String login, String password,
            String proxyHost, int proxyPort, String proxyLogin, String proxyPassword) throws IOException {
        return post(url, "login=" + encode(login) + "&password=" + encode(password),
                proxyHost, proxyPort, proxyLogin, proxyPassword);
    }

    public static String downloadReports(String url, String login, String password, int count,
            String proxyHost, int proxyPort, String proxyLogin, String proxyPassword) throws IOException {
        return post(url, "login=" + encode(login) + "&password=" + encode(password) + "&count=" + count,
                proxyHost, proxyPort, proxyLogin, proxyPassword);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Throws when the connection fails or the reply status is not 200.
     */
    private static String post(String url, String form, String proxyHost, int proxyPort,
            String proxyLogin, String proxyPassword) throws IOException {
        boolean useProxy = !proxyHost.isEmpty();
        Proxy proxy = useProxy ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)) : Proxy.NO_PROXY;
        log.debug("POST " + url + (useProxy ? " via proxy " + proxyHost + ":" + proxyPort : ""));

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        if (useProxy && !proxyLogin.isEmpty()) {
            String credentials = proxyLogin + ":" + proxyPassword;
            connection.setRequestProperty("Proxy-Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("Request to " + url + " failed: HTTP " + status);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }
}
