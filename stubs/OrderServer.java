/*
 * Stand-in for the order (billing) server, which is not available here. It answers every request
 * as for an account that has paid nothing: GetCompanyId.php replies "NOT REGISTERED" (the text the
 * program keeps when there is no company id) and the report count pages reply "0". It grants
 * nothing in any case, and prints each request (path and parameters, password masked) to stdout.
 *
 * Run: java stubs/OrderServer.java [port]    (default port 8089, bound to 127.0.0.1)
 * Then start the program with -Dorders.url=http://127.0.0.1:8089
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class OrderServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", OrderServer::handle);
        server.start();
        System.out.println("Order server stand-in listening on http://127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String parameters = (query != null ? query : "") + (query != null && !body.isEmpty() ? "&" : "") + body;
        // The password value is masked in the printout.
        parameters = parameters.replaceAll("(password=)[^&]*", "$1***");
        System.out.println(exchange.getRequestMethod() + " " + path + " " + URLDecoder.decode(parameters, StandardCharsets.UTF_8));

        String reply;
        int status = 200;
        if (path.endsWith("/GetCompanyId.php")) {
            reply = "NOT REGISTERED";
        } else if (path.endsWith("/GetReportCount.php") || path.endsWith("/GetMonthlyReportCount.php")) {
            reply = "0";
        } else {
            status = 404;
            reply = "not found";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
