package musicapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Stand-in for the outside music API that ApiRequest calls: a small HTTP server on 127.0.0.1 that
 * answers from a fixed catalogue. Tests and the start run it in process with start(0); on its own
 * it runs with `java -cp target/classes musicapi.MusicApiServer [port]`.
 * <ul>
 * <li>GET /apis/melodycapp.php?V=..: a song's path gives its download URL as plain text; other
 * words give the XML list of songs whose title or artist holds them, or one SERVERMSG row.</li>
 * <li>GET /files/PATH.mp3: the song's bytes. GET /thumbs/PATH.png: a small PNG.</li>
 * </ul>
 */
public class MusicApiServer {
    /**
     * title, artist, album, duration, path
     */
    static final String[][] CATALOGUE = {
            {"Blue Morning", "The Harbor Lights", "Coastline", "3:41", "s01-blue-morning"},
            {"Don't Wait Up", "Mara Voss", "Late Trains", "4:02", "s02-dont-wait-up"},
            {"Salt & Pepper", "The Harbor Lights", "Kitchen Tapes", "2:58", "s03-salt-and-pepper"},
            {"Night/Day", "Orbit Club", "Cycles", "5:10", "s04-night-day"},
            {"Blue Lantern", "Orbit Club", "Cycles", "3:27", "s05-blue-lantern"},
            {"River Song", "June Alder", "Low Water", "4:45", "s06-river-song"},
            {"Paper Boats", "June Alder", "Low Water", "3:03", "s07-paper-boats"},
            {"Lighthouse Waltz", "The Harbor Lights", "Coastline", "6:12", "s08-lighthouse-waltz"},
    };

    final HttpServer server;
    public final String baseUrl;

    MusicApiServer(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.baseUrl = "http://127.0.0.1:" + this.server.getAddress().getPort() + "/";
        this.server.createContext("/apis/melodycapp.php", this::search);
        this.server.createContext("/files/", this::file);
        this.server.createContext("/thumbs/", this::thumb);
        this.server.start();
    }

    /**
     * Starts a server on the port; 0 takes a free one.
     */
    public static MusicApiServer start(int port) throws IOException {
        return new MusicApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Music API stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl);
    }

    void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String words = query.getOrDefault("V", "");
        for (String[] song : CATALOGUE) {
            if (song[4].equals(words)) {
                send(exchange, "text/plain", (this.baseUrl + "files/" + song[4] + ".mp3").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        StringBuilder xml = new StringBuilder("<result>");
        for (String[] song : CATALOGUE) {
            if ((song[0] + "\n" + song[1]).toLowerCase().contains(words.toLowerCase())) {
                row(xml, song[0], song[1], song[2], song[3], song[4]);
            }
        }
        if (xml.length() == "<result>".length()) {
            row(xml, "No results", words, "", "SERVERMSG", "servermsg");
        }
        send(exchange, "text/xml", xml.append("</result>").toString().getBytes(StandardCharsets.UTF_8));
    }

    void row(StringBuilder xml, String title, String artist, String album, String duration, String path) {
        xml.append("<song><title>").append(escape(title)).append("</title><artist>").append(escape(artist))
                .append("</artist><album>").append(escape(album)).append("</album><duration>").append(duration)
                .append("</duration><thumb>").append(this.baseUrl).append("thumbs/").append(path)
                .append(".png</thumb><path>").append(path.equals("servermsg") ? "" : path).append("</path></song>");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * A few KB that start "ID3", the same for each request of one path.
     */
    void file(HttpExchange exchange) throws IOException {
        String path = name(exchange, ".mp3");
        // Random filler seeded by the path, 3072 to 4095 bytes long, with only the ID3 mark in
        // front, so unlike a real song file it is not decodable audio.
        byte[] body = new byte[3072 + Math.abs(path.hashCode() % 1024)];
        new Random(path.hashCode()).nextBytes(body);
        System.arraycopy("ID3".getBytes(StandardCharsets.US_ASCII), 0, body, 0, 3);
        send(exchange, "audio/mpeg", body);
    }

    void thumb(HttpExchange exchange) throws IOException {
        String path = name(exchange, ".png");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Math.abs(path.hashCode() % 360) / 360f, 0.6f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    static String name(HttpExchange exchange, String extension) {
        String path = exchange.getRequestURI().getPath();
        path = path.substring(path.lastIndexOf('/') + 1);
        return path.endsWith(extension) ? path.substring(0, path.length() - extension.length()) : path;
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
