// Stand-in for the app's survey / measurement / speed-test server, which can't be had:
// https://www.netsurvey.example/survey/surveyinsert.php (SurveyUploadTask),
// https://www.survey-site.example/survey/surveyresults.php (SurveyActivity.openSurveyResults),
// https://www.netsurvey.example/G-NetLook/php/insert_measurements.php (MeasurementUploadTask),
// and the download-test and upload-test addresses (DownloadTask, UploadTask).
// Plain JDK HTTP server on 127.0.0.1; it keeps what it receives and answers from what it kept.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class UploadServer {
    public static final String SURVEY_INSERT = "/survey/surveyinsert.php";
    public static final String SURVEY_RESULTS = "/survey/surveyresults.php";
    public static final String MEASUREMENTS = "/G-NetLook/php/insert_measurements.php";
    public static final String DOWNLOAD = "/download"; // any other GET path streams too
    public static final String UPLOAD = "/upload";     // any other POST path counts too
    /** Bytes sent per download when the request has no ?bytes=N. */
    public static final int DEFAULT_DOWNLOAD_BYTES = 4 * 1024 * 1024;

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Map<String, String>> surveys = Collections.synchronizedList(new ArrayList<>());
    private final List<String> measurements = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong uploaded = new AtomicLong();

    private UploadServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "upload-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool); // the download and upload tests open several connections at once
        http.createContext("/", this::handle);
        http.start();
    }

    public static UploadServer start(int port) throws IOException { return new UploadServer(port); }
    public int port() { return http.getAddress().getPort(); }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    public List<Map<String, String>> surveys() { synchronized (surveys) { return new ArrayList<>(surveys); } }
    public List<String> measurements() { synchronized (measurements) { return new ArrayList<>(measurements); } }
    public long uploadedBytes() { return uploaded.get(); }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            if (post && path.equals(SURVEY_INSERT)) {
                Map<String, String> form = readForm(ex);
                int n;
                synchronized (surveys) { surveys.add(form); n = surveys.size(); }
                reply(ex, 200, "text/plain", "Survey " + n + " stored: " + form.get("brand") + " " + form.get("device_model"));
            } else if (path.equals(SURVEY_RESULTS)) {
                reply(ex, 200, "text/html", resultsPage());
            } else if (post && path.equals(MEASUREMENTS)) {
                // measurement1..N in number order (a form may list them in any order)
                TreeMap<Integer, String> rows = new TreeMap<>();
                for (Map.Entry<String, String> e : readForm(ex).entrySet()) {
                    if (e.getKey().matches("measurement\\d+")) rows.put(Integer.valueOf(e.getKey().substring(11)), e.getValue());
                }
                int total;
                synchronized (measurements) { measurements.addAll(rows.values()); total = measurements.size(); }
                reply(ex, 200, "text/plain", "1 " + rows.size() + " rows stored (" + total + " in all)");
            } else if (post) { // upload test (UPLOAD or any other POST path): count the whole body
                long n = 0;
                byte[] buf = new byte[64 * 1024];
                try (InputStream in = ex.getRequestBody()) { for (int r; (r = in.read(buf)) != -1; ) n += r; }
                uploaded.addAndGet(n);
                reply(ex, 200, "text/plain", String.valueOf(n));
            } else { // download test (DOWNLOAD or any other GET path): a finite body; DownloadTask reads to EOF and restarts
                long size = DEFAULT_DOWNLOAD_BYTES;
                String q = ex.getRequestURI().getRawQuery();
                if (q != null && q.matches("bytes=\\d+")) size = Long.parseLong(q.substring(6));
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, size == 0 ? -1 : size);
                byte[] buf = new byte[64 * 1024];
                for (int i = 0; i < buf.length; i++) buf[i] = (byte) i;
                try (OutputStream out = ex.getResponseBody()) {
                    for (long left = size; left > 0; left -= buf.length) out.write(buf, 0, (int) Math.min(buf.length, left));
                } catch (IOException closedByClient) { /* the test stops reading when it is done */ }
            }
        }
    }

    /** Decodes an application/x-www-form-urlencoded body; charset from Content-Type, else ISO-8859-1 (UrlEncodedFormEntity's default). */
    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Charset cs = StandardCharsets.ISO_8859_1;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().contains("charset=")) {
            try { cs = Charset.forName(type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim()); } catch (Exception ignored) { }
        }
        String body;
        try (InputStream in = ex.getRequestBody()) { body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1); }
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
        }
        return form;
    }

    private String resultsPage() {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Survey results</title></head><body>");
        List<Map<String, String>> all = surveys();
        sb.append("<h1>Survey results</h1><p>").append(all.size()).append(" surveys</p>");
        for (int i = 0; i < all.size(); i++) {
            sb.append("<h2>Survey ").append(i + 1).append("</h2><table border=\"1\">");
            for (Map.Entry<String, String> e : all.get(i).entrySet()) {
                sb.append("<tr><th>").append(esc(e.getKey())).append("</th><td>").append(esc(e.getValue())).append("</td></tr>");
            }
            sb.append("</table>");
        }
        return sb.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    public static void main(String[] args) throws IOException {
        UploadServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.port());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        // the HTTP dispatcher thread is not a daemon, so the program keeps serving until killed
    }
}
