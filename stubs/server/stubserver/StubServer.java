/*
 * Stand-in for the magazine's API server: serves the app's endpoints (/API/nAPI/<endpoint>) and the images, audio,
 * PDFs, avatars and RSS feed they point to, from stubs/server/data.json, on 127.0.0.1. Members, subscriptions,
 * newsletter addresses and messages are kept in memory for the server's lifetime.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.*;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String JSON = "application/json; charset=utf-8";
    static HttpServer server;
    static String base;
    static JsonObject data;
    static final List<JsonObject> articles = new ArrayList<>(); // newest first
    static final Map<String, JsonObject> community = new LinkedHashMap<>(), download = new LinkedHashMap<>();
    static final Map<String, byte[]> avatars = new HashMap<>();
    static final Set<String> newsletter = new HashSet<>(), subscriptions = new HashSet<>();
    static final Map<String, JsonArray> received = new HashMap<>();
    static final Set<String> failNext = new HashSet<>(); // endpoints whose next request gets an HTTP 500
    static Map<String, byte[]> files; // file parts of the request being served

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println(server != null ? "Stub server on " + base : "Port " + port + " is already in use");
    }

    /** Starts the server once on 127.0.0.1:port; returns if the port is already bound (e.g. from another sandbox). */
    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            base = "http://127.0.0.1:" + port + "/";
            String text = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/server/data.json"))), UTF_8);
            data = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
            for (JsonElement m : data.getAsJsonArray("community")) community.put(str(m, "id"), m.getAsJsonObject());
            for (JsonElement m : data.getAsJsonArray("download")) download.put(str(m, "id"), m.getAsJsonObject());
            for (JsonElement a : data.getAsJsonArray("articles")) articles.add(a.getAsJsonObject());
            articles.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
            s.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    serve(ex);
                }
            });
            s.start();
            server = s;
        } catch (BindException e) {
            // the port is served already
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(); // decoded: "/media/interview one.wav"
            String name = path.substring(path.indexOf('/', 1) + 1);
            JsonObject a = article(name);
            if (path.startsWith("/API/nAPI/")) {
                String ep = path.substring(10);
                Map<String, String> p = params(ex);
                received.computeIfAbsent(ep, k -> new JsonArray()).add(GSON.toJsonTree(p));
                boolean failing = failNext.remove(ep);
                JsonObject r = failing ? fail("Server error") : api(ep, p);
                send(ex, failing ? 500 : r == null ? 404 : 200, JSON, json(r == null ? fail("Unknown endpoint: " + ep) : r));
            } else if (path.startsWith("/stub/fail/")) {
                failNext.add(path.substring(11)); // test hook: the next request to that endpoint fails
                send(ex, 200, JSON, json(ok()));
            } else if (path.startsWith("/stub/received/")) {
                send(ex, 200, JSON, json(received.getOrDefault(path.substring(15), new JsonArray())));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                // Each image is a flat block of colour generated from the file name, and no stored
                // picture is read. A real image server returns the stored photo that the path
                // names.
                send(ex, 200, "image/png", png(name));
            } else if (path.startsWith("/media/") && path.endsWith(".wav")) {
                // Each .wav path gets the same one-second 440 Hz tone, whatever file it names. A
                // real media server returns the recording at that path.
                send(ex, 200, "audio/wav", wav());
            } else if (path.startsWith("/avatars/") && community.containsKey(name)) {
                byte[] b = avatars.get(name);
                boolean none = b == null || b.length == 0;
                send(ex, 200, none || b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", none ? png("avatar") : b);
            } else if (path.startsWith("/pdf/") && a != null) {
                // The article's PDF is generated here as one page showing only the article's
                // title. A real server returns the article's stored document.
                send(ex, 200, "application/pdf", pdf(str(a, "title")));
            } else if (path.startsWith("/archive/") && archiveTitle(name) != null) {
                // Archive issues are likewise generated one-page PDFs showing only the title from
                // the archive list. No stored issue file is read.
                send(ex, 200, "application/pdf", pdf(archiveTitle(name)));
            } else if (path.startsWith("/articles/") && a != null) {
                // The article page is built from just the title and body in the data file, with no
                // site layout around them.
                send(ex, 200, "text/html; charset=utf-8", ("<h1>" + str(a, "title") + "</h1>" + str(a, "body")).getBytes(UTF_8));
            } else if (path.equals("/feed")) {
                send(ex, 200, "application/rss+xml; charset=utf-8", rss());
            } else {
                send(ex, 404, JSON, json(fail("Not found: " + path)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, JSON, json(fail(String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    /** The answer of an app endpoint, or null for an unknown one. */
    static JsonObject api(String ep, Map<String, String> p) {
        switch (ep) {
            case "getMenu": return ok("menulist", menu(data.getAsJsonArray("menu"), 0), "home_menu", data.get("tiles"));
            case "getArticlesList": return articleList(p.get("pageID"), p.getOrDefault("date", ""));
            case "getArticleDetail1": {
                JsonObject a = article(p.get("articleID"));
                if (a == null) return fail("Article not found");
                return ok("articletitle", str(a, "title"), "publishdate", str(a, "date"), "author", str(a, "author"),
                        "photo", str(a, "photo"), "htmlresource", str(a, "audio"),
                        "articlecontent", Base64.getEncoder().encodeToString(str(a, "body").getBytes(UTF_8)));
            }
            case "articleDownloadRegister": return register(download, "P", p);
            case "articleDownloadLogin": return login(download, p);
            case "registerCommunity": {
                JsonObject r = register(community, "M", p);
                r.remove("memberid");
                return r;
            }
            case "communityLogin": return login(community, p);
            case "countryList": return ok("countries", data.get("countries"));
            case "getMemberProfile": {
                JsonObject m = community.get(p.get("memberID"));
                if (m == null) return fail("Member not found");
                String id = str(m, "id");
                return ok("firstname", str(m, "FirstName"), "lastname", str(m, "LastName"), "screenname", str(m, "ScreenUserName"),
                        "region", str(m, "Region"), "email", str(m, "Email"),
                        "avatar", avatars.containsKey(id) ? base + "avatars/" + id : base + "images/avatar.png");
            }
            case "updateMemberProfile.php": {
                JsonObject m = community.get(p.get("memberID"));
                if (m == null) return fail("Member not found");
                JsonObject refused = refuseEmail(p.getOrDefault("Email", str(m, "Email")), community, m);
                if (refused != null) return refused;
                for (String k : new String[]{"FirstName", "LastName", "Email", "ScreenUserName", "Region"})
                    if (p.containsKey(k)) m.addProperty(k, p.get(k));
                if (files.containsKey("avatar")) avatars.put(str(m, "id"), files.get("avatar"));
                return ok("msg", "Profile updated!");
            }
            case "deleteMemberProfilePic":
                if (!community.containsKey(p.get("memberID"))) return fail("Member not found");
                avatars.remove(p.get("memberID"));
                return ok("msg", "Profile picture removed!", "avatar", base + "images/avatar.png");
            case "joinNewsLatter":
                if (!newsletter.add(p.getOrDefault("Email", "").toLowerCase(Locale.ROOT)))
                    return fail("This e-mail address is already on the newsletter list!");
                return ok("msg", "Thank you for joining the newsletter!");
            case "setSubscription.php": {
                String region = p.get("SubscribedFor");
                if (!subscriptions.add(p.getOrDefault("EmailID", "").toLowerCase(Locale.ROOT) + "|" + region))
                    return obj("status", "false", "errormessage", "This e-mail address is already subscribed for " + region + "!");
                return ok("successmessage", "Thank you for subscribing to PSD " + region + "!");
            }
            case "setContact":
            case "setAdvertising": {
                JsonObject refused = refuseEmail(p.getOrDefault("EmailID", ""), Collections.emptyMap(), null);
                if (refused != null) return refused;
                return ok("msg", ep.equals("setContact") ? "Thank you! Your message has been sent."
                        : "Thank you! Our advertising team will contact you.");
            }
            case "aboutPSD": return ok("teams", data.get("teams"));
            case "digitalArchive": return ok("countries", data.get("archive"));
            case "getVideos":
            case "germanVideo": {
                JsonElement v = data.getAsJsonObject("videos").get(ep.equals("germanVideo") ? "german" : p.get("pageID"));
                return v == null ? fail("No videos found") : ok("videos", v);
            }
            case "getComic": {
                JsonObject c = data.getAsJsonObject("comic");
                return ok("title", c.get("title"), "image", c.get("image"));
            }
            case "getPuzzleList": {
                JsonArray a = new JsonArray();
                for (JsonElement z : data.getAsJsonArray("puzzles")) a.add(obj("title", str(z, "title"), "file", str(z, "file")));
                return ok("puzzles", a);
            }
            case "getPuzzle":
                for (JsonElement z : data.getAsJsonArray("puzzles"))
                    if (str(z, "file").equals(p.get("file"))) return ok("puzzle", crossword(z.getAsJsonObject()));
                return fail("Puzzle not found");
            default: return null;
        }
    }

    /** Expands data.json's menu rows [title, pageid, pagetype (default Static), children] into the app's menu objects. */
    static JsonArray menu(JsonArray rows, int level) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            JsonArray row = e.getAsJsonArray();
            JsonObject o = obj("menutitle", row.get(0), "pageid", row.get(1).getAsString(),
                    "pagetype", row.size() > 2 ? row.get(2).getAsString() : "Static");
            if (level < 2) {
                JsonObject s = obj("status", String.valueOf(row.size() > 3));
                if (row.size() > 3) s.add(level == 0 ? "submenulist" : "tertiarymenulist", menu(row.get(3).getAsJsonArray(), level + 1));
                o.add(level == 0 ? "submenus" : "tertiarymenu", s);
            }
            out.add(o);
        }
        return out;
    }

    /** A page's articles of one month (date "" = the page's newest month), newest first, and all its months. */
    static JsonObject articleList(String page, String date) {
        TreeSet<String> months = new TreeSet<>(Collections.reverseOrder());
        for (JsonObject a : articles) if (str(a, "page").equals(page)) months.add(str(a, "date").substring(0, 7));
        String month = date.isEmpty() && !months.isEmpty() ? months.first() : date;
        JsonArray list = new JsonArray(), archive = new JsonArray();
        for (JsonObject a : articles)
            if (str(a, "page").equals(page) && str(a, "date").startsWith(month))
                list.add(obj("articleid", a.get("id"), "title", a.get("title"), "description", a.get("description"),
                        "publishdate", a.get("date"), "image", str(a, "photo").isEmpty() ? base + "images/article.png" : str(a, "photo")));
        if (list.size() == 0) return fail("No articles found");
        for (String m : months) {
            LocalDate d = LocalDate.parse(m + "-01");
            archive.add(obj("itemtext", d.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + d.getYear(), "itemvalue", m));
        }
        return ok("pagetitle", data.getAsJsonObject("pages").get(page), "articles", list, "archiveslist", archive);
    }

    /** The refusal of an e-mail address that is not valid or is another member's than self's, or null. */
    static JsonObject refuseEmail(String email, Map<String, JsonObject> members, JsonObject self) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("E-mail address is not valid!");
        for (JsonObject m : members.values())
            if (m != self && str(m, "Email").equalsIgnoreCase(email)) return fail("This e-mail address is already registered!");
        return null;
    }

    static JsonObject register(Map<String, JsonObject> members, String prefix, Map<String, String> p) {
        JsonObject refused = refuseEmail(p.getOrDefault("Email", ""), members, null);
        if (refused != null) return refused;
        JsonObject m = GSON.toJsonTree(p).getAsJsonObject();
        String id = prefix + (members.size() + 1);
        m.addProperty("id", id);
        members.put(id, m);
        return ok("msg", "Registration successful!", "memberid", id);
    }

    /** Email is the e-mail address, or for the community also the screen name. */
    static JsonObject login(Map<String, JsonObject> members, Map<String, String> p) {
        String user = p.getOrDefault("Email", "");
        for (JsonObject m : members.values())
            if ((str(m, "Email").equalsIgnoreCase(user) || (members == community && str(m, "ScreenUserName").equals(user)))
                    && str(m, "Password").equals(p.get("Password")))
                return ok("msg", "Login successful!", "memberid", str(m, "id"));
        return fail("Wrong e-mail or password!");
    }

    /** Builds the crossword-compiler structure from the puzzle's rows ('#' = block): cells x-major, numbered word starts. */
    static JsonObject crossword(JsonObject z) {
        JsonArray rows = z.getAsJsonArray("rows");
        int h = rows.size(), w = rows.get(0).getAsString().length(), n = 0;
        int[][] num = new int[w][h];
        char[][] g = new char[w + 1][h + 1]; // the extra column and row stay '\0' = white
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) g[x][y] = rows.get(y).getAsString().charAt(x);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                boolean across = (x == 0 || g[x - 1][y] == '#') && x + 1 < w && g[x + 1][y] != '#';
                boolean down = (y == 0 || g[x][y - 1] == '#') && y + 1 < h && g[x][y + 1] != '#';
                if (g[x][y] != '#' && (across || down)) num[x][y] = ++n;
            }
        JsonArray cells = new JsonArray(), clues = new JsonArray();
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                cells.add(obj("-x", x + 1, "-y", y + 1, g[x][y] == '#' ? "-type" : "-solution", g[x][y] == '#' ? "block" : g[x][y],
                        "-number", num[x][y] > 0 ? num[x][y] : null));
        for (String dir : new String[]{"Across", "Down"}) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : z.getAsJsonObject(dir.toLowerCase(Locale.ROOT)).entrySet())
                list.add(obj("-number", e.getKey(), "#text", e.getValue()));
            clues.add(obj("title", dir, "clue", list));
        }
        JsonObject grid = obj("-width", w, "-height", h, "cell", cells);
        return obj("crossword-compiler", obj("rectangular-puzzle", obj("crossword", obj("grid", grid, "clues", clues))));
    }

    static JsonObject article(String id) {
        for (JsonObject a : articles) if (str(a, "id").equals(id)) return a;
        return null;
    }

    static String archiveTitle(String file) {
        for (JsonElement c : data.getAsJsonArray("archive"))
            for (JsonElement y : c.getAsJsonObject().getAsJsonArray("Years"))
                for (JsonElement f : y.getAsJsonObject().getAsJsonArray("files"))
                    if (str(f, "filepath").equals(base + "archive/" + file)) return str(f, "title");
        return null;
    }

    /** Query and body parameters: url-encoded, or multipart/form-data whose file parts go to {@link #files}. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        files = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1); // one char per byte
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/")) {
            decode(body, p);
            return p;
        }
        for (String part : body.split("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end), value = part.substring(end + 4, part.lastIndexOf("\r\n"));
            String name = head.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                files.put(name, value.getBytes(ISO_8859_1));
                p.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") + " (" + value.length() + " bytes)");
            } else {
                p.put(name, new String(value.getBytes(ISO_8859_1), UTF_8));
            }
        }
        return p;
    }

    static void decode(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
    }

    /** A 120x80 PNG in a colour derived from the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color((name.hashCode() & 0x7F7F7F) + 0x404040));
        g.fillRect(0, 0, 120, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** One second of a 440 Hz tone, 8 kHz 16-bit mono PCM. */
    static byte[] wav() {
        int rate = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * rate).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + 2 * rate).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(ISO_8859_1)).putInt(2 * rate);
        for (int i = 0; i < rate; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }

    /** A one-page PDF showing the title. */
    static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 50 780 Td (" + title.replaceAll("[^ -~]", "?").replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
        String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder s = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", s.length()));
            s.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = s.length();
        return s.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n")
                .toString().getBytes(ISO_8859_1);
    }

    /** RSS 2.0 of all articles, newest first, each linking to {base}articles/<id>. */
    static byte[] rss() {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>PSD News"
                + "</title><link>" + base + "</link><description>Power electronics news</description>\n");
        for (JsonObject a : articles)
            s.append("<item><title>").append(xml(str(a, "title"))).append("</title><link>").append(base).append("articles/")
                    .append(str(a, "id")).append("</link><pubDate>").append(LocalDate.parse(str(a, "date")).atTime(8, 0)
                            .atOffset(ZoneOffset.UTC).format(DateTimeFormatter.RFC_1123_DATE_TIME))
                    .append("</pubDate><description>").append(xml(str(a, "description"))).append("</description></item>\n");
        return s.append("</channel></rss>\n").toString().getBytes(UTF_8);
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A JSON object from key, value pairs; JSON values are kept, others become strings, nulls are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] instanceof JsonElement) o.add((String) kv[i], (JsonElement) kv[i + 1]);
            else if (kv[i + 1] != null) o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        return o;
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = obj("status", "true");
        for (Map.Entry<String, JsonElement> e : obj(kv).entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    static JsonObject fail(String msg) {
        return obj("status", "false", "msg", msg);
    }

    static byte[] json(JsonElement e) {
        return GSON.toJson(e).getBytes(UTF_8);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
