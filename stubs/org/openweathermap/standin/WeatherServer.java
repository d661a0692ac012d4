package org.openweathermap.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

/**
 * Stand-in for the current weather API (GET /data/2.5/weather?lat=..&lon=..) on the loopback
 * address. Every value is computed from the coordinates: the temperature (Kelvin) falls from 30 °C
 * at the equator to -15 °C at the poles, the icon and condition are picked by a hash of the
 * coordinates among the codes the watch face draws, and the name spells out the coordinates. A
 * missing or bad coordinate gets 400.
 * Run on its own with the port as argument (0 picks a free one).
 */
public class WeatherServer {

    /*________________CONSTANTS_______________*/
    private static final String PATH = "/data/2.5/weather";
    /**
     * Icon code prefixes and their conditions, as the weather API pairs them.
     */
    private static final String[] ICON_CODES = {"01", "02", "03", "04", "09", "10", "11", "13", "50"};
    private static final String[] CONDITIONS = {
            "Clear", "Clouds", "Clouds", "Clouds", "Rain", "Rain", "Thunderstorm", "Snow", "Mist"
    };

    /*_______________FIELDS______________*/
    private final HttpServer mServer;

    /*___________________CONSTRUCTORS_______________*/
    private WeatherServer(final HttpServer server) {
        mServer = server;
    }

    /*__________STATIC METHODS_____________*/
    public static void main(final String[] args) throws IOException {
        WeatherServer server = start(Integer.parseInt(args[0]));
        System.out.println("Weather stand-in listening on http://127.0.0.1:" + server.getPort());
    }

    /**
     * Starts serving on 127.0.0.1 at port, 0 for a free port (see getPort).
     */
    public static WeatherServer start(final int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override public void handle(final HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return new WeatherServer(server);
    }

    private static void answer(final HttpExchange exchange) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "{\"cod\":\"404\",\"message\":\"Internal error\"}");
            return;
        }
        // The appid key and any other parameters are ignored; the real API answers 401 without a
        // valid appid.
        HashMap<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}");
            return;
        }
        if (!(Math.abs(lat) <= 90) || !(Math.abs(lon) <= 180)) {
            send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            return;
        }

        double temperature = 273.15 + 30 - 45 * Math.abs(lat) / 90;
        // Eighteen icons: each code in a day ("d") and a night ("n") form, picked by a hash of the
        // coordinates to two decimals.
        int pick = Math.floorMod(String.format(Locale.US, "%.2f,%.2f", lat, lon).hashCode(),
                ICON_CODES.length * 2);
        String icon = ICON_CODES[pick / 2] + (pick % 2 == 0 ? "d" : "n");
        // Only coord, weather main and icon, main.temp and name are sent; the real answer has many
        // more fields, such as wind and humidity.
        send(exchange, HttpURLConnection.HTTP_OK, String.format(Locale.US,
                "{\"coord\":{\"lon\":%s,\"lat\":%s},\"weather\":[{\"main\":\"%s\",\"icon\":\"%s\"}],"
                        + "\"main\":{\"temp\":%.2f},\"name\":\"Lat %.1f Lon %.1f\"}",
                lon, lat, CONDITIONS[pick / 2], icon, temperature, lat, lon));
    }

    private static HashMap<String, String> parseQuery(final String rawQuery) {
        HashMap<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int separator = pair.indexOf('=');
                if (separator > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, separator), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(separator + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(final HttpExchange exchange, final int code, final String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /*_______________PUBLIC METHODS________________*/
    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }
}
