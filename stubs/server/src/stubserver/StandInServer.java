// Stand-in for the app's three remote services: the two weather list services and the update
// server. It is an HTTP proxy on 127.0.0.1: useAsProxy() points the JVM's standard proxy settings
// at it, so the app's own URLs stay as they are. HTTPS (the update server) arrives as CONNECT and
// is answered with the self-signed certificate in data/updates.p12, which useAsProxy() trusts.
// Answers are built from data/weather.json, with dates counted from today; an id it has no data
// for gets an error body.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final char[] PASSWORD = "standin".toCharArray();

    private final JSONObject cities;
    private final String versionInfo;
    private final SSLContext serverTls;
    private final SSLContext clientTls;
    private final Map<String, Integer> requests = new HashMap<>();
    private ServerSocket serverSocket;

    public StandInServer() throws Exception {
        cities = new JSONObject(read("weather.json"));
        versionInfo = read("latest_version_info.json");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = resource("updates.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("updates", keys.getCertificate("updates"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, tmf.getTrustManagers(), null);
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/" + name);
        if (in == null) throw new IOException("missing stand-in data " + name);
        return in;
    }

    private static String read(String name) throws IOException {
        try (InputStream in = resource(name)) {
            return new String(readAll(in), "UTF-8");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * Starts listening on a free port of 127.0.0.1 and returns the port.
     */
    public int start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "stand-in-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    /**
     * Points this JVM's http and https proxy settings at the server and trusts its certificate.
     */
    public void useAsProxy() {
        String port = String.valueOf(serverSocket.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        // From here on, HttpsURLConnection's default factory checks server certificates only
        // against the updates certificate, not the JVM's default CA set.
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /**
     * How many requests reached the given host so far.
     */
    public synchronized int requestCount(String host) {
        Integer n = requests.get(host);
        return n == null ? 0 : n;
    }

    /**
     * Each connection carries one request, even inside a CONNECT tunnel, and is closed after the
     * answer. An HTTP/1.1 proxy may keep connections open for more.
     */
    private void serve(Socket socket) {
        try {
            String[] request = readRequest(socket.getInputStream());
            if (request == null) return;
            if ("CONNECT".equals(request[0])) {
                String host = request[1].split(":")[0];
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
                out.flush();
                // TLS ends here, with the certificate from updates.p12, instead of being relayed
                // to the named host as a CONNECT tunnel normally is.
                SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(
                        socket, host, socket.getPort(), true);
                tls.setUseClientMode(false);
                String[] inner = readRequest(tls.getInputStream());
                if (inner != null) respond(tls.getOutputStream(), "https://" + host + inner[1]);
                tls.close();
            } else {
                respond(socket.getOutputStream(), request[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads a request line and its headers; returns {method, target}.
     */
    private static String[] readRequest(InputStream in) throws IOException {
        // Only the request line is kept: headers are read and dropped, and a request body is never
        // read.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line = reader.readLine();
        if (line == null) return null;
        String header;
        do {
            header = reader.readLine();
        } while (header != null && !header.isEmpty());
        return line.split(" ");
    }

    private void respond(OutputStream out, String url) throws Exception {
        URI uri = URI.create(url);
        synchronized (this) {
            requests.put(uri.getHost(), requestCount(uri.getHost()) + 1);
        }
        String query = uri.getQuery() == null ? "" : uri.getQuery();
        String body;
        int status = 200;
        // Nothing is forwarded to the named hosts, as a proxy would do; answers are built locally,
        // and any other host or path gets 404 instead of the upstream reply.
        if ("aider.meizu.com".equals(uri.getHost()) && uri.getPath().equals("/app/weather/listWeather")) {
            body = listWeather(param(query, "cityIds"));
        } else if ("weatherapi.market.xiaomi.com".equals(uri.getHost()) && uri.getPath().equals("/wtr-v2/weather")) {
            body = xiaomiWeather(param(query, "cityId"));
        } else if ("updates.example".equals(uri.getHost()) && uri.getPath().equals("/pureweather/latest_version_info.json")) {
            body = versionInfo;
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes("UTF-8");
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(bytes);
        out.flush();
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            // Values are used as written, without the percent-decoding that standard query parsing
            // does. The first pair with this name and a value wins, and no such pair gives an
            // empty string.
            if (kv[0].equals(name) && kv.length == 2) return kv[1];
        }
        return "";
    }

    private static Calendar day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        return calendar;
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * The list-weather answer: realtime, AQI, life indexes, 7 days from today, alarms, 3-hourly.
     */
    private String listWeather(String id) throws JSONException {
        JSONObject data = cities.optJSONObject(id);
        if (data == null) {
            return new JSONObject().put("code", "400").put("message", "城市不存在: " + id)
                    .put("value", new JSONArray()).toString();
        }
        JSONObject pm25 = new JSONObject(data.getJSONObject("aqi").toString())
                .put("upDateTime", format("yyyy-MM-dd HH:00:00", new Date()));
        JSONArray weathers = new JSONArray();
        JSONArray days = data.getJSONArray("days");
        for (int i = 0; i < days.length(); i++) {
            JSONObject d = days.getJSONObject(i);
            Calendar c = day(i);
            weathers.put(new JSONObject().put("date", format("yyyy-MM-dd", c.getTime()))
                    .put("week", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1])
                    .put("weather", d.getString("weather"))
                    .put("temp_day_c", d.getString("day")).put("temp_night_c", d.getString("night"))
                    .put("wd", d.getString("wd")));
        }
        JSONArray alarms = new JSONArray();
        JSONArray alarmData = data.getJSONArray("alarms");
        for (int i = 0; i < alarmData.length(); i++) {
            JSONObject a = new JSONObject(alarmData.getJSONObject(i).toString());
            int hoursAgo = (Integer) a.remove("publishHoursAgo");
            a.put("publishTime", format("yyyy-MM-dd HH:mm:ss",
                    new Date(System.currentTimeMillis() - hoursAgo * 3600000L)));
            alarms.put(a);
        }
        JSONArray hours = new JSONArray();
        JSONArray hourData = data.getJSONArray("hours");
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        for (int i = 0; i < hourData.length(); i++) {
            hour.add(Calendar.HOUR_OF_DAY, i == 0 ? 1 : 3);
            JSONObject h = hourData.getJSONObject(i);
            hours.put(new JSONObject().put("startTime", format("yyyy-MM-dd HH:mm:ss", hour.getTime()))
                    .put("weather", h.getString("weather")).put("highestTemperature", h.getString("temp")));
        }
        JSONObject value = new JSONObject().put("city", data.getString("city")).put("cityid", id)
                .put("realtime", data.getJSONObject("realtime")).put("pm25", pm25)
                .put("indexes", data.getJSONArray("indexes")).put("weathers", weathers).put("alarms", alarms)
                .put("weatherDetailsInfo", new JSONObject().put("weather3HoursDetailsInfos", hours));
        return new JSONObject().put("code", "200").put("message", "")
                .put("value", new JSONArray().put(value)).toString();
    }

    /**
     * The second service: wind power for five days from today, real-feel, sun times and the
     * precipitation probability of five days.
     */
    private String xiaomiWeather(String id) throws JSONException {
        JSONObject data = cities.optJSONObject(id);
        if (data == null) {
            return new JSONObject().put("error", "no data for " + id).toString();
        }
        JSONObject forecast = new JSONObject().put("date_y", format("yyyy年M月d日", new Date()));
        JSONArray days = data.getJSONArray("days");
        for (int i = 1; i <= 5; i++) {
            forecast.put("fl" + i, days.getJSONObject(i - 1).getString("fl"));
        }
        JSONArray daily = new JSONArray();
        JSONArray precipitation = data.getJSONArray("precipitation");
        for (int i = 0; i < precipitation.length(); i++) {
            JSONObject d = new JSONObject()
                    .put("Date", format("yyyy-MM-dd", day(i).getTime()) + "T07:00:00+08:00")
                    .put("PrecipitationProbability", precipitation.getString(i));
            if (i == 0) {
                d.put("Sun_EpochRise", epochToday(data.getString("sunrise")))
                        .put("Sun_EpochSet", epochToday(data.getString("sunset")));
            }
            daily.put(d);
        }
        return new JSONObject().put("forecast", forecast)
                .put("accu_cc", new JSONObject().put("RealFeelTemperature", data.getString("realFeel")))
                .put("accu_f5", new JSONObject().put("DailyForecasts", daily)).toString();
    }

    /**
     * Today's "HH:mm" in local time, as epoch seconds.
     */
    private static String epochToday(String hhmm) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.split(":")[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hhmm.split(":")[1]));
        c.set(Calendar.SECOND, 0);
        return String.valueOf(c.getTimeInMillis() / 1000);
    }
}
