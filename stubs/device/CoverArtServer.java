// Stand-in for the cover-art web services that coverart.CoverArt asks: the MusicBrainz recording
// search (www.musicbrainz.org/ws/2/recording/), the Cover Art Archive's release list
// (coverartarchive.org/release/MBID/) and the images that list names. A small HTTP server on
// 127.0.0.1 answers them from its own catalogue; start() points the JVM's http.proxyHost and
// http.proxyPort at it, so the code's URLs stay, and close() stops it and restores them.
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers, for each album of its catalogue (artist and album name, a release id and the colour of
 * its front cover): the search with a recording-list whose recording has that release, the release
 * with {"images":[{"front":true,"image":URL}]}, and the image URL with a 64x64 PNG of the colour.
 * A search for an album it does not know gives an empty recording-list (no release); an unknown
 * release or image gives 404.
 */
public final class CoverArtServer implements AutoCloseable {

    /** An album the services know. */
    public static final class Album {
        public final String artist;
        public final String album;
        public final String releaseId;
        /** The front cover's colour, 0xRRGGBB. */
        public final int color;

        Album(String artist, String album, String releaseId, int color) {
            this.artist = artist;
            this.album = album;
            this.releaseId = releaseId;
            this.color = color;
        }

        /** The front cover's URL, as the release list gives it. */
        public String imageUrl() {
            return "http://coverartarchive.org/release/" + releaseId + "/front.png";
        }
    }

    /** The catalogue: albums of the test music. */
    public static final Album FIRST_LIGHT = new Album("The Quiet Hours", "First Light",
            "6f1c2b8e-1d3a-4c5e-9b7a-0f2e4d6c8a10", 0xC03020);
    public static final Album LATE_LINES = new Album("The Quiet Hours", "Late Lines",
            "a2d4f6b8-3c5e-4a7b-8d9f-1e3c5a7b9d20", 0x2040C0);
    private static final Album[] CATALOGUE = { FIRST_LIGHT, LATE_LINES };

    private final HttpServer server;
    private final String oldHost;
    private final String oldPort;

    private CoverArtServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::answer);
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
    }

    /** Starts the services and points the JVM's HTTP proxy at them. */
    public static CoverArtServer start() throws IOException {
        CoverArtServer services = new CoverArtServer();
        services.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(services.server.getAddress().getPort()));
        return services;
    }

    /** Stops the services and gives the proxy settings back. */
    @Override
    public void close() {
        server.stop(0);
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        // Through a proxy the request line holds the whole URL: http://host/path?query
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() == null ? "" : uri.getHost();
        String path = uri.getPath() == null ? "" : uri.getPath();
        try {
            if (host.endsWith("musicbrainz.org") && path.startsWith("/ws/2/recording")) {
                send(exchange, 200, "application/xml", search(uri.getRawQuery()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (host.equals("coverartarchive.org")) {
                for (Album album : CATALOGUE) {
                    String release = "/release/" + album.releaseId + "/";
                    if (path.equals(release)) {
                        // Only the front image's URL is listed; the Cover Art Archive also gives
                        // each image's id, types and thumbnails.
                        String json = "{\"images\":[{\"front\":true,\"image\":\"" + album.imageUrl() + "\"}]}";
                        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    if ((uri.getScheme() + "://" + host + path).equals(album.imageUrl())) {
                        send(exchange, 200, "image/png", png(64, 64, album.color));
                        return;
                    }
                }
            }
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The search's answer for "query=artist:A+recording:T" (words joined by '+'). */
    private static String search(String rawQuery) {
        String query = rawQuery == null ? "" : rawQuery;
        if (query.startsWith("query=")) {
            query = query.substring("query=".length());
        }
        int split = query.indexOf("+recording:");
        String artist = split < 0 ? "" : words(query.substring(0, split).replaceFirst("^artist:", ""));
        String title = split < 0 ? "" : words(query.substring(split + "+recording:".length()));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<metadata xmlns=\"http://musicbrainz.org/ns/mmd-2.0#\">");
        for (Album album : CATALOGUE) {
            // Only an exact match of letters and spaces counts, and at most one recording comes
            // back; the MusicBrainz search returns several scored, fuzzy matches.
            if (words(album.artist).equals(artist) && words(album.album).equals(title)) {
                xml.append("<recording-list count=\"1\" offset=\"0\"><recording id=\"")
                        .append("rec-").append(album.releaseId).append("\"><title>").append(album.album)
                        .append("</title><release-list count=\"1\"><release id=\"").append(album.releaseId)
                        .append("\"><title>").append(album.album)
                        .append("</title></release></release-list></recording></recording-list></metadata>");
                return xml.toString();
            }
        }
        return xml.append("<recording-list count=\"0\" offset=\"0\"/></metadata>").toString();
    }

    /** Lower-case letters and single spaces, as the search compares names. */
    private static String words(String s) {
        String decoded = URLDecoder.decode(s, StandardCharsets.UTF_8);
        return decoded.toLowerCase(Locale.ROOT).replaceAll("[^a-z ]", "").trim().replaceAll(" +", " ");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A PNG of width x height pixels of one colour (8-bit RGB). */
    public static byte[] png(int width, int height, int color) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflate.write(0);
                for (int x = 0; x < width; x++) {
                    deflate.write(color >> 16 & 0xff);
                    deflate.write(color >> 8 & 0xff);
                    deflate.write(color & 0xff);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] { 8, 2, 0, 0, 0 });
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return file.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
