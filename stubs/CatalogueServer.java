/*
 * Stand-in for the lecture server, which can't be had here. It serves the catalogue that
 * OnlineFragment requests and the audio files that PlayerService and the download fetch, read
 * from a tab-separated file (id, title, description, file name) and a folder of audio files.
 * Tests start it in-process; alone it runs as
 *   java stubs/CatalogueServer.java [catalogue.tsv] [audio folder] [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CatalogueServer {

    static final String CATALOGUE_PATH = "index.php/android/getdataceramah";
    static final String AUDIO_PATH = "/assets/audio/";

    private final Path catalogue;
    private final Path audio;
    private final HttpServer server;

    public CatalogueServer(Path catalogue, Path audio, int port) throws IOException {
        this.catalogue = catalogue;
        this.audio = audio;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address that Data.BASE_URL() is to give, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/childrentqori/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The raw target, as the client sent it: the download asks for ".../childrentqori//assets/..."
        String target = exchange.getRequestURI().toString();
        if (target.endsWith(CATALOGUE_PATH)) {
            send(exchange, 200, catalogueJson().getBytes(StandardCharsets.UTF_8));
        } else if (target.contains(AUDIO_PATH)) {
            Path file = audio.resolve(target.substring(target.indexOf(AUDIO_PATH) + AUDIO_PATH.length()));
            if (Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private String catalogueJson() throws IOException {
        StringBuilder data = new StringBuilder();
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length < 4) {
                continue;
            }
            data.append(data.length() == 0 ? "" : ",")
                    .append("{\"id_ceramah\":").append(quote(f[0]))
                    .append(",\"ceramah_nama\":").append(quote(f[1]))
                    .append(",\"ceramah_deskripsi\":").append(quote(f[2]))
                    .append(",\"ceramah_file\":").append(quote(f[3])).append('}');
        }
        if (data.length() == 0) {
            return "{\"result\":\"false\"}";
        }
        return "{\"result\":\"true\",\"data\":[" + data + "]}";
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpServer that no body follows.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        CatalogueServer server = new CatalogueServer(
                Paths.get(args.length > 0 ? args[0] : "stubs/catalogue.tsv"),
                Paths.get(args.length > 1 ? args[1] : "stubs/audio"),
                args.length > 2 ? Integer.parseInt(args[2]) : 8080);
        System.out.println("Serving " + server.baseUrl());
    }
}
