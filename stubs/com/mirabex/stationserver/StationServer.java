// Stand-in for the station's web server: serves the traffic list and play-all list, song info, weather
// for a location and images from a data folder (default stubs/station-data, system property station.data).
package com.mirabex.stationserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StationServer {

    private static final double MAX_DISTANCE_KM = 200;
    private static final double EARTH_RADIUS_KM = 6371;

    private final HttpServer server;
    private final File dataDir = new File(System.getProperty("station.data", "stubs/station-data"));

    private StationServer(HttpServer server) {
        this.server = server;
    }

    public static StationServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StationServer station = new StationServer(http);
            http.createContext("/traffic", station::traffic);
            http.createContext("/traffic/playall", station::playAll);
            http.createContext("/song/", station::song);
            http.createContext("/weather", station::weather);
            http.createContext("/images/", station::image);
            http.start();
            return station;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        StationServer station = start(8765);
        System.out.println("Station server on http://127.0.0.1:8765, data " + station.dataDir.getAbsolutePath());
        Thread.currentThread().join();
    }

    private void traffic(HttpExchange exchange) throws IOException {
        sendFile(exchange, new File(dataDir, "traffic.json"), "application/json");
    }

    /** The traffic file with only the items asked for in ?ids=a,b, in that order. */
    private void playAll(HttpExchange exchange) throws IOException {
        JsonObject master = readJson("traffic.json").getAsJsonObject();
        JsonArray picked = new JsonArray();
        String ids = query(exchange).get("ids");
        if (ids != null) {
            for (String id : ids.split(",")) {
                for (JsonElement item : master.getAsJsonArray("items")) {
                    if (id.equals(item.getAsJsonObject().get("id").getAsString())) {
                        picked.add(item);
                    }
                }
            }
        }
        master.add("items", picked);
        send(exchange, 200, master.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void song(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/song/".length());
        sendFile(exchange, new File(dataDir, "songs/" + id + ".json"), "application/json");
    }

    /** The nearest place to ?lat=&lon=, or an error when it is over 200 km away. */
    private void weather(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (RuntimeException e) {
            send(exchange, 400, "lat and lon needed".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        JsonObject nearest = null;
        double nearestKm = Double.MAX_VALUE;
        for (JsonElement element : readJson("weather.json").getAsJsonArray()) {
            JsonObject place = element.getAsJsonObject();
            double km = distanceKm(lat, lon, place.get("lat").getAsDouble(), place.get("lon").getAsDouble());
            if (km < nearestKm) {
                nearestKm = km;
                nearest = place;
            }
        }
        JsonObject answer;
        if (nearest == null || nearestKm > MAX_DISTANCE_KM) {
            answer = new JsonObject();
            answer.addProperty("error", "location out of range");
        } else {
            answer = nearest.deepCopy();
            answer.remove("lat");
            answer.remove("lon");
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        sendFile(exchange, new File(dataDir, "images/" + name), "image/png");
    }

    /** Haversine distance. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dataDir, name).toPath()));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()), type);
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
