package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * What the stand-in holds: the seed's contents (company, sites, employees, ...) as mutable JSON,
 * and the login sessions with their tokens.
 */
public final class State {
    private JsonObject data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> tokens = new HashMap<>();

    public static final class Session {
        public final String id = UUID.randomUUID().toString();
        public final int userId;
        public boolean active = true;

        Session(int userId) {
            this.userId = userId;
        }
    }

    /** Loads seed.json, then the top-level keys of each area's seed-*.json beside it. */
    synchronized void load(Path seed) {
        data = read(seed);
        try (DirectoryStream<Path> areas = Files.newDirectoryStream(seed.getParent(), "seed-*.json")) {
            for (Path area : areas) {
                read(area).entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sessions.clear();
        tokens.clear();
    }

    private static JsonObject read(Path file) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized JsonObject company() {
        return data.getAsJsonObject("company");
    }

    /** A top-level list of the seed, e.g. "sites" or "employees"; created empty when absent. */
    public synchronized JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first entry of a list whose field has the given value (compared as text), or null. */
    public synchronized JsonObject find(String list, String field, Object value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : list(list)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The employee record with this userId (password included), or null. */
    public synchronized JsonObject employee(int userId) {
        return find("employees", "userId", userId);
    }

    /** Opens a session for the user; its tokens come from newToken. */
    public synchronized Session login(int userId) {
        Session session = new Session(userId);
        sessions.put(session.id, session);
        return session;
    }

    /** A new token for the session. */
    public synchronized String newToken(Session session) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, session);
        return token;
    }

    public synchronized Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    public synchronized Session sessionByToken(String token) {
        return tokens.get(token);
    }

    /** Whether the user has a session that has not been ended. */
    public synchronized boolean hasActiveSession(int userId) {
        for (Session session : sessions.values()) {
            if (session.userId == userId && session.active) {
                return true;
            }
        }
        return false;
    }

    /** Ends every session of the user; their tokens then get "session expired" (161). */
    public synchronized void endSessions(int userId) {
        for (Session session : sessions.values()) {
            if (session.userId == userId) {
                session.active = false;
            }
        }
    }
}
