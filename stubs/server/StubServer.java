package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Local stand-in for the app's back end (forecasts, cities, articles, comments, likes, maps,
 * geocoding, locator, push registration, the pages its web views show) and for what the
 * Firestore and Remote Config stand-ins ask of host firebase.stub.example. Listens on
 * 127.0.0.1:80 (and :443 when -Dstub.server.keystore names a keystore); the app's host names
 * reach it through -Djdk.net.hosts.file=stubs/server/hosts. Answers are made per request from
 * the JSON files in stubs/server/data (-Dstub.server.data) and today's date; comments, likes,
 * followed cities and push tokens sent to it are kept in memory.
 * Binding ports below 1024 needs root (or CAP_NET_BIND_SERVICE).
 */
public final class StubServer {
  public static final int HTTP_PORT = Integer.getInteger("stub.server.httpPort", 80);
  public static final int HTTPS_PORT = Integer.getInteger("stub.server.httpsPort", 443);
  private static final String PING = "/__stub/ping";
  private static final String DATA_DIR = System.getProperty("stub.server.data", "stubs/server/data");
  /** Host that image and page URLs in the answers name (listed in stubs/server/hosts). */
  private static final String MEDIA = "http://ar.weatherhost.example";
  private static final String JSON = "application/json; charset=utf-8";
  private static final String HTML = "text/html; charset=utf-8";
  private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
  private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

  private static HttpServer http;
  private static HttpsServer https;

  // kept state
  private static final Map<String, JsonElement> data = new HashMap<>();
  private static final List<JsonObject> addedComments = new ArrayList<>();
  private static final Map<Integer, Set<String>> likes = new HashMap<>();
  private static final Map<String, String> fcmTokens = new HashMap<>();
  private static final Map<String, JsonObject> followedCities = new HashMap<>();
  private static final Map<String, byte[]> images = new HashMap<>();

  private StubServer() {}

  /** Standalone: java -cp target/classes server.StubServer */
  public static void main(String[] args) throws Exception {
    ensureStarted();
    System.out.println("stub server on 127.0.0.1:" + HTTP_PORT + (https != null ? " and :" + HTTPS_PORT : ""));
    Thread.currentThread().join();
  }

  /**
   * Starts the server once. If the port is already taken by a stub server (another Robolectric
   * sandbox of the same JVM loads its own copy of this class), that one is used.
   */
  public static synchronized void ensureStarted() throws IOException {
    if (http != null || answersPing()) {
      return;
    }
    InetAddress lo = InetAddress.getLoopbackAddress();
    HttpHandler handler = StubServer::handle;
    try {
      http = HttpServer.create(new InetSocketAddress(lo, HTTP_PORT), 0);
    } catch (BindException e) {
      throw new IOException("cannot listen on 127.0.0.1:" + HTTP_PORT
          + " (needs root or CAP_NET_BIND_SERVICE, or the port is taken): " + e.getMessage(), e);
    }
    http.createContext("/", handler);
    http.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
    http.start();
    String ks = System.getProperty("stub.server.keystore");
    if (ks != null && new java.io.File(ks).isFile()) {
      try {
        https = HttpsServer.create(new InetSocketAddress(lo, HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverSslContext(ks)));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
        https.start();
      } catch (Exception e) {
        throw new IOException("https stub server: " + e, e);
      }
    }
  }

  private static SSLContext serverSslContext(String keystore) throws Exception {
    char[] pw = System.getProperty("stub.server.keystorePassword", "changeit").toCharArray();
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keystore)) {
      store.load(in, pw);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(store, pw);
    // default provider on purpose: under Robolectric that is Conscrypt, and the JDK's own TLS
    // (SunJSSE) fails to initialise once Conscrypt is the first provider
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    return ctx;
  }

  private static boolean answersPing() {
    try {
      HttpURLConnection c = (HttpURLConnection)
          new URL("http://127.0.0.1:" + HTTP_PORT + PING).openConnection();
      c.setConnectTimeout(500);
      c.setReadTimeout(1000);
      try (InputStream in = c.getInputStream()) {
        return "stub-ok".equals(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
    } catch (IOException e) {
      return false;
    }
  }

  /** One answer: status, content type and body. */
  private static final class Reply {
    final int status;
    final String type;
    final byte[] body;

    Reply(int status, String type, byte[] body) {
      this.status = status;
      this.type = type;
      this.body = body;
    }
  }

  private static Reply json(int status, JsonElement e) {
    return new Reply(status, JSON, GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
  }

  private static Reply json(JsonElement e) {
    return json(200, e);
  }

  private static Reply error(int status, String message) {
    JsonObject o = new JsonObject();
    o.addProperty("error", message);
    return json(status, o);
  }

  private static Reply page(String title, String body) {
    String dir = title.isEmpty() || title.charAt(0) < 0x0590 ? "ltr" : "rtl";
    String html = "<!DOCTYPE html><html dir=\"" + dir + "\"><head><meta charset=\"utf-8\">"
        + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head>"
        + "<body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    return new Reply(200, HTML, html.getBytes(StandardCharsets.UTF_8));
  }

  private static void handle(HttpExchange ex) throws IOException {
    byte[] body;
    try (InputStream in = ex.getRequestBody()) {
      body = in.readAllBytes();
    }
    String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT);
    if (host.indexOf(':') > 0) {
      host = host.substring(0, host.indexOf(':'));
    }
    String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
    Map<String, String> params = new LinkedHashMap<>();
    parseForm(ex.getRequestURI().getRawQuery(), params);
    parseForm(new String(body, StandardCharsets.UTF_8), params);
    Reply reply;
    try {
      reply = answer(host, path, params);
    } catch (Exception e) {
      reply = error(500, e.toString());
    }
    ex.getResponseHeaders().set("Content-Type", reply.type);
    ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(reply.body);
    }
  }

  private static void parseForm(String text, Map<String, String> into) {
    if (text == null || text.isEmpty()) {
      return;
    }
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      into.put(decode(k), decode(v));
    }
  }

  /** Web views post their forms without URL-encoding; a value that does not decode stays as sent. */
  private static String decode(String s) {
    try {
      return URLDecoder.decode(s, StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      return s;
    }
  }

  private static synchronized Reply answer(String host, String path, Map<String, String> p) throws IOException {
    if (PING.equals(path)) {
      return new Reply(200, "text/plain", "stub-ok".getBytes(StandardCharsets.UTF_8));
    }
    if (host.startsWith("firebase.")) {
      if (path.equals("/remoteconfig")) {
        return json(remoteConfig());
      }
      String[] seg = path.split("/");
      if (seg.length == 4 && seg[1].equals("firestore")) {
        String text = indexAnswer(decode(seg[2]), decode(seg[3]), decode(seg[3]), true);
        if (text == null) {
          return error(404, "no document " + decode(seg[2]) + "/" + decode(seg[3]));
        }
        JsonObject doc = new JsonObject();
        doc.addProperty("data", text);
        return json(doc);
      }
    } else if (host.startsWith("geocoding.") && path.equals("/search")) {
      return json(geocode(p.getOrDefault("name", ""), "ARABIC".equalsIgnoreCase(p.get("lang"))));
    } else if (host.startsWith("locatorapi.") && path.equals("/search")) {
      return json(locate(p.get("lat"), p.get("lon")));
    }
    switch (path) {
      case "/api/indexstore.php": {
        String api = p.getOrDefault("api", "");
        String text = indexAnswer(api, p.get("id"), p.containsKey("cityid") ? p.get("cityid") : p.get("id"), false);
        return text == null ? error(400, "unknown api " + api) : new Reply(200, JSON, text.getBytes(StandardCharsets.UTF_8));
      }
      case "/api/articledetails.php":
        return json(articleDetails(intOf(p.get("articleid")), p.getOrDefault("usrid", "")));
      case "/api/comments/commentslist.php":
        return json(comments(intOf(p.get("id"))));
      case "/api/comments/addcom.php":
        return addComment(p);
      case "/api/likes/add_like.php":
        return addLike(intOf(p.get("articleid")), p.getOrDefault("userid", ""));
      case "/api/maps.php":
        return json(cityGroups());
      case "/api/locations.php":
        return json(countryCities(p.getOrDefault("city", "")));
      case "/api/articlepage.php":
        return articlePage(intOf(p.get("id")));
      case "/notifycities.php":
        return notifyCities(p);
      case "/registrarapp.php":
        return registerApp(p);
      case "/myprivacy.php":
        return privacyPage(p.getOrDefault("lang", "ar"));
      case "/api/subscriptiondetails.php":
        return subscriptionPage(p.getOrDefault("subsc", "none"));
      case "/pages/about.php":
        return page("حول التطبيق", "<p>طقس تونس: توقعات المدن لسبعة أيام، الخرائط، التنبيهات والأخبار.</p>"
            + "<p>إصدار التطبيق: " + esc(p.getOrDefault("appversion", "?")) + " — اللغة: "
            + esc(p.getOrDefault("applanguage", "AR")) + "</p>");
      case "/pages/alertsmap.php":
        return alertsMapPage(p);
      case "/pages/interactivemap.php":
        return mapPage("الخريطة التفاعلية", p, false);
      case "/pages/weatherreport.php":
        return mapPage("النشرة الجوية", p, true);
      case "/pages/searchmap.php":
        return searchMapPage(p);
      case "/pages/inappmessage.php":
        return inAppMessagePage();
      default:
        if (path.startsWith("/images/") && path.endsWith(".png")) {
          return new Reply(200, "image/png", image(path.substring(8, path.length() - 4)));
        }
    }
    return error(404, "not found: " + host + path);
  }

  // ---------------------------------------------------------------- data

  private static JsonElement data(String name) throws IOException {
    JsonElement e = data.get(name);
    if (e == null) {
      byte[] bytes = Files.readAllBytes(new File(DATA_DIR, name).toPath());
      e = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
      data.put(name, e);
    }
    return e.deepCopy();
  }

  private static List<JsonObject> list(String name) throws IOException {
    List<JsonObject> out = new ArrayList<>();
    for (JsonElement e : data(name).getAsJsonArray()) {
      out.add(e.getAsJsonObject());
    }
    return out;
  }

  private static String str(JsonObject o, String key) {
    return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
  }

  private static int intOf(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return -1;
    }
  }

  private static String img(String name) {
    return name == null || name.isEmpty() ? "" : MEDIA + "/images/" + name + ".png";
  }

  // ---------------------------------------------------------------- api/indexstore.php and Firestore

  /**
   * The JSON text answered for an indexstore.php api (also a Firestore collection of that name,
   * with the document id as id and cityid), or null when there is none.
   */
  private static String indexAnswer(String api, String id, String cityId, boolean firestore) throws IOException {
    boolean country = id != null && (id.equals("TunisiaWeather") || id.equals("TunisiaWeather_PREM"));
    switch (api) {
      case "countryforecast":
        return firestore && !country ? null : GSON.toJson(mapData());
      case "countrycities":
        return firestore && !country ? null : GSON.toJson(countryCities(""));
      case "countrylocalarticles":
      case "countryregionarticles":
      case "countryworldarticles":
        return firestore && !country ? null : GSON.toJson(articles(api.substring(7, api.length() - 8)));
      case "countrytechnicalmaps":
        return firestore && !country ? null : GSON.toJson(technicalMaps());
      case "cityforecast":
      case "cityhourlyforecast": {
        JsonObject city = forecastCity(cityId);
        if (city == null && firestore) {
          return null;
        }
        JsonArray forecasts = new JsonArray();
        if (city != null) {
          forecasts.add(api.equals("cityforecast") ? dailyForecast(city, cityId) : hourlyForecast(city, cityId));
        }
        JsonObject o = new JsonObject();
        o.add("forecasts", forecasts);
        return GSON.toJson(o);
      }
      default:
        return null;
    }
  }

  /** Country data: the flags of country.json, the date and hour now, every city's week, alarms, waves. */
  private static JsonObject mapData() throws IOException {
    JsonObject m = data("country.json").getAsJsonObject();
    LocalDateTime now = LocalDateTime.now();
    m.addProperty("hour", now.getHour());
    m.addProperty("date", now.toLocalDate().format(DAY));
    m.addProperty("season", now.getMonthValue() >= 4 && now.getMonthValue() <= 9 ? "SUMMER" : "WINTER");
    JsonArray forecasts = new JsonArray();
    for (JsonObject c : list("cities.json")) {
      if (c.get("forecast").getAsBoolean()) {
        forecasts.add(dailyForecast(c, str(c, "id")));
      }
    }
    m.add("forecasts", forecasts);
    JsonArray alarms = new JsonArray();
    for (JsonObject a : list("alarms.json")) {
      JsonObject c = city(str(a, "cityid"));
      LocalDate day = now.toLocalDate().plusDays(a.get("day").getAsInt());
      JsonObject o = new JsonObject();
      o.addProperty("type", str(a, "type"));
      o.addProperty("level", a.get("level").getAsInt());
      o.addProperty("x", mapX(c));
      o.addProperty("y", mapY(c));
      o.addProperty("start", epochMillis(day, a.get("from").getAsInt()));
      o.addProperty("end", epochMillis(day, a.get("to").getAsInt()));
      alarms.add(o);
    }
    m.add("alarms", alarms);
    m.add("wavelist", data("waves.json"));
    return m;
  }

  private static long epochMillis(LocalDate day, int hour) {
    return day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }

  /** gmapslimits is "south;west;north;east"; map positions are fractions of that box. */
  private static double[] mapLimits() throws IOException {
    String[] s = str(data("country.json").getAsJsonObject(), "gmapslimits").split(";");
    return new double[] {Double.parseDouble(s[0]), Double.parseDouble(s[1]), Double.parseDouble(s[2]), Double.parseDouble(s[3])};
  }

  private static float mapX(JsonObject c) throws IOException {
    double[] l = mapLimits();
    return (float) ((c.get("lon").getAsDouble() - l[1]) / (l[3] - l[1]));
  }

  private static float mapY(JsonObject c) throws IOException {
    double[] l = mapLimits();
    return (float) ((l[2] - c.get("lat").getAsDouble()) / (l[2] - l[0]));
  }

  private static JsonObject city(String id) throws IOException {
    for (JsonObject c : list("cities.json")) {
      if (str(c, "id").equals(id)) {
        return c;
      }
    }
    return null;
  }

  /** Nearest city (among those with a forecast if onlyForecast) and its distance in km. */
  private static JsonObject nearest(double lat, double lon, boolean onlyForecast, double[] km) throws IOException {
    JsonObject best = null;
    double bestKm = Double.MAX_VALUE;
    for (JsonObject c : list("cities.json")) {
      if (onlyForecast && !c.get("forecast").getAsBoolean()) {
        continue;
      }
      double d = distanceKm(lat, lon, c.get("lat").getAsDouble(), c.get("lon").getAsDouble());
      if (d < bestKm) {
        bestKm = d;
        best = c;
      }
    }
    km[0] = bestKm;
    return best;
  }

  private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLon = Math.toRadians(lon2 - lon1);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
    return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }

  /** The city with a forecast for an id: a city id, or "lat;lon", both mapped to the nearest forecast city. */
  private static JsonObject forecastCity(String cityId) throws IOException {
    if (cityId == null) {
      return null;
    }
    JsonObject c = city(cityId);
    double lat;
    double lon;
    if (c != null) {
      lat = c.get("lat").getAsDouble();
      lon = c.get("lon").getAsDouble();
    } else {
      String[] ll = cityId.split(";");
      try {
        lat = Double.parseDouble(ll[0].trim());
        lon = Double.parseDouble(ll[1].trim());
      } catch (RuntimeException e) {
        return null;
      }
    }
    return nearest(lat, lon, true, new double[1]);
  }

  private static JsonObject forecastHead(JsonObject c, String cityId) throws IOException {
    JsonObject f = new JsonObject();
    f.addProperty("name", str(c, "name"));
    f.addProperty("cityid", cityId);
    f.addProperty("x", String.valueOf(mapX(c)));
    f.addProperty("y", String.valueOf(mapY(c)));
    f.addProperty("latitude", str(c, "lat"));
    f.addProperty("longitude", str(c, "lon"));
    f.addProperty("gmtlag", data("forecasts.json").getAsJsonObject().getAsJsonObject(str(c, "id")).get("gmtlag").getAsInt());
    return f;
  }

  private static JsonArray days(JsonObject c) throws IOException {
    return data("forecasts.json").getAsJsonObject().getAsJsonObject(str(c, "id")).getAsJsonArray("days");
  }

  /** Every day of the city's data (one more than daysnumber: a night is the next day's "00"), dated from today. */
  private static JsonObject dailyForecast(JsonObject c, String cityId) throws IOException {
    JsonObject f = forecastHead(c, cityId);
    JsonArray out = new JsonArray();
    JsonArray days = days(c);
    LocalDate today = LocalDate.now();
    for (int i = 0; i < days.size(); i++) {
      JsonObject d = days.get(i).getAsJsonObject();
      d.addProperty("day", "DAY" + (i + 1));
      d.addProperty("date", today.plusDays(i).format(DAY));
      out.add(d);
    }
    f.add("data", out);
    return f;
  }

  /**
   * The next 24 hours from now, made from the daily periods: the temperature runs in a line between
   * the periods' hours (a day's "00" is its midnight), the rest is the nearest period's; hours
   * before sunrise or after sunset get a night condition ("...night").
   */
  private static JsonObject hourlyForecast(JsonObject c, String cityId) throws IOException {
    JsonObject f = forecastHead(c, cityId);
    JsonArray days = days(c);
    TreeMap<Integer, JsonObject> slots = new TreeMap<>();
    for (int i = 0; i < days.size(); i++) {
      for (JsonElement e : days.get(i).getAsJsonObject().getAsJsonArray("cds")) {
        JsonObject cd = e.getAsJsonObject();
        slots.put(i * 24 + Integer.parseInt(str(cd, "hr")), cd);
      }
    }
    LocalDateTime now = LocalDateTime.now();
    JsonArray out = new JsonArray();
    JsonObject datum = null;
    for (int h = 0; h < 24; h++) {
      LocalDateTime t = now.plusHours(h);
      int dayIndex = (int) (t.toLocalDate().toEpochDay() - now.toLocalDate().toEpochDay());
      int abs = dayIndex * 24 + t.getHour();
      Map.Entry<Integer, JsonObject> a = slots.floorEntry(abs) != null ? slots.floorEntry(abs) : slots.firstEntry();
      Map.Entry<Integer, JsonObject> b = slots.ceilingEntry(abs) != null ? slots.ceilingEntry(abs) : slots.lastEntry();
      int span = b.getKey() - a.getKey();
      double share = span <= 0 ? 0 : (abs - a.getKey()) / (double) span;
      long tp = Math.round(Integer.parseInt(str(a.getValue(), "tp")) * (1 - share)
          + Integer.parseInt(str(b.getValue(), "tp")) * share);
      JsonObject cd = (share < 0.5 ? a : b).getValue().deepCopy();
      JsonObject day = days.get(Math.min(dayIndex, days.size() - 1)).getAsJsonObject();
      String hm = String.format("%02d:%02d", t.getHour(), t.getMinute());
      String cond = str(cd, "cd");
      if (hm.compareTo(str(day, "sunrise")) < 0 || hm.compareTo(str(day, "sunset")) >= 0) {
        cond = cond.replace("mostlysunny", "mostlyclear").replace("sunny", "clear") + "night";
      }
      cd.addProperty("hr", String.valueOf(t.getHour()));
      cd.addProperty("cd", cond);
      cd.addProperty("tp", String.valueOf(tp));
      cd.addProperty("sm", cond.contains("fog") ? "1" : cond.contains("dust") ? "3" : "10");
      cd.remove("alrt");
      if (datum == null || h == 0 || t.getHour() == 0) {
        datum = new JsonObject();
        datum.addProperty("day", "DAY" + (dayIndex + 1));
        datum.addProperty("date", t.toLocalDate().format(DAY));
        datum.addProperty("sunrise", str(day, "sunrise"));
        datum.addProperty("sunset", str(day, "sunset"));
        datum.add("cds", new JsonArray());
        out.add(datum);
      }
      datum.getAsJsonArray("cds").add(cd);
    }
    f.add("data", out);
    return f;
  }

  /** Every city and town whose Arabic or Latin name holds the text (all for ""), with its nearest forecast city. */
  private static JsonArray countryCities(String text) throws IOException {
    JsonArray out = new JsonArray();
    for (JsonObject c : list("cities.json")) {
      if (!matches(c, text)) {
        continue;
      }
      JsonObject near = c.get("forecast").getAsBoolean() ? c
          : nearest(c.get("lat").getAsDouble(), c.get("lon").getAsDouble(), true, new double[1]);
      JsonObject o = new JsonObject();
      o.addProperty("cityid", str(c, "id"));
      o.addProperty("nearby", str(near, "name"));
      o.addProperty("nearbycityid", str(near, "id"));
      o.addProperty("name", str(c, "name_en"));
      o.addProperty("name_AR", str(c, "name"));
      o.addProperty("countryname", "Tunisia");
      o.addProperty("countryname_AR", "تونس");
      o.addProperty("postal_code", str(c, "postal"));
      out.add(o);
    }
    return out;
  }

  private static boolean matches(JsonObject c, String text) {
    String t = text.trim().toLowerCase(Locale.ROOT);
    return t.isEmpty() || str(c, "name").contains(t) || str(c, "name_en").toLowerCase(Locale.ROOT).contains(t)
        || str(c, "region").toLowerCase(Locale.ROOT).contains(t);
  }

  private static JsonArray technicalMaps() throws IOException {
    JsonArray maps = data("technicalmaps.json").getAsJsonArray();
    for (JsonElement e : maps) {
      JsonObject m = e.getAsJsonObject();
      for (int i = 1; i <= 4; i++) {
        m.addProperty("image" + i, img(str(m, "image" + i)));
      }
    }
    return maps;
  }

  // ---------------------------------------------------------------- articles, comments, likes

  /** category is "local", "region" or "world"; newest first. */
  private static JsonArray articles(String category) throws IOException {
    JsonArray out = new JsonArray();
    List<JsonObject> all = list("articles.json");
    all.sort((a, b) -> a.get("daysago").getAsInt() - b.get("daysago").getAsInt());
    for (JsonObject a : all) {
      if (str(a, "category").equals(category)) {
        out.add(articleSummary(a));
      }
    }
    return out;
  }

  private static JsonObject article(int id) throws IOException {
    for (JsonObject a : list("articles.json")) {
      if (a.get("id").getAsInt() == id) {
        return a;
      }
    }
    return null;
  }

  private static JsonObject articleSummary(JsonObject a) throws IOException {
    int id = a.get("id").getAsInt();
    JsonObject o = new JsonObject();
    o.addProperty("id", id);
    for (String k : new String[] {"title", "type", "field", "imagetext", "shorttext", "source", "country", "subcategory"}) {
      o.addProperty(k, str(a, k));
    }
    o.addProperty("html", "HTML".equals(str(a, "type")) ? MEDIA + "/api/articlepage.php?id=" + id : "");
    o.addProperty("video", str(a, "video"));
    o.addProperty("smallimage", img(str(a, "image")));
    o.addProperty("image", img(str(a, "image")));
    List<String> secondary = new ArrayList<>();
    for (JsonElement e : a.getAsJsonArray("secondaryimages")) {
      secondary.add(img(e.getAsString()));
    }
    o.addProperty("secondaryimages", String.join(";", secondary));
    o.addProperty("date", LocalDate.now().minusDays(a.get("daysago").getAsInt()).atTime(8, 0).format(MINUTE));
    o.addProperty("comments", comments(id).size());
    o.addProperty("likes", a.get("likes").getAsInt() + likes.getOrDefault(id, new HashSet<>()).size());
    return o;
  }

  /** An array of the one article; likeallowed is 1 (no) once this user has liked it. */
  private static JsonArray articleDetails(int id, String user) throws IOException {
    JsonArray out = new JsonArray();
    JsonObject a = article(id);
    if (a != null) {
      JsonObject o = articleSummary(a);
      o.addProperty("html", MEDIA + "/api/articlepage.php?id=" + id);
      o.addProperty("text", str(a, "text"));
      o.addProperty("text2", str(a, "text2"));
      o.addProperty("commentallowed", a.get("commentallowed").getAsInt());
      boolean liked = likes.getOrDefault(id, new HashSet<>()).contains(user);
      o.addProperty("likeallowed", liked ? 1 : a.get("likeallowed").getAsInt());
      out.add(o);
    }
    return out;
  }

  /** The article's comments, newest first: those of comments.json, then those added. */
  private static JsonArray comments(int articleId) throws IOException {
    List<JsonObject> all = new ArrayList<>();
    int n = 0;
    for (JsonObject c : list("comments.json")) {
      n++;
      if (c.get("articleid").getAsInt() == articleId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n);
        o.addProperty("title", str(c, "title"));
        o.addProperty("name", str(c, "name"));
        o.addProperty("comment", str(c, "comment"));
        o.addProperty("date", LocalDate.now().minusDays(c.get("daysago").getAsInt()).atTime(9, 30).format(MINUTE));
        all.add(0, o);
      }
    }
    for (JsonObject c : addedComments) {
      if (c.get("articleid").getAsInt() == articleId) {
        JsonObject o = c.deepCopy();
        o.remove("articleid");
        o.addProperty("id", n + 1 + addedComments.indexOf(c));
        all.add(0, o);
      }
    }
    JsonArray out = new JsonArray();
    all.forEach(out::add);
    return out;
  }

  private static Reply addComment(Map<String, String> p) throws IOException {
    JsonObject a = article(intOf(p.get("articleid")));
    if (a == null) {
      return error(404, "no article " + p.get("articleid"));
    }
    if (a.get("commentallowed").getAsInt() > 0) {
      return error(403, "comments are closed");
    }
    String name = p.getOrDefault("name", "").trim();
    String message = p.getOrDefault("message", "").trim();
    if (name.isEmpty() || message.isEmpty()) {
      return error(400, "name and message are needed");
    }
    JsonObject c = new JsonObject();
    c.addProperty("articleid", a.get("id").getAsInt());
    c.addProperty("title", p.getOrDefault("title", ""));
    c.addProperty("name", name);
    c.addProperty("comment", message);
    c.addProperty("date", LocalDateTime.now().format(MINUTE));
    addedComments.add(c);
    return json(c);
  }

  private static Reply addLike(int id, String user) throws IOException {
    JsonObject a = article(id);
    if (a == null) {
      return error(404, "no article " + id);
    }
    if (user.isEmpty() || a.get("likeallowed").getAsInt() > 0) {
      return error(403, "like not allowed");
    }
    likes.computeIfAbsent(id, k -> new HashSet<>()).add(user);
    JsonObject o = new JsonObject();
    o.addProperty("id", id);
    o.addProperty("likes", a.get("likes").getAsInt() + likes.get(id).size());
    return json(o);
  }

  // ---------------------------------------------------------------- cities: groups, geocoding, locator

  private static JsonObject cityGroups() throws IOException {
    JsonObject g = data("citygroups.json").getAsJsonObject();
    for (JsonElement group : g.getAsJsonArray("groups")) {
      for (JsonElement e : group.getAsJsonObject().getAsJsonArray("cities")) {
        JsonObject c = e.getAsJsonObject();
        c.addProperty("iconUrl", img(str(c, "icon")));
        c.remove("icon");
      }
    }
    return g;
  }

  /** {"results": [...]} of the cities and towns whose name holds the text; names in Arabic when lang=ARABIC. */
  private static JsonObject geocode(String name, boolean arabic) throws IOException {
    JsonArray results = new JsonArray();
    if (!name.trim().isEmpty()) {
      for (JsonObject c : list("cities.json")) {
        if (matches(c, name)) {
          JsonObject o = new JsonObject();
          o.addProperty("id", str(c, "id"));
          o.addProperty("cityId", str(c, "id"));
          o.addProperty("code", str(c, "id"));
          o.addProperty("name", str(c, arabic ? "name" : "name_en"));
          o.addProperty("alternateName", str(c, arabic ? "name_en" : "name"));
          o.addProperty("englishName", str(c, "name_en"));
          o.addProperty("arabicName", str(c, "name"));
          o.addProperty("region", str(c, "region"));
          o.addProperty("country", arabic ? "تونس" : "Tunisia");
          o.addProperty("countryCode", "TN");
          o.addProperty("latitude", c.get("lat").getAsDouble());
          o.addProperty("longitude", c.get("lon").getAsDouble());
          results.add(o);
        }
      }
    }
    JsonObject o = new JsonObject();
    o.add("results", results);
    return o;
  }

  /** The nearest city or town to lat/lon, or an error farther than 100 km (outside the country). */
  private static JsonObject locate(String lat, String lon) throws IOException {
    JsonObject o = new JsonObject();
    double la;
    double lo;
    try {
      la = Double.parseDouble(lat);
      lo = Double.parseDouble(lon);
    } catch (RuntimeException e) {
      o.addProperty("error", "lat and lon are needed");
      return o;
    }
    double[] km = new double[1];
    JsonObject c = nearest(la, lo, false, km);
    if (c == null || km[0] > 100) {
      o.addProperty("error", "no city near " + la + ";" + lo);
      return o;
    }
    o.addProperty("name", str(c, "name_en"));
    o.addProperty("name_ar", str(c, "name"));
    o.addProperty("ccode", "TN");
    o.addProperty("cityid", str(c, "id"));
    o.addProperty("region", str(c, "region"));
    o.addProperty("lat", c.get("lat").getAsDouble());
    o.addProperty("lon", c.get("lon").getAsDouble());
    return o;
  }

  // ---------------------------------------------------------------- push registration

  private static Reply notifyCities(Map<String, String> p) {
    String user = p.getOrDefault("uid", "");
    if (user.isEmpty() || user.equals("null")) {
      user = p.getOrDefault("fcmtoken", "");
    }
    JsonObject kept = new JsonObject();
    try {
      kept.add("cities", JsonParser.parseString(p.getOrDefault("cities", "[]")).getAsJsonArray());
      kept.add("countries", JsonParser.parseString(p.getOrDefault("countries", "[]")).getAsJsonArray());
    } catch (RuntimeException e) {
      return error(400, "cities and countries must be JSON arrays");
    }
    kept.addProperty("fcmtoken", p.getOrDefault("fcmtoken", ""));
    kept.addProperty("app", p.getOrDefault("app", ""));
    followedCities.put(user, kept);
    JsonObject o = new JsonObject();
    o.addProperty("status", "ok");
    o.addProperty("cities", kept.getAsJsonArray("cities").size());
    return json(o);
  }

  private static Reply registerApp(Map<String, String> p) {
    String token = p.getOrDefault("fcm_token", "");
    if (token.isEmpty() || token.equals("null")) {
      return new Reply(400, "text/plain", "missing fcm_token".getBytes(StandardCharsets.UTF_8));
    }
    fcmTokens.put(p.getOrDefault("user_id", "") + "/" + p.getOrDefault("app", ""), token);
    return new Reply(200, "text/plain", ("registered " + fcmTokens.size()).getBytes(StandardCharsets.UTF_8));
  }

  // ---------------------------------------------------------------- Remote Config

  /** remoteconfig.json as {key: string}; inappmessage's "days" becomes its GMT "date" that many days from now. */
  private static JsonObject remoteConfig() throws IOException {
    JsonObject out = new JsonObject();
    for (Map.Entry<String, JsonElement> e : data("remoteconfig.json").getAsJsonObject().entrySet()) {
      JsonElement v = e.getValue();
      if (v.isJsonObject() && v.getAsJsonObject().has("apps")) {
        for (Map.Entry<String, JsonElement> app : v.getAsJsonObject().getAsJsonObject("apps").entrySet()) {
          JsonObject a = app.getValue().getAsJsonObject();
          if (a.has("days")) {
            a.addProperty("date", LocalDateTime.now(ZoneOffset.UTC).plusDays(a.remove("days").getAsInt())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
          }
        }
      }
      out.addProperty(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : GSON.toJson(v));
    }
    return out;
  }

  // ---------------------------------------------------------------- pages

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static Reply articlePage(int id) throws IOException {
    JsonObject a = article(id);
    if (a == null) {
      return error(404, "no article " + id);
    }
    return page(str(a, "title"), "<img src=\"" + img(str(a, "image")) + "\" width=\"100%\"><p>"
        + esc(str(a, "shorttext")) + "</p>" + str(a, "text") + str(a, "text2"));
  }

  private static Reply privacyPage(String lang) {
    if (lang.startsWith("ar")) {
      return page("سياسة الخصوصية", "<p>يستعمل التطبيق موقعك فقط لعرض طقس مدينتك، ولا يبيع بياناتك.</p>"
          + "<p>تعرض الإعلانات حسب موافقتك، ويمكنك تغييرها من الإعدادات.</p>");
    }
    return page("Privacy policy", "<p>The app uses your location only to show your city's weather and does not sell your data.</p>"
        + "<p>Ads are shown according to your consent, which you can change in the settings.</p>");
  }

  /** No purchase can be checked here: a token is shown as received, never as an active subscription. */
  private static Reply subscriptionPage(String token) {
    if (token.isEmpty() || token.equals("none")) {
      return page("الاشتراك", "<p>لا يوجد اشتراك نشط.</p>");
    }
    return page("الاشتراك", "<p>رمز الشراء: " + esc(token) + "</p><p>لم يتم التحقق من الاشتراك.</p>");
  }

  /**
   * Alarms of the coming days; those of the followed cities first (param cities, "|"-separated, and
   * city: each a city id, name or "lat;lon" within 30 km).
   */
  private static Reply alertsMapPage(Map<String, String> p) throws IOException {
    Set<String> followed = new HashSet<>();
    for (String code : (p.getOrDefault("cities", "") + "|" + p.getOrDefault("city", "")).split("\\|")) {
      String[] ll = code.split(";");
      for (JsonObject c : list("cities.json")) {
        boolean near = false;
        try {
          near = distanceKm(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]),
              c.get("lat").getAsDouble(), c.get("lon").getAsDouble()) <= 30;
        } catch (RuntimeException e) {
          // not a position
        }
        if (near || code.equals(str(c, "id")) || code.equals(str(c, "name")) || code.equalsIgnoreCase(str(c, "name_en"))) {
          followed.add(str(c, "id"));
        }
      }
    }
    StringBuilder mine = new StringBuilder();
    StringBuilder others = new StringBuilder();
    LocalDate today = LocalDate.now();
    for (JsonObject a : list("alarms.json")) {
      JsonObject c = city(str(a, "cityid"));
      boolean isMine = followed.contains(str(c, "id"));
      (isMine ? mine : others).append("<li>").append(esc(str(c, "name"))).append(": ").append(esc(str(a, "type")))
          .append(" — المستوى ").append(a.get("level").getAsInt()).append(" — ")
          .append(today.plusDays(a.get("day").getAsInt()).format(DAY)).append(' ')
          .append(a.get("from").getAsInt()).append(":00-").append(a.get("to").getAsInt()).append(":00</li>");
    }
    String body = (mine.length() > 0 ? "<h3>مدنك</h3><ul>" + mine + "</ul>" : "<p>لا تنبيهات لمدنك.</p>")
        + (others.length() > 0 ? "<h3>باقي المدن</h3><ul>" + others + "</ul>" : "");
    if (!p.getOrDefault("latlng", "").isEmpty()) {
      body += "<p>موقعك: " + esc(p.get("latlng")) + "</p>";
    }
    return page("خريطة التنبيهات", body);
  }

  /** Today's forecast of every city; defines geolocate.trigger(), which hands the position to JSAppInter. */
  private static Reply mapPage(String title, Map<String, String> p, boolean report) throws IOException {
    StringBuilder b = new StringBuilder("<p>المركز: " + esc(p.getOrDefault("ctltlg", "")) + "</p><ul>");
    for (JsonObject c : list("cities.json")) {
      if (!c.get("forecast").getAsBoolean()) {
        continue;
      }
      b.append("<li><b>").append(esc(str(c, "name"))).append("</b>");
      for (JsonElement e : days(c).get(0).getAsJsonObject().getAsJsonArray("cds")) {
        JsonObject cd = e.getAsJsonObject();
        if (report || str(cd, "hr").equals("12")) {
          b.append(" ").append(str(cd, "hr")).append(":00 ").append(esc(str(cd, "cd"))).append(' ')
              .append(str(cd, "tp")).append("°");
        }
      }
      b.append("</li>");
    }
    b.append("</ul><p id=\"pos\"></p><script>var geolocate={trigger:function(){"
        + "if(!navigator.geolocation){JSAppInter.requestpermissions();return;}"
        + "navigator.geolocation.getCurrentPosition(function(p){"
        + "document.getElementById('pos').textContent=p.coords.latitude+';'+p.coords.longitude;"
        + "JSAppInter.registerlocation(''+p.coords.latitude,''+p.coords.longitude);},"
        + "function(){JSAppInter.requestpermissions();});}};</script>");
    return page(title, b.toString());
  }

  /** updateMapWithLocation(lon, lat) lists the places within 60 km and hands them to Android.onPlacesFound. */
  private static Reply searchMapPage(Map<String, String> p) throws IOException {
    JsonArray places = new JsonArray();
    for (JsonObject c : list("cities.json")) {
      JsonArray e = new JsonArray();
      e.add(str(c, "name"));
      e.add(c.get("lat"));
      e.add(c.get("lon"));
      places.add(e);
    }
    String lat = p.getOrDefault("lat", "36.79");
    String lon = p.getOrDefault("lon", "10.16");
    String js = "<p id=\"where\"></p><script>var places=" + GSON.toJson(places) + ";"
        + "function km(a,b,c,d){var r=Math.PI/180,x=(d-b)*r*Math.cos((a+c)*r/2),y=(c-a)*r;return 6371*Math.sqrt(x*x+y*y);}"
        + "function updateMapWithLocation(lon,lat){var found=[];for(var i=0;i<places.length;i++){"
        + "if(km(lat,lon,places[i][1],places[i][2])<=60)found.push(places[i][0]+';'+places[i][1]+';'+places[i][2]);}"
        + "document.getElementById('where').textContent=lat+';'+lon+': '+found.join(', ');"
        + "if(window.Android)Android.onPlacesFound(lat,lon,JSON.stringify(found));}"
        + "updateMapWithLocation(" + Double.parseDouble(lon) + "," + Double.parseDouble(lat) + ");</script>";
    return page("ابحث عن مدينتك: " + p.getOrDefault("cityname", ""), js);
  }

  /** The newest local article, with buttons for AndroidInterface. */
  private static Reply inAppMessagePage() throws IOException {
    JsonObject a = articles("local").get(0).getAsJsonObject();
    String body = "<p>" + esc(str(a, "title")) + "</p>"
        + "<button onclick=\"AndroidInterface.openAppFunction('OPEN_ARTICLE_ACTION','" + a.get("id").getAsInt()
        + "')\">اقرأ المقال</button> "
        + "<button onclick=\"AndroidInterface.openAppFunction('OPEN_ALERT_FRAGMENT_ACTION','')\">التنبيهات</button> "
        + "<button onclick=\"AndroidInterface.closePopUp()\">إغلاق</button>";
    return page("جديد", body);
  }

  /** A plain solid picture, its colour from its name. */
  private static byte[] image(String name) throws IOException {
    byte[] png = images.get(name);
    if (png == null) {
      BufferedImage im = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
      int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
      for (int y = 0; y < im.getHeight(); y++) {
        for (int x = 0; x < im.getWidth(); x++) {
          im.setRGB(x, y, rgb);
        }
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(im, "png", out);
      png = out.toByteArray();
      images.put(name, png);
    }
    return png;
  }

  private static Thread daemon(Runnable r) {
    Thread t = new Thread(r, "stub-server");
    t.setDaemon(true);
    return t;
  }
}
