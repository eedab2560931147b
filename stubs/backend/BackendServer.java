// Stand-in for the app's backend and for the crash server, which can't be had here: a small local
// HTTP server. It answers readTypes and readIaTypes from the JSON files beside this class, stores
// every other report/api post (its form fields) and every crash upload, and can be told to answer
// 500 to everything.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final Pattern REQUEST_ID = Pattern.compile("\"request_id\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> crashUploads = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> requestIds = new HashSet<String>();
    private volatile boolean failing;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Backend stand-in on " + server.getBaseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Where the app's BASE_DOMAIN points: ends in "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Where the crash SDK posts. */
    public String getCrashUrl() {
        return getBaseUrl() + "crash";
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** The posted reports, each as its form fields plus "r" (the api call). */
    public List<Map<String, String>> getReports() {
        return new ArrayList<Map<String, String>>(reports);
    }

    public List<String> getCrashUploads() {
        return new ArrayList<String>(crashUploads);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody(), "UTF-8");
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String call = query.get("r");
        int code = 200;
        String reply;
        if (failing) {
            code = 500;
            reply = "{\"errors\":\"server error\"}";
        } else if (exchange.getRequestURI().getPath().equals("/crash")) {
            reply = crash(body);
        } else if ("report/api/readTypes".equals(call)) {
            reply = resource("types.json");
        } else if ("report/api/readIaTypes".equals(call)) {
            reply = resource("ia_types.json");
        } else if (call != null && call.startsWith("report/api/")) {
            Map<String, String> report = parseForm(body);
            report.put("r", call);
            reports.add(report);
            reply = "{\"status\":\"ok\"}";
        } else {
            code = 404;
            reply = "{\"errors\":\"not found\"}";
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String crash(String body) {
        crashUploads.add(body);
        Matcher matcher = REQUEST_ID.matcher(body);
        if (!matcher.find()) {
            return "{\"errors\":\"no request_id\"}";
        }
        String requestId = matcher.group(1);
        synchronized (requestIds) {
            if (!requestIds.add(requestId)) {
                return "{\"errors\":\"request_id repeated\"}";
            }
        }
        return "{\"status\":\"ok\"}";
    }

    private String resource(String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing data file " + name);
        }
        return read(in, "UTF-8");
    }

    private static String read(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString(charset);
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (form == null || form.length() == 0) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }
}
