/*
 * Runs a local HTTP server on a free port and checks the form posts sent by the two download
 * calls. Each request is recorded as one string, so the method, target, Host, proxy login and body
 * can be compared at once. Every reply is the same padded text, and the status field sets its
 * code, which lets the tests check trimming and the error on a non-200 reply.
 */
package com.obbelio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HttpRequestTest {
    /** Each request as "METHOD uri|Host|Proxy-Authorization|body". */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private int status = 200;
    private String base;

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A missing header is recorded as the text null, which the expected strings rely on.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "|"
                    + exchange.getRequestHeaders().getFirst("Host") + "|"
                    + exchange.getRequestHeaders().getFirst("Proxy-Authorization") + "|"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The padding of spaces and a newline lets the tests see that the client trims the
            // reply.
            byte[] reply = " ACME-7 \n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void withoutAProxyTheFormIsPostedToTheServerAndTheTrimmedReplyReturned() throws IOException {
        // An empty proxy host means a direct post. The password is form-encoded, so & becomes %26
        // and the space becomes +, giving p%26w+d. The proxy login pu/pp in the next call is not
        // sent, as its null Proxy-Authorization shows.
        assertEquals("ACME-7", HttpRequest.downloadCompanyId(base + "/GetCompanyId.php", "ann", "p&w d", "", 8080, "", ""));
        assertEquals("ACME-7", HttpRequest.downloadReports(base + "/GetReportCount.php", "ann", "pw", 4, "", 8080, "pu", "pp"));
        assertEquals("POST /GetCompanyId.php|" + host() + "|null|login=ann&password=p%26w+d", requests.get(0));
        assertEquals("POST /GetReportCount.php|" + host() + "|null|login=ann&password=pw&count=4", requests.get(1));
    }

    @Test
    void withAProxyTheRequestGoesThroughItWithBasicAuthorizationOnlyWhenALoginIsGiven() throws IOException {
        // The .invalid host never resolves, so these requests only arrive by going through the
        // proxy, which is the local server; a proxied request line carries the full URL.
        int port = server.getAddress().getPort();
        HttpRequest.downloadReports("http://orders.invalid/GetMonthlyReportCount.php", "ann", "pw", 2, "127.0.0.1", port, "pu", "pp");
        HttpRequest.downloadCompanyId("http://orders.invalid/GetCompanyId.php", "ann", "pw", "127.0.0.1", port, "", "");
        String basic = "Basic " + Base64.getEncoder().encodeToString("pu:pp".getBytes(StandardCharsets.UTF_8));
        assertEquals("POST http://orders.invalid/GetMonthlyReportCount.php|orders.invalid|" + basic + "|login=ann&password=pw&count=2", requests.get(0));
        // With an empty proxy login no Proxy-Authorization header is sent.
        assertEquals("POST http://orders.invalid/GetCompanyId.php|orders.invalid|null|login=ann&password=pw", requests.get(1));
    }

    @Test
    void aReplyOtherThan200IsAnError() {
        // The handler reads status on each request, so setting it before the call changes the
        // reply code.
        status = 500;
        assertThrows(IOException.class, () -> HttpRequest.downloadCompanyId(base + "/GetCompanyId.php", "ann", "pw", "", 8080, "", ""));
    }

    private String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }
}
