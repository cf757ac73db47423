// Stand-in of Modrinth's version API, written from FoMiningComp's update check: a loopback HTTP server that
// lists the versions it was given for the project, and answers 404 when it was given none.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

public final class ModrinthStub {
    private static final String PATH = "/v2/project/fominingcomp/version";
    private static HttpServer http;
    private static volatile List<String> versions = List.of();

    private ModrinthStub() {
    }

    /** Serves these versions from now on; the first call starts the server and points the plug-in's setting at it. */
    public static synchronized void serve(List<String> served) throws IOException {
        versions = List.copyOf(served);
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext(PATH, ModrinthStub::answer);
            http.start();
            InetSocketAddress address = http.getAddress();
            System.setProperty("fominingcomp.update-url",
                    "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + PATH);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        List<String> served = versions;
        boolean found = exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().equals(PATH) && !served.isEmpty();
        String body = found
                ? served.stream().map(version -> "{\"version_number\":\"" + version + "\"}").collect(Collectors.joining(",", "[", "]"))
                : "{\"error\":\"not_found\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(found ? 200 : 404, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
