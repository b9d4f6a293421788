package identityserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Random;

/**
 * Stand-in for the identity-check server: GET /actions answers actions 1 (open mouth) and 2 (blink)
 * in a random order; POST /event prints the reported event.
 */
public class IdentityServer {
    private static final Random RANDOM = new Random();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/actions", exchange ->
                answer(exchange, "{\"code\":0,\"actions\":" + (RANDOM.nextBoolean() ? "[1,2]}" : "[2,1]}")));
        server.createContext("/event", exchange -> {
            System.out.println("event: " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            answer(exchange, "{\"code\":0}");
        });
        server.start();
        return server;
    }

    public static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("identity server on port " + args[0]);
    }
}
