// Stand-in for the community hub: the HTTP API that cz.syrifen.mod.net.hub.HubClient documents,
// on 127.0.0.1 with a memory store. Sign-in trusts the name and id it is given (no session check).
package stubs.hub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Start: {@code java -cp ... stubs.hub.HubStandIn [port]} (default 8765; 0 picks a free one). */
public final class HubStandIn {

    private final HttpServer server;
    /** serverId → {name, uuid} until traded for a token. */
    private final Map<String, String[]> challenges = new ConcurrentHashMap<>();
    /** token → uuid. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** uuid → loadout JSON, stored as sent. */
    private final Map<String, JsonElement> loadouts = new ConcurrentHashMap<>();

    public HubStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        HubStandIn hub = new HubStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Hub stand-in on http://127.0.0.1:" + hub.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        int status;
        JsonObject answer = null;
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = route.startsWith("POST") || route.startsWith("PUT") ? JsonParser.parseReader(in) : null;
            String uuid = tokens.get(exchange.getRequestHeaders().getFirst("Authorization") == null ? ""
                    : exchange.getRequestHeaders().getFirst("Authorization").replaceFirst("^Bearer ", ""));
            switch (route) {
                case "POST /v1/session/challenge" -> {
                    String name = body.getAsJsonObject().get("name").getAsString();
                    String id = UUID.fromString(body.getAsJsonObject().get("id").getAsString()).toString();
                    String serverId = UUID.randomUUID().toString().replace("-", "");
                    challenges.put(serverId, new String[] {name, id});
                    answer = new JsonObject();
                    answer.addProperty("serverId", serverId);
                    status = 200;
                }
                case "POST /v1/session/token" -> {
                    String[] challenge = challenges.remove(body.getAsJsonObject().get("serverId").getAsString());
                    if (challenge == null || !challenge[0].equals(body.getAsJsonObject().get("name").getAsString())) {
                        status = 403;
                    } else {
                        String token = UUID.randomUUID().toString();
                        tokens.put(token, challenge[1]);
                        answer = new JsonObject();
                        answer.addProperty("token", token);
                        answer.addProperty("expiresIn", 3600);
                        status = 200;
                    }
                }
                case "PUT /v1/loadout", "DELETE /v1/loadout" -> {
                    if (uuid == null) {
                        status = 401;
                    } else {
                        if (body == null) {
                            loadouts.remove(uuid);
                        } else {
                            loadouts.put(uuid, body.getAsJsonObject());
                        }
                        status = 204;
                    }
                }
                case "POST /v1/loadouts" -> {
                    JsonArray players = body.getAsJsonObject().getAsJsonArray("players");
                    JsonObject found = new JsonObject();
                    for (JsonElement player : players) {
                        JsonElement loadout = loadouts.get(player.getAsString());
                        if (loadout != null) {
                            found.add(player.getAsString(), loadout);
                        }
                    }
                    answer = new JsonObject();
                    answer.add("loadouts", found);
                    status = players.isEmpty() || players.size() > 64 ? 400 : 200;
                }
                default -> status = 404;
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        System.out.println("hub: " + route + " -> " + status);
        byte[] bytes = answer == null || status != 200 ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }
}
