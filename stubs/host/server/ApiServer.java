/*
 * Stands in for the app's XML API server (QueryService.SERVER, api.php): answers the multipart POSTs
 * that QueryService sends from its own state, seeded from stubs/seed.json, and serves the documents'
 * files at /docs/<file name> from the docs directory beside the seed file.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ApiServer {

    private static final List<String> HIDDEN = Arrays.asList("login", "closed");
    private static final List<String> FILE_TYPES = Arrays.asList("PHOTO", "VIDEO", "AUDIO", "GOODS");
    private static final String[] OK = {"200", "OK"};

    private final int port;
    private final File seed, uploadDir, docs;
    private final Map<String, Long> tokens = new HashMap<>();
    private HttpServer http;
    private JsonObject st;
    private long lastId;

    private static class Part {
        String file;
        Charset charset;
        byte[] data;
    }

    public ApiServer(int port, File seed, File uploadDir) {
        this.port = port;
        this.seed = seed;
        this.uploadDir = uploadDir;
        this.docs = new File(seed.getAbsoluteFile().getParentFile(), "docs");
        reset();
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/api.php", this::api);
        http.createContext("/docs/", this::doc);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void reset() {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
            st = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String name : new String[]{"agents", "users", "goods", "tasks", "requests", "documents", "chat", "states", "reports", "sensusResults"})
            if (!st.has(name)) st.add(name, new JsonArray());
        for (JsonElement m : list("chat"))
            if (!m.getAsJsonObject().has("date")) m.getAsJsonObject().addProperty("date", time(new Date()));
        lastId = maxId(st, "", 0);
        tokens.clear();
    }

    public synchronized boolean isToken(String token) {
        Long expires = tokens.get(token);
        return expires != null && expires > System.currentTimeMillis();
    }

    private void api(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] reply;
        try {
            reply = answer(parts(ex), ex.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 400;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        send(ex, code, reply);
    }

    private void doc(HttpExchange ex) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/docs/".length()), "UTF-8");
        File file = new File(docs, new File(name).getName());
        if (file.isFile()) send(ex, 200, Files.readAllBytes(file.toPath()));
        else send(ex, 404, new byte[0]);
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Part> parts(HttpExchange ex) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
        boundary.find();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        String body = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);

        Map<String, Part> parts = new LinkedHashMap<>();
        for (String piece : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int h = piece.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = piece.substring(0, h);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher charset = Pattern.compile("charset=([^;\\s]+)").matcher(head);
            if (!name.find()) continue;
            Part part = new Part();
            part.file = file.find() ? file.group(1) : null;
            part.charset = charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8;
            part.data = piece.substring(h + 4, piece.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name.group(1), part);
        }
        return parts;
    }

    private synchronized String answer(Map<String, Part> parts, String host) throws Exception {
        Part request = parts.remove("request");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(new String(request.data, request.charset))));
        Element auth = children(doc.getDocumentElement(), "auth").get(0);
        String login = text(auth, "login");
        JsonObject agent = find(list("agents"), "login", login);
        boolean known = agent != null && agent.get("password").getAsString().equals(text(auth, "password"));

        StringBuilder entrys = new StringBuilder(), content = new StringBuilder();
        for (Element entry : children(doc.getDocumentElement(), "entry")) {
            String[] status = known ? act(text(entry, "action"), entry, login, agent, auth, parts, host, content)
                    : new String[]{"401", "Неверный логин или пароль"};
            entrys.append("<entry><entryid>").append(text(entry, "entryid")).append("</entryid><state>").append(status[0])
                    .append("</state><description>").append(esc(status[1])).append("</description></entry>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><entrys>" + entrys + "</entrys><content>" + content + "</content></data>";
    }

    private String[] act(String action, Element e, String login, JsonObject agent, Element auth, Map<String, Part> parts,
                         String host, StringBuilder c) throws Exception {
        switch (action) {
            case "doauthorization": {
                if (text(auth, "device") != null) agent.addProperty("device", text(auth, "device"));
                long ttl = st.get("tokenTtl").getAsLong();
                String token = UUID.randomUUID().toString();
                tokens.put(token, System.currentTimeMillis() + ttl * 1000);
                xml(c, "agreement", st.get("agreement"));
                c.append("<token>").append(token).append("</token><token_ttl>").append(ttl).append("</token_ttl>");
                return OK;
            }
            case "getdata":
                for (JsonElement user : list("users")) xml(c, "user", user);
                for (JsonElement good : list("goods")) xml(c, "good", good);
                tasks(c, login);
                for (JsonElement request : list("requests"))
                    if (login.equals(request.getAsJsonObject().get("login").getAsString())) xml(c, "request", request);
                for (JsonElement d : list("documents")) {
                    JsonObject document = d.getAsJsonObject().deepCopy();
                    document.addProperty("url", "http://" + host + "/docs/"
                            + URLEncoder.encode(document.get("filename").getAsString(), "UTF-8").replace("+", "%20"));
                    xml(c, "document", document);
                }
                xml(c, "sensusFlag", st.get("sensusFlag"));
                return OK;
            case "gettasklist":
                tasks(c, login);
                return OK;
            case "gettask": {
                JsonObject task = find(list("tasks"), "taskid", text(e, "id"));
                if (task == null || !login.equals(task.get("login").getAsString())) return new String[]{"404", "Задача не найдена"};
                xml(c, "task", task);
                return OK;
            }
            case "getnomenclature":
                for (JsonElement good : list("goods")) xml(c, "good", good);
                return OK;
            case "getshopdata": {
                JsonElement anketa = st.getAsJsonObject("questionnaires").get(text(e, "id"));
                if (anketa == null) return new String[]{"404", "У точки нет анкеты"};
                c.append("<anketa>").append(esc(anketa.toString())).append("</anketa>");
                return OK;
            }
            case "getchat": {
                Date since = parseTime(text(e, "date"));
                for (JsonElement m : list("chat")) {
                    JsonObject message = m.getAsJsonObject();
                    if (!login.equals(message.get("login").getAsString()) || !parseTime(message.get("date").getAsString()).after(since))
                        continue;
                    String from = message.get("from").getAsString();
                    c.append("<message><author>").append(esc(from.equals(login) ? "Я" : from)).append("</author><date>")
                            .append(message.get("date").getAsString()).append("</date><text>")
                            .append(esc(message.get("text").getAsString())).append("</text></message>");
                }
                return OK;
            }
            case "addmessage": {
                JsonObject message = new JsonObject();
                message.addProperty("login", login);
                message.addProperty("from", login);
                message.addProperty("text", text(e, "message"));
                message.addProperty("date", time(new Date()));
                list("chat").add(message);
                return OK;
            }
            case "changestate": {
                JsonObject[] found = stage(login, text(e, "stageid"));
                if (found == null) return new String[]{"404", "Этап не найден"};
                found[1].addProperty("status", text(e, "stateid"));
                list("states").add(record(e, login));
                boolean all = true, any = false;
                for (JsonElement s : found[0].getAsJsonArray("stages")) {
                    String status = s.getAsJsonObject().get("status").getAsString();
                    all &= status.equals("TASK_CLOSED");
                    any |= !status.equals("TASK_CREATED");
                }
                found[0].addProperty("status", all ? "TASK_CLOSED" : any ? "TASK_ACCEPTED" : "TASK_CREATED");
                if (all) found[0].addProperty("closed", day(new Date()));
                return OK;
            }
            case "addreportdata": {
                String stageId = text(e, "stageid");
                JsonObject[] found = stageId.startsWith("-") ? null : stage(login, stageId);
                if (found == null && !stageId.startsWith("-")) return new String[]{"404", "Этап не найден"};
                JsonObject report = record(e, login);
                JsonArray rows = new JsonArray();
                for (Element a : children(e, "anketa")) {
                    String value = text(a, "value");
                    Part part = parts.get(value);
                    JsonObject row = new JsonObject();
                    row.addProperty("anketaid", text(a, "anketaid"));
                    row.addProperty("value", value);
                    if (part != null) row.addProperty("file", save(part));
                    else if (value.startsWith("link://")) row.addProperty("file", value.substring("link://".length()));
                    rows.add(row);
                    JsonObject anketa = found == null ? null : find(found[1].getAsJsonArray("report"), "anketaid", text(a, "anketaid"));
                    if (anketa != null && !FILE_TYPES.contains(anketa.get("type").getAsString()))
                        anketa.addProperty("value", part != null ? new String(part.data, Charset.defaultCharset()).trim() : value);
                }
                report.add("anketas", rows);
                list("reports").add(report);
                return OK;
            }
            case "getsensus":
                xml(c, "sensus", st.get("sensus"));
                return OK;
            case "setsensus": {
                JsonObject result = record(e, login);
                result.addProperty("id", ++lastId);
                StringWriter sensus = new StringWriter();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(children(e, "sensus").get(0)), new StreamResult(sensus));
                result.addProperty("sensus", sensus.toString());
                JsonArray files = new JsonArray();
                for (Part part : parts.values()) files.add(save(part));
                result.add("files", files);
                list("sensusResults").add(result);
                return new String[]{"200", "Сенсус ID: " + lastId};
            }
            case "createrequest": {
                if (find(list("users"), "userid", text(e, "userid")) == null) return new String[]{"404", "Точка не найдена"};
                JsonObject request = new JsonObject();
                request.addProperty("requestid", ++lastId);
                request.addProperty("login", login);
                request.addProperty("userid", text(e, "userid"));
                request.addProperty("type", text(e, "type"));
                if (text(e, "comment") != null) request.addProperty("comment", text(e, "comment"));
                request.addProperty("cdate", day(new Date()));
                request.addProperty("state", "REQUEST_ACCEPTED");
                JsonArray goods = new JsonArray();
                for (Element g : children(children(e, "goods").get(0), "good")) {
                    JsonObject line = new JsonObject();
                    line.addProperty("goodid", text(g, "goodid"));
                    line.addProperty("cnt", text(g, "cnt"));
                    goods.add(line);
                }
                request.add("goods", goods);
                list("requests").add(request);
                return new String[]{"200", "Заявка создана (Заявка: " + lastId + ", позиций: " + goods.size() + ")"};
            }
            case "addpoint": {
                JsonObject point = new JsonObject();
                point.addProperty("userid", ++lastId);
                point.addProperty("parentid", 0);
                for (String k : new String[]{"orgname", "address", "rezhim", "comment"})
                    point.addProperty(k, text(e, k) == null ? "" : text(e, k));
                for (String k : new String[]{"userlat", "userlng", "price_level"})
                    if (text(e, k) != null) point.addProperty(k, text(e, k));
                list("users").add(point);
                if (text(e, "fio") != null || text(e, "phone") != null) {
                    JsonObject contact = new JsonObject();
                    contact.addProperty("userid", ++lastId);
                    contact.addProperty("parentid", point.get("userid").getAsLong());
                    if (text(e, "fio") != null) contact.addProperty("fio", text(e, "fio"));
                    if (text(e, "phone") != null) contact.addProperty("phone", text(e, "phone"));
                    list("users").add(contact);
                }
                return OK;
            }
            default:
                return new String[]{"404", "Неизвестное действие: " + action};
        }
    }

    private void tasks(StringBuilder c, String login) {
        for (JsonElement t : list("tasks")) {
            JsonObject task = t.getAsJsonObject();
            if (login.equals(task.get("login").getAsString()) && (!task.get("status").getAsString().equals("TASK_CLOSED")
                    || task.has("closed") && task.get("closed").getAsString().equals(day(new Date()))))
                xml(c, "task", task);
        }
    }

    private JsonObject[] stage(String login, String stageId) {
        for (JsonElement t : list("tasks")) {
            JsonObject task = t.getAsJsonObject();
            JsonObject stage = find(task.getAsJsonArray("stages"), "stageid", stageId);
            if (stage != null && login.equals(task.get("login").getAsString())) return new JsonObject[]{task, stage};
        }
        return null;
    }

    private static JsonObject record(Element e, String login) {
        JsonObject record = new JsonObject();
        record.addProperty("login", login);
        for (Element child : children(e, null))
            if (children(child, null).isEmpty()) record.addProperty(child.getTagName(), child.getTextContent());
        return record;
    }

    private String save(Part part) throws IOException {
        String name = new File(part.file).getName();
        uploadDir.mkdirs();
        Files.write(new File(uploadDir, name).toPath(), part.data);
        return name;
    }

    public synchronized JsonArray list(String name) {
        return st.getAsJsonArray(name);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement item : array) {
            JsonElement v = item.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) return item.getAsJsonObject();
        }
        return null;
    }

    private static long maxId(JsonElement e, String key, long max) {
        if (e.isJsonObject())
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) max = maxId(field.getValue(), field.getKey(), max);
        else if (e.isJsonArray())
            for (JsonElement item : e.getAsJsonArray()) max = maxId(item, key, max);
        else if (key.endsWith("id") && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber())
            max = Math.max(max, e.getAsLong());
        return max;
    }

    /** Writes a state object under its wire tag names; a list's items take the singular of its tag. */
    private static void xml(StringBuilder sb, String tag, JsonElement value) {
        sb.append('<').append(tag).append('>');
        if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : value.getAsJsonObject().entrySet())
                if (!HIDDEN.contains(field.getKey())) xml(sb, field.getKey(), field.getValue());
        } else if (value.isJsonArray()) {
            for (JsonElement item : value.getAsJsonArray())
                xml(sb, tag.equals("report") ? "anketa" : tag.substring(0, tag.length() - 1), item);
        } else if (!value.isJsonNull()) {
            sb.append(esc(value.getAsString()));
        }
        sb.append("</").append(tag).append('>');
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (tag == null || tag.equals(node.getNodeName()))) list.add((Element) node);
        }
        return list;
    }

    private static String text(Element parent, String tag) {
        List<Element> list = children(parent, tag);
        return list.isEmpty() ? null : list.get(0).getTextContent();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").format(date);
    }

    private static Date parseTime(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").parse(s);
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
