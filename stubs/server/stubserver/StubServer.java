package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in server on loopback for the servers this program talks to (wallet gateway, game server, ad server,
 * tracking and analytics uploads). Each part registers its handlers in {@link #start()}; every request is kept
 * in {@link #received} so a test can read what arrived. Started by the start command and by tests.
 */
public final class StubServer {

    /** One request as it arrived. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Headers headers;

        Request(String method, String path, String query, String body, Headers headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }
    }

    /** Answers one request: returns the body to send with status 200, or null for 404. */
    public interface Route {
        String answer(Request request) throws IOException;
    }

    /** Answers one request with raw bytes of the given content type (images): the body for 200, or null for 404. */
    public interface BytesRoute {
        byte[] answer(Request request) throws IOException;
    }

    public static final List<Request> received = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    private StubServer() {
    }

    /** Starts the server once on a free loopback port and returns its base URL, e.g. http://127.0.0.1:40123 */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // Each part adds its routes here: route("/path/prefix", request -> answer).
            route("/update", UpdateServer::answer); // debugger shell: update server
            route("/pms", PmsServer::answer); // mini-app package management
            bytesRoute("/image/", "image/png", new ImageRoute()); // wallet browser: images
            route("/track", MessageGateway::answer); // tracking gateway
            route("/analytics", MessageGateway::answer); // analytics upload
            route("/aggregate", MessageGateway::answer); // aggregate payment events
            route("/wallet/", WalletGateway::answer); // wallet gateway
            route("/h5/", WalletGateway::page); // a page for the wallet's embedded browser
            route("/adtrack/", WalletHomeGateway::track); // wallet home: the adverts' tracking URLs
            route("/game/", GameServer::info); bytesRoute("/cpk/", "application/octet-stream", GameServer::cpk); // game launch
            bytesRoute("/cocos-runtime-demo/", "application/octet-stream", GameSubpackages::cpk); // game APIs: subpackages
            route("/04300009", UserInfoServer::answer); // mini-app host services: user info
            route("/queryPayOrder", GamePayServer::answer); route("/payConfirm", GamePayServer::answer); route("/getPayOrderStatus", GamePayServer::answer); route("/04300300", GamePayServer::order); // game pay
            route("/ad/request", AdServer::request); route("/ad/dc/", AdServer::dc); bytesRoute("/ad/apk/", "application/vnd.android.package-archive", AdServer::apk); bytesRoute("/ad/video/", "video/mp4", AdServer::video); // game ads
            server.start();
        }
        return baseUrl();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests received whose path starts with the given prefix. */
    public static List<Request> receivedAt(String prefix) {
        List<Request> list = new CopyOnWriteArrayList<>();
        for (Request r : received) {
            if (r.path.startsWith(prefix)) {
                list.add(r);
            }
        }
        return list;
    }

    static void route(String prefix, Route route) {
        bytesRoute(prefix, "application/json;charset=utf-8", request -> {
            String answer = route.answer(request);
            return answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
        });
    }

    static void bytesRoute(String prefix, String contentType, BytesRoute route) {
        server.createContext(prefix, exchange -> {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), read(exchange.getRequestBody()),
                    exchange.getRequestHeaders());
            received.add(request);
            byte[] out = route.answer(request);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(out == null ? 404 : 200, out == null || out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                if (out != null) {
                    os.write(out);
                }
            }
        });
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
