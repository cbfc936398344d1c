// Stand-in for the app's content server (server.example) and media hosts (audio.example, content.example,
// media-host.example, stream.example), which cannot be had here. A small working replacement: the JVM's
// http.proxyHost/http.proxyPort send every http:// request here, and it answers by host, path and parameters
// from the sample data in stubs/server/data (JSON) and the files in stubs/server/media/<host>/<path>
// (relative to the working directory; system properties stubserver.data and stubserver.media override them).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;
import org.json.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static HttpServer server;
    private static final Map<String, JSONObject> DATA = new HashMap<>();

    /** Starts the server once per JVM on an ephemeral loopback port and makes it the JVM's HTTP proxy. */
    public static synchronized int start() {
        if (server == null) {
            // Started from a daemon thread, so the server's own thread is a daemon and never holds the JVM.
            Thread t = new Thread(() -> launch(0));
            t.setDaemon(true);
            t.start();
            try { t.join(); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            if (server == null) throw new IllegalStateException("stub server did not start");
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        }
        return server.getAddress().getPort();
    }

    /** Runs the server alone on the port args[0] until killed. */
    public static void main(String[] args) {
        launch(Integer.parseInt(args[0]));
        System.out.println(server.getAddress().getPort());
    }

    private static void launch(int port) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", StubServer::handle); // one handler; requests run one at a time
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange x) {
        try {
            URI u = x.getRequestURI(); // absolute ("http://host/path?q") when sent through the proxy
            String host = u.getHost() != null ? u.getHost() : String.valueOf(x.getRequestHeaders().getFirst("Host"));
            host = host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = u.getPath();
            if (host.equals("server.example")) {
                String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
                Object r;
                try {
                    Map<String, String> p = params(u.getRawQuery());
                    p.putAll(params(body));
                    r = api(path + "?" + p.get("action"), p);
                } catch (NoSuchElementException | IllegalArgumentException e) {
                    r = null; // missing or malformed parameter
                }
                send(x, 200, "application/json; charset=utf-8", String.valueOf(r == null ? "-1" : r).getBytes(UTF_8));
                return;
            }
            File f = new File(new File(System.getProperty("stubserver.media",
                    new File(dataDir().getAbsoluteFile().getParentFile(), "media").getPath()), host), path);
            if (path.contains("..") || !f.isFile()) {
                send(x, 404, "text/plain", "Not found".getBytes(UTF_8));
                return;
            }
            String n = f.getName(), ext = n.substring(n.lastIndexOf('.') + 1);
            send(x, 200, switch (ext) {
                case "png" -> "image/png";
                case "mp3" -> "audio/mpeg";
                case "mp4" -> "video/mp4";
                default -> "application/octet-stream";
            }, Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8)); } catch (Exception ignored) { }
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws Exception {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length); // sets Content-Length
        x.getResponseBody().write(body);
    }

    /** Answers an API request; null means the body "-1" (unknown action). */
    private static Object api(String call, Map<String, String> p) throws Exception {
        switch (call) {
            case "/EverydayEnglish/everyday_eng.php?check_update": {
                JSONObject d = data("apps");
                String u = newer(d.getString("newest_version"), req(p, "app_version")) ? "11" : "00";
                return ok().put("update", u).put("linkUpdate", d.getString("link_update"))
                        .put("apps", pick(d.getJSONArray("apps"), q -> true, "app_name", "app_link", "app_capt"));
            }
            case "/MoreApp/moreapp.php?get_banner":
                return list(pick(data("apps").getJSONArray("apps"), q -> true, "id", "app_name", "app_link", "app_icon"));
            case "/MoreApp/moreapp.php?translate_content":
                return translate(req(p, "text").trim(), req(p, "from_lang"), req(p, "to_lang"));
            case "/TalkEnglish/radio_eng.php?get_country":
                return list(data("radio").getJSONArray("countries"));
            case "/TalkEnglish/radio_eng.php?get_channel": {
                JSONArray a = data("radio").getJSONObject("channels").optJSONArray(req(p, "country_id"));
                return list(a == null ? new JSONArray() : a);
            }
            case "/TalkEnglish/talk_eng.php?get_word":
                return list(data("talk").getJSONArray("words"));
            case "/TalkEnglish/talk_eng.php?get_idiom":
                return list(data("talk").getJSONArray("idioms"));
            case "/TalkEnglish/quiz_api.php?get_quiz_topic":
                return list(data("quiz").getJSONArray("topics"));
            case "/TalkEnglish/quiz_api.php?get_quiz_by_topic": {
                int t = Integer.parseInt(req(p, "quiz_topic_id")), last = Integer.parseInt(p.getOrDefault("last_index", "0"));
                JSONArray a = pick(data("quiz").getJSONArray("quizzes"),
                        q -> q.getInt("quiz_topic_id") == t && q.getInt("Id") > last);
                for (int i = 0; i < a.length(); i++) { // the data holds the questions as an array
                    JSONObject q = a.getJSONObject(i);
                    JSONArray qs = q.getJSONArray("q_content");
                    q.put("q_content", qs.toString()).put("q_num", String.valueOf(qs.length()));
                }
                return list(a);
            }
            case "/xMedia/video_eng.php?get_channel_video":
                return list(data("video").getJSONArray("channels"));
            case "/xMedia/video_eng.php?get_item": {
                String c = req(p, "channel_id");
                return list(pick(data("video").getJSONArray("videos"), v -> v.getString("channel_id").equals(c)));
            }
            case "/xMedia/video_eng.php?search": {
                String k = (p.containsKey("keyword") ? p.get("keyword") : req(p, "text")).toLowerCase();
                return list(pick(data("video").getJSONArray("videos"), v -> v.getString("title").toLowerCase().contains(k)));
            }
            case "/xMedia/video_eng.php?addview":
            case "/xMedia/video_eng.php?like":
            case "/xMedia/video_eng.php?dislike": {
                String id = req(p, "id");
                JSONObject v = first(data("video").getJSONArray("videos"), q -> q.getString("id").equals(id));
                if (v == null) return fail();
                String a = p.get("action");
                if (a.equals("addview")) v.put("num_view", v.getInt("num_view") + 1);
                else v.put("num_like", Math.max(0, v.getInt("num_like") + (a.equals("like") ? 1 : -1)));
                return ok().put("num_view", v.getInt("num_view")).put("num_like", v.getInt("num_like"));
            }
            case "/Mobile/Dictionary/LongmanDict/search_api.php?search_word": {
                String w = req(p, "word").trim().toLowerCase();
                JSONArray a = pick(data("dictionary").getJSONArray("entries"),
                        e -> !w.isEmpty() && e.getString("word").toLowerCase().startsWith(w),
                        "id", "code", "word", "type", "bre", "ame");
                for (int i = 0; i < a.length(); i++) a.getJSONObject(i).put("content", ""); // fetched by get_word
                return list(a);
            }
            case "/Mobile/Dictionary/LongmanDict/search_api.php?get_word": {
                String c = req(p, "code");
                JSONObject e = first(data("dictionary").getJSONArray("entries"), q -> q.getString("code").equals(c));
                return e == null ? fail() : ok().put("word", e);
            }
            default:
                return null;
        }
    }

    /** Word-by-word translation with the data's glossary; unknown words are kept. */
    private static JSONObject translate(String text, String from, String to) throws Exception {
        if (text.isEmpty() || from.equalsIgnoreCase(to)) return fail();
        JSONObject g = data("glossary"), words = g.getJSONObject("words").optJSONObject(from + "-" + to);
        Matcher m = Pattern.compile("\\p{L}+").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String w = m.group(), r = words == null ? null : words.optString(w.toLowerCase(), null);
            if (r == null) r = w;
            else if (Character.isUpperCase(w.charAt(0))) r = Character.toUpperCase(r.charAt(0)) + r.substring(1);
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        String out = m.appendTail(sb).toString();
        JSONObject audio = g.getJSONObject("audio").optJSONObject(to), o = ok().put("translated_text", out);
        String file = audio == null ? null : audio.optString(out.toLowerCase().replaceAll("[^\\p{L} ]", "").trim(), null);
        return file == null ? o : o.put("translated_audio", "http://audio.example/tts/" + file);
    }

    private interface Test { boolean test(JSONObject o) throws Exception; }

    /** Copies of the items that pass, with only the given keys (all keys when none are given). */
    private static JSONArray pick(JSONArray a, Test t, String... keys) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (t.test(o)) out.put(keys.length == 0 ? new JSONObject(o.toString()) : new JSONObject(o, keys));
        }
        return out;
    }

    private static JSONObject first(JSONArray a, Test t) throws Exception {
        for (int i = 0; i < a.length(); i++) if (t.test(a.getJSONObject(i))) return a.getJSONObject(i);
        return null;
    }

    private static boolean newer(String newest, String have) {
        String[] a = newest.split("\\."), b = have.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static JSONObject ok() throws Exception { return new JSONObject().put("type", "1"); }

    private static JSONObject fail() throws Exception { return new JSONObject().put("type", "0"); }

    private static JSONObject list(JSONArray a) throws Exception { return ok().put("datas", a); }

    private static String req(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null) throw new NoSuchElementException(k);
        return v;
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    private static File dataDir() { return new File(System.getProperty("stubserver.data", "stubs/server/data")); }

    /** A data file, read once; the video counts change in memory only. */
    private static JSONObject data(String name) throws Exception {
        JSONObject o = DATA.get(name);
        if (o == null) DATA.put(name, o = new JSONObject(new String(Files.readAllBytes(
                new File(dataDir(), name + ".json").toPath()), UTF_8)));
        return o;
    }
}
