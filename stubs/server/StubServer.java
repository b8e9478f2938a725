/*
 * Stand-in for the CityMaster server, which can't be had here: a small working HTTP server (the
 * JDK's com.sun.net.httpserver) with what the app calls: sign-in, dictionaries, order upload, the
 * orders of a user and the photos it was sent. Its data starts from stubs/seed.json and is kept in
 * memory; photos go to a temporary folder.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    private static final String[] ORDER_FIELDS = {"fact_description", "street_id", "house", "flat", "citizen", "phone",
            "worksystem_id", "description", "plan_date"};

    private final HttpServer http;
    private final JSONObject data;
    private final Path fotos;
    private int nextId;

    /** Starts the server on a free loopback port with the data of the seed file. */
    public StubServer(Path seed) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        for (int i = 0; i < orders().length(); i++) {
            nextId = Math.max(nextId, orders().getJSONObject(i).getInt("id") + 1);
        }
        fotos = Files.createTempDirectory("fotos");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/mobile/login", ex -> handle(ex, () -> login(query(ex).get("login"))));
        http.createContext("/mobile/dicts", ex -> handle(ex, () -> new JSONObject()
                .put("states", data.get("states")).put("streets", data.get("streets")).put("worksystems", data.get("worksystems"))));
        http.createContext("/mobile/orderupdate", ex -> handle(ex, () -> new JSONObject().put("result",
                orderUpdate(Integer.parseInt(query(ex).get("userid")),
                        new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))))));
        http.createContext("/mobile/ordersapp", ex -> handle(ex, () -> ordersApp(query(ex))));
        http.createContext("/media/fotos/", this::foto);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private JSONArray orders() throws JSONException {
        return data.getJSONArray("orders");
    }

    private JSONObject login(String login) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("login").equals(login)) {
                return new JSONObject().put("result", 1).put("id", user.getInt("id")).put("name", user.getString("login"));
            }
        }
        return new JSONObject().put("result", 0);
    }

    /** Stores one order sent by the app and answers its server id; an unknown id makes a new order of the user. */
    private int orderUpdate(int userId, JSONObject sent) throws JSONException, IOException {
        JSONObject order = find(orders(), sent.getInt("id"));
        if (order == null) {
            order = new JSONObject().put("user_id", userId).put("id", nextId).put("number", String.valueOf(nextId))
                    .put("order_date", LocalDate.now().toString()).put("plan_period", "").put("state_id", "accepted")
                    .put("employee_text", "").put("checklist", new JSONArray()).put("reading", new JSONArray())
                    .put("photos", new JSONArray());
            nextId++;
            orders().put(order);
        }
        for (String field : ORDER_FIELDS) {
            order.put(field, sent.opt(field));
        }
        // the app sends back the plan date with the period it added to it, as in "2026-12-17, до"
        order.put("plan_date", sent.optString("plan_date").split(",")[0]);

        JSONArray checklist = sent.optJSONArray("checklist");
        for (int i = 0; checklist != null && i < checklist.length(); i++) {
            JSONObject row = find(order.getJSONArray("checklist"), checklist.getJSONObject(i).getInt("id"));
            if (row != null && checklist.getJSONObject(i).has("value")) {
                row.put("value", checklist.getJSONObject(i).getString("value"));
            }
        }
        JSONArray readings = sent.optJSONArray("readings");
        for (int i = 0; readings != null && i < readings.length(); i++) {
            JSONObject reading = find(order.getJSONArray("reading"), readings.getJSONObject(i).getInt("id"));
            if (reading != null) {
                reading.put("new_value1", readings.getJSONObject(i).opt("new_value1"));
                reading.put("new_value2", readings.getJSONObject(i).opt("new_value2"));
            }
        }
        JSONArray photos = sent.optJSONArray("photos");
        for (int i = 0; photos != null && i < photos.length(); i++) {
            JSONObject photo = photos.getJSONObject(i);
            String name = Path.of(photo.getString("filename")).getFileName().toString();
            if (photo.has("photo")) {
                Files.write(fotos.resolve(name), Base64.getMimeDecoder().decode(photo.getString("photo")));
            }
            JSONArray known = order.getJSONArray("photos");
            boolean listed = false;
            for (int k = 0; k < known.length(); k++) {
                listed |= known.getJSONObject(k).getString("filename").equals("fotos/" + name);
            }
            if (!listed) {
                known.put(new JSONObject().put("filename", "fotos/" + name).put("comment", photo.optString("comment")));
            }
        }
        return order.getInt("id");
    }

    private JSONObject ordersApp(Map<String, String> query) throws JSONException {
        int userId = Integer.parseInt(query.get("userid"));
        String planDate = query.getOrDefault("plandate", "");
        JSONArray result = new JSONArray();
        for (int i = 0; i < orders().length(); i++) {
            JSONObject order = orders().getJSONObject(i);
            if (order.getInt("user_id") == userId && order.getString("plan_date").startsWith(planDate)) {
                result.put(order);
            }
        }
        return new JSONObject().put("orders", result);
    }

    private void foto(HttpExchange ex) throws IOException {
        Path file = fotos.resolve(Path.of(ex.getRequestURI().getPath()).getFileName().toString());
        if (!Files.exists(file)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        send(ex, Files.readAllBytes(file));
    }

    private static JSONObject find(JSONArray rows, int id) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private interface Answer {
        JSONObject get() throws Exception;
    }

    private synchronized void handle(HttpExchange ex, Answer answer) throws IOException {
        try {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, answer.get().toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
        }
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
