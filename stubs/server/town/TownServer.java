// Stand-in for the town's server (server.example/app_town/*.php), which can't be had here. It listens on
// 127.0.0.1 at the port of -Dhttp.proxyPort, where that proxy setting sends the app's http addresses.
// register.php keeps and prints the POSTed regId and usu_pk (or answers registerStatus when not 200);
// xml_notificacions.php and xml_agenda.php answer UTF-8 XML made from town.xml beside this file, the agenda
// filtered by txt_search (ISO-8859-1); img/ serves imatge.png.
package town;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class TownServer {
    private static final File DIR = new File("stubs/server/town");

    /** Each registration that register.php has received: its form fields. */
    public static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();

    /** The status that register.php answers with; a test may set another to make registration fail. */
    public static volatile int registerStatus = 200;

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/app_town/register.php", TownServer::register);
        server.createContext("/app_town/xml_notificacions.php", exchange -> list(exchange, "comunicat", ""));
        server.createContext("/app_town/xml_agenda.php", exchange -> {
            String search = form(exchange.getRequestURI().getRawQuery(), StandardCharsets.ISO_8859_1).get("txt_search");
            list(exchange, "agenda", search == null ? "" : search);
        });
        server.createContext("/app_town/img/", exchange ->
                answer(exchange, "image/png", Files.readAllBytes(new File(DIR, "imatge.png").toPath())));
        server.start();
    }

    private static void register(HttpExchange exchange) throws IOException {
        Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                StandardCharsets.UTF_8);
        System.out.println("register.php: regId=" + fields.get("regId") + " usu_pk=" + fields.get("usu_pk"));
        if (registerStatus != 200) {
            exchange.sendResponseHeaders(registerStatus, -1);
            exchange.close();
            return;
        }
        registrations.add(fields);
        answer(exchange, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    /** Answers the items named tag whose text holds search, case aside (all of them when search is empty). */
    private static void list(HttpExchange exchange, String tag, String search) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            NodeList items = factory.newDocumentBuilder().parse(new File(DIR, "town.xml")).getElementsByTagName(tag);
            Document answer = factory.newDocumentBuilder().newDocument();
            Element root = (Element) answer.appendChild(answer.createElement(tag + "s"));
            for (int i = 0; i < items.getLength(); i++) {
                String text = items.item(i).getTextContent().toLowerCase(Locale.ROOT);
                if (text.contains(search.toLowerCase(Locale.ROOT))) {
                    root.appendChild(answer.importNode(items.item(i), true));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer), new StreamResult(out));
            answer(exchange, "text/xml; charset=UTF-8", out.toByteArray());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> form(String encoded, Charset charset) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], charset), kv.length > 1 ? URLDecoder.decode(kv[1], charset) : "");
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
