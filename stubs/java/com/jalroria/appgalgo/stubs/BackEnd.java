/*
 * Stand-in for the app's PHP back end at http://servidor.example (paths /apis/, /APPGALGO/apis/, /app/apis/).
 * A small working replacement for tests and runs: an HTTP server on this machine that the app reaches as its
 * HTTP proxy (http.proxyHost / http.proxyPort), holding its data in memory, seeded from stubs/seed.json.
 * Each *Api class beside it answers one group of the app's endpoints.
 */
package com.jalroria.appgalgo.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BackEnd {

    /** Answers one endpoint: the query and form parameters merged, and the raw body. */
    public interface Api {
        String answer(Map<String, String> params, String body) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Api> apis = new HashMap<>();
    /** The seed file's contents, read once at start. */
    public final JsonObject seed;
    public final CuentasApi cuentas;
    public final CatalogosApi catalogos;
    public final PilasApi pilas;
    public final InspeccionesApi inspecciones;

    private BackEnd(int port) throws IOException {
        seed = JsonParser.parseString(Files.readString(seedFile(), StandardCharsets.UTF_8)).getAsJsonObject();
        cuentas = new CuentasApi(this);
        catalogos = new CatalogosApi(this);
        pilas = new PilasApi(this);
        inspecciones = new InspeccionesApi(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on a free port and points the JVM's HTTP (the app's Volley) at it. */
    public static BackEnd start() throws IOException {
        BackEnd backEnd = new BackEnd(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backEnd.port()));
        System.setProperty("http.nonProxyHosts", "");
        return backEnd;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers the answer for a file name such as "api-inserta-pila.php", under whichever apis folder. */
    public void on(String file, Api api) {
        apis.put(file, api);
    }

    /** The answer the app reads from each endpoint: success and message; callers may add more fields. */
    public static JsonObject respuesta(boolean success, String message) {
        JsonObject respuesta = new JsonObject();
        respuesta.addProperty("success", success);
        respuesta.addProperty("message", message);
        return respuesta;
    }

    private static Path seedFile() {
        Path here = Path.of("stubs", "seed.json");
        return Files.exists(here) ? here : Path.of("..", "stubs", "seed.json");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(new String(exchange.getRequestURI().getRawPath().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        String file = path.substring(path.lastIndexOf('/') + 1);
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body, params);
        }
        Api api = apis.get(file);
        int status = 200;
        String answer;
        if (api == null) {
            status = 404;
            answer = respuesta(false, "No existe " + file).toString();
        } else {
            try {
                synchronized (this) {
                    answer = api.answer(params, body);
                }
            } catch (Exception e) {
                status = 500;
                answer = respuesta(false, e.toString()).toString();
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
