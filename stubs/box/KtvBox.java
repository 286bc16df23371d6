/*
 * Stand-in for the KTV room's box, the devices the app commands: the room's control host
 * (TCP 9594: lights, air conditioning, sound, projector, sources, room modes), the jukebox
 * (TCP 9596 and its HTTP query service on 8080 under /TianChiServer/) and the movie player
 * (TCP 9597). It is not the real box: it listens on 127.0.0.1 only, prints each message it
 * receives as one line, answers the way the app expects, keeps the ordered list and the
 * download queue, and serves queries from the small catalogue beside it (catalogue.tsv).
 *
 * Run: java stubs/box/KtvBox.java   (from the project's root)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class KtvBox {

    public static final int CONTROL_PORT = 9594, SONG_PORT = 9596, MOVIE_PORT = 9597, HTTP_PORT = 8080;
    private static final Pattern TYPE = Pattern.compile("\"cmd_type\"\\s*:\\s*(-?\\d+)");
    private static final Pattern CONTENT = Pattern.compile("\"cmd_cotent\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?\\d+)");

    /** Every message received, as "port message", in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** Light states: bright, soft, dynamic; '1' is on. */
    private final char[] lights = "101".toCharArray();
    /** Ordered list and download queue, each entry a catalogue row. */
    private final List<Map<String, String>> points = new ArrayList<>(), downloads = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> catalogue = new HashMap<>();
    private final List<Socket> songClients = new CopyOnWriteArrayList<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Thread> acceptors = new ArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private int nextDownloadId = 1;

    public static void main(String[] args) throws Exception {
        new KtvBox().start();
        System.out.println("box listening on 127.0.0.1: 9594 9596 9597 8080");
    }

    /** Reads the catalogue and opens the four ports. */
    public KtvBox start() throws IOException {
        String header = null;
        for (String line : Files.readAllLines(Paths.get("stubs/box/catalogue.tsv"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (cells[0].startsWith("[")) {
                header = cells[0].substring(1, cells[0].length() - 1);
                continue;
            }
            String[] names = catalogueColumns(header);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < names.length; i++) {
                row.put(names[i], cells[i]);
            }
            catalogue.computeIfAbsent(header, k -> new ArrayList<>()).add(row);
        }
        listen(CONTROL_PORT);
        listen(SONG_PORT);
        listen(MOVIE_PORT);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT), 0);
        http.createContext("/TianChiServer/", this::query);
        http.start();
        return this;
    }

    /** Closes every port and connection; the ports are free again when it returns. */
    public void stop() throws InterruptedException {
        for (ServerSocket server : servers) {
            close(server);
        }
        for (Socket client : clients) {
            close(client);
        }
        if (http != null) {
            http.stop(0);
        }
        for (Thread acceptor : acceptors) {
            acceptor.join(5000);
        }
    }

    private static String[] catalogueColumns(String section) {
        switch (section) {
        case "songs":
            return new String[] {"songId", "songNum", "songName", "singer", "songStatus", "language", "type", "py", "plays"};
        case "clound":
            return new String[] {"songId", "songNum", "songName", "singer", "language", "sortType", "py"};
        case "singers":
            return new String[] {"singerName", "area", "six", "py"};
        default:
            return new String[] {"id", "title", "info", "type", "area", "year", "py"};
        }
    }

    private void listen(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        servers.add(server);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    clients.add(client);
                    if (port == SONG_PORT) {
                        songClients.add(client);
                    }
                    new Thread(() -> serve(port, client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        acceptors.add(accept);
    }

    /** The app writes one JSON object a line. */
    private void serve(int port, Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println(port + " " + line);
                received.add(port + " " + line);
                Matcher type = TYPE.matcher(line);
                if (type.find()) {
                    Matcher content = CONTENT.matcher(line);
                    answer(port, client, Integer.parseInt(type.group(1)), content.find() ? content.group(1).replace("\"", "") : null);
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        } finally {
            songClients.remove(client);
            clients.remove(client);
            close(client);
        }
    }

    private synchronized void answer(int port, Socket client, int cmd, String content) {
        if (port == CONTROL_PORT) {
            if (cmd == 2211 || cmd == 2219 || cmd == 2220) {
                int light = cmd == 2211 ? 0 : cmd == 2219 ? 1 : 2;
                lights[light] = lights[light] == '1' ? '0' : '1';
            } else if (cmd == 2201) {
                send(client, "{\"cmd_type\":2201}");
            } else if (cmd == 2202) {
                send(client, "{\"cmd_type\":2202,\"cmd_cotent\":\"" + new String(lights) + "\"}");
            }
        } else if (port == MOVIE_PORT) {
            if (cmd == 2001 || cmd == 2002) {
                send(client, "{\"cmd_type\":" + cmd + "}");
            }
        } else if (cmd == 1700 || cmd == 1400) {
            send(client, "{\"cmd_type\":" + cmd + "}");
        } else if (cmd == 1102) {
            if (!points.isEmpty()) {
                pushSong("{\"cmd_type\":1102,\"cmd_cotent\":" + points.remove(0).get("songNum") + "}");
            }
        } else if (cmd >= 1001 && cmd <= 1009 && content != null) {
            boolean download = cmd == 1005 || cmd == 1008 || cmd == 1009;
            List<Map<String, String>> list = download ? downloads : points;
            Map<String, String> song = find(download ? "clound" : "songs", content);
            if (song == null) {
                return;
            }
            int index = list.indexOf(song);
            if (cmd == 1003 || cmd == 1005) {
                if (index >= 0) {
                    return;
                }
                if (download) {
                    song.put("downloadId", String.valueOf(nextDownloadId++));
                }
                list.add(song);
            } else if (cmd == 1004) {
                if (index >= 0) {
                    return;
                }
                list.add(list.isEmpty() ? 0 : 1, song);
            } else if (cmd == 1002 || cmd == 1008) {
                if (!list.remove(song)) {
                    return;
                }
            } else if (cmd == 1001 || cmd == 1009) {
                if (index <= 1) {
                    return;
                }
                list.remove(index);
                list.add(1, song);
            } else {
                return;
            }
            pushSong("{\"cmd_type\":" + cmd + ",\"cmd_cotent\":\"" + escape(song.get("songNum") + "@"
                    + song.get("songName") + "@" + song.get("singer")) + "\"}");
        }
    }

    private Map<String, String> find(String section, String songNum) {
        for (Map<String, String> song : catalogue.get(section)) {
            if (song.get("songNum").equals(songNum)) {
                return song;
            }
        }
        return null;
    }

    private void pushSong(String message) {
        for (Socket client : songClients) {
            send(client, message);
        }
    }

    /** One JSON object a write, a little apart, since the app parses one object a read. */
    private void send(Socket client, String message) {
        try {
            OutputStream out = client.getOutputStream();
            out.write(message.getBytes(StandardCharsets.UTF_8));
            out.flush();
            Thread.sleep(30);
        } catch (IOException | InterruptedException e) {
            close(client);
        }
    }

    /** The query service: filters and pages the catalogue by the parameters the app sends. */
    private void query(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/TianChiServer/".length());
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        System.out.println(HTTP_PORT + " " + endpoint + " " + params);
        received.add(HTTP_PORT + " " + endpoint + " " + params);
        byte[] body;
        String contentType = "text/plain; charset=UTF-8";
        synchronized (this) {
            if (endpoint.equals("GetImg")) {
                body = placeholderImage();
                contentType = "image/png";
            } else if (endpoint.equals("GetPointList")) {
                body = json(points, "songNum:int", "songName", "singer");
            } else if (endpoint.equals("GetDownloadList")) {
                body = json(downloads, "downloadId:int", "songNum:int", "songName", "singer");
            } else {
                body = page(endpoint, params);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private byte[] page(String endpoint, Map<String, String> params) {
        String section;
        String[] fields;
        List<Predicate<Map<String, String>>> filters = new ArrayList<>();
        if (endpoint.startsWith("GetSong") || endpoint.startsWith("GetRanking")) {
            section = "songs";
            fields = new String[] {"songId:int", "songNum:int", "songName", "singer", "songStatus:int"};
            filters.add(equal(params, "language", "language"));
            filters.add(equal(params, "type", "type"));
            filters.add(equal(params, "singer", "singer"));
        } else if (endpoint.startsWith("GetClound")) {
            section = "clound";
            fields = new String[] {"songId:int", "songNum:int", "songName", "singer"};
            filters.add(equal(params, "language", "language"));
            filters.add(equal(params, "singerName", "singer"));
            filters.add(equal(params, "sortType", "sortType"));
        } else if (endpoint.startsWith("GetSinger")) {
            section = "singers";
            fields = new String[] {"singerName"};
            if (!"ATP".equals(params.get("area"))) {
                filters.add(equal(params, "area", "area"));
            }
            if (!"STP".equals(params.get("six"))) {
                filters.add(equal(params, "six", "six"));
            }
        } else if (endpoint.startsWith("GetMovie")) {
            section = "movies";
            fields = new String[] {"id:int", "title", "info"};
            filters.add(equal(params, "type", "type"));
            filters.add(equal(params, "area", "area"));
            filters.add(equal(params, "year", "year"));
        } else {
            return null;
        }
        String words = params.get("words");
        if (words != null) {
            filters.add(row -> row.get("songName").length() == Integer.parseInt(words));
        }
        String py = params.get("py");
        if (py != null) {
            filters.add(row -> row.get("py").startsWith(py.toUpperCase()));
        }
        List<Map<String, String>> rows = catalogue.get(section).stream()
                .filter(row -> filters.stream().allMatch(f -> f.test(row))).collect(Collectors.toList());
        if (endpoint.startsWith("GetRanking")) {
            rows.sort((a, b) -> Integer.parseInt(b.get("plays")) - Integer.parseInt(a.get("plays")));
        }
        int pageSize = Integer.parseInt(params.getOrDefault("pageSize", "9"));
        if (endpoint.endsWith("TotalPage")) {
            return String.valueOf((rows.size() + pageSize - 1) / pageSize).getBytes(StandardCharsets.UTF_8);
        }
        int from = (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * pageSize;
        List<Map<String, String>> shown = from >= rows.size() || from < 0 ? Collections.emptyList()
                : rows.subList(from, Math.min(rows.size(), from + pageSize));
        return json(shown, fields);
    }

    private static Predicate<Map<String, String>> equal(Map<String, String> params, String param, String column) {
        String value = params.get(param);
        return row -> value == null || value.equals(row.get(column));
    }

    /** A JSON array of the rows, with the named fields; ":int" ones go out as numbers. */
    private static byte[] json(List<Map<String, String>> rows, String... fields) {
        StringBuilder out = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            out.append(out.length() > 1 ? ",{" : "{");
            for (int i = 0; i < fields.length; i++) {
                String[] field = fields[i].split(":");
                String value = row.get(field[0]);
                out.append(i > 0 ? "," : "").append('"').append(field[0]).append("\":")
                        .append(field.length > 1 ? value : "\"" + escape(value) + "\"");
            }
            out.append('}');
        }
        return out.append(']').toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** A plain cover: one solid block. */
    private static byte[] placeholderImage() throws IOException {
        BufferedImage image = new BufferedImage(160, 220, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(0x4A6FA5));
        g.fillRect(0, 0, 160, 220);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
