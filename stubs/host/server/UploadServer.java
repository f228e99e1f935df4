/*
 * Stands in for the app's WebSocket upload server (UploadManager.UPLOAD_SERVER): speaks the protocol of
 * ru.raldazo.socketcore and ru.raldazo.dropbox as the app sends and reads it. Auth takes the tokens the
 * API server gave out, a file announcement is answered with the position already held, binary frames are
 * appended and file_transfer is sent once the size is reached; whole files are kept in the store directory
 * by name (partial ones as <name>.<size>.<time>.part). alive, geo, accelerometer, track_start and
 * track_stop are answered as their answer models read them, and what they send is kept in events().
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class UploadServer extends WebSocketServer {

    private final File storeDir;
    private final Predicate<String> tokenCheck;
    private final Map<WebSocket, Session> sessions = new ConcurrentHashMap<>();
    private final List<String> events = new CopyOnWriteArrayList<>();

    private static class Session {
        boolean authorized;
        final LinkedList<Upload> uploads = new LinkedList<>();
    }

    private static class Upload {
        String name, uuid;
        long size;
        File part;
    }

    public UploadServer(InetSocketAddress address, File storeDir, Predicate<String> tokenCheck) {
        super(address);
        this.storeDir = storeDir;
        this.tokenCheck = tokenCheck;
    }

    public List<String> events() {
        return events;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        sessions.put(conn, new Session());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        sessions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Session session = sessions.get(conn);
        JsonObject in = JsonParser.parseString(message).getAsJsonObject();
        String cmd = in.has("cmd") ? in.get("cmd").getAsString() : "unknown";
        JsonObject out = new JsonObject();
        out.addProperty("cmd", cmd);
        if (in.has("num")) out.add("num", in.get("num"));
        int code = 200;
        if ("auth".equals(cmd)) {
            code = !in.has("token") ? 403 : tokenCheck.test(in.get("token").getAsString()) ? 200 : 409;
            session.authorized = code == 200;
        } else if (!session.authorized) {
            code = 403;
        } else if ("file".equals(cmd)) {
            announce(session, in, out);
        } else if ("geo".equals(cmd) || "accelerometer".equals(cmd)) {
            events.add(message);
            JsonArray result = new JsonArray();
            for (JsonElement e : in.getAsJsonArray("data")) {
                JsonObject r = new JsonObject();
                r.addProperty("cmd", cmd);
                if (e.getAsJsonObject().has("num")) r.add("num", e.getAsJsonObject().get("num"));
                r.addProperty("code", 200);
                result.add(r);
            }
            out.add("result", result);
        } else if ("track_start".equals(cmd) || "track_stop".equals(cmd)) {
            events.add(message);
        } else if (!"alive".equals(cmd)) {
            code = 400;
        }
        out.addProperty("code", code);
        conn.send(out.toString());
    }

    private void announce(Session session, JsonObject in, JsonObject out) {
        Upload upload = new Upload();
        upload.name = new File(in.get("file").getAsString()).getName();
        upload.size = in.get("size").getAsLong();
        upload.part = new File(storeDir, upload.name + "." + upload.size + "." + in.get("time").getAsLong() + ".part");
        upload.uuid = UUID.nameUUIDFromBytes(upload.part.getName().getBytes(StandardCharsets.UTF_8)).toString();
        File whole = new File(storeDir, upload.name);
        long position = upload.size;
        session.uploads.clear();
        if (!whole.isFile() || whole.length() != upload.size) {
            if (upload.part.length() > upload.size) upload.part.delete();
            position = upload.part.length();
            if (position < upload.size) session.uploads.add(upload);
        }
        out.addProperty("position", position);
        out.addProperty("chunk", 512 * 1024);
        describe(upload, out);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        Upload upload = sessions.get(conn).uploads.peek();
        JsonObject out = new JsonObject();
        out.addProperty("cmd", "file_transfer");
        if (upload == null) {
            out.addProperty("code", 400);
            conn.send(out.toString());
            return;
        }
        try {
            storeDir.mkdirs();
            try (FileOutputStream file = new FileOutputStream(upload.part, true)) {
                file.getChannel().write(bytes);
            }
            if (upload.part.length() < upload.size) return;
            Files.move(upload.part.toPath(), new File(storeDir, upload.name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            out.addProperty("code", 200);
        } catch (IOException e) {
            out.addProperty("code", 500);
        }
        sessions.get(conn).uploads.poll();
        describe(upload, out);
        conn.send(out.toString());
    }

    private static void describe(Upload upload, JsonObject out) {
        out.addProperty("file", upload.name);
        out.addProperty("uuid", upload.uuid);
        out.addProperty("url", "link://" + upload.name);
    }
}
