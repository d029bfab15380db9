/*
 * Checks HtmlService.getHtml against a local JDK HTTP server. A 200 response's body comes back
 * decoded as UTF-8, with its non-ASCII text intact, while an error status and an unparsable URL
 * each give an empty string.
 */
package galteren.hey;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HtmlServiceTest {
    @Test
    public void getHtmlReadsTheBodyAsUtf8AndGivesEmptyOnErrors() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<p>你好, Hey</p>".getBytes(StandardCharsets.UTF_8);
            // Any other path gets a 404 with the same non-empty body, so an empty result for
            // "/missing" can only come from the status.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/page") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("<p>你好, Hey</p>", HtmlService.getHtml(base + "/page"));
            assertEquals("", HtmlService.getHtml(base + "/missing"));
            assertEquals("", HtmlService.getHtml("not a url"));
        } finally {
            server.stop(0);
        }
    }
}
