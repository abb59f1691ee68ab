/*
 * Performs a blocking HTTP GET and returns the whole response body as a string.
 */
package dorvidor.app.pureweather.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具
 */
public class HttpUtils {

    /**
     * Used for both the connect timeout and the read timeout, so a stalled request fails after 10
     * seconds at either stage.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * GET 请求, 返回 UTF-8 的响应体. 连接失败或响应码不是 200 都抛出 IOException
     */
    public static String httpGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // This call sends the request. Any status other than 200, including other 2xx codes,
            // ends in IOException.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + ": " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, releasing the connection.
            connection.disconnect();
        }
    }
}
