/*
 * Stand-in for the statistics report server. It takes the posts that the SDK's HttpNetwork makes
 * (form body "p=sdk&content=<base64 of gzip of the packet JSON>"), decodes each packet back to its
 * JSON text and keeps it: tests read them with received(), a person with GET /received. A body
 * that is not such a packet gets 400.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class ReportServer {

  private final List<String> packets = new ArrayList<>();
  private final HttpServer server;

  /** Listens on 127.0.0.1 at the given port (0 picks a free one). */
  public ReportServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** The URL to give the SDK as its report URL. */
  public String url() {
    return "http://127.0.0.1:" + getPort() + "/report";
  }

  /** The JSON texts of the packets received so far, oldest first. */
  public synchronized List<String> received() {
    return new ArrayList<>(packets);
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    String answer;
    int code;
    if ("GET".equals(ex.getRequestMethod()) && "/received".equals(ex.getRequestURI().getPath())) {
      code = 200;
      answer = String.join("\n", received()) + "\n";
    } else if ("POST".equals(ex.getRequestMethod())) {
      String json = decode(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
      if (json == null) {
        code = 400;
        answer = "malformed packet\n";
      } else {
        synchronized (this) {
          packets.add(json);
        }
        code = 200;
        answer = "ok\n";
      }
    } else {
      code = 404;
      answer = "POST packets, or GET /received\n";
    }
    byte[] body = answer.getBytes(StandardCharsets.UTF_8);
    ex.sendResponseHeaders(code, body.length);
    ex.getResponseBody().write(body);
    ex.close();
  }

  /**
   * The packet JSON of a form body, or null when the body is not "p=sdk&content=...". The client
   * sends the base64 text without URL-encoding it, so it is taken as it stands ('+' stays '+').
   */
  static String decode(String form) {
    String p = null;
    String content = null;
    for (String pair : form.trim().split("&")) {
      if (pair.startsWith("p=")) {
        p = pair.substring(2);
      } else if (pair.startsWith("content=")) {
        content = pair.substring(8);
      }
    }
    if (!"sdk".equals(p) || content == null || content.isEmpty()) {
      return null;
    }
    try {
      byte[] gzip = Base64.getDecoder().decode(content);
      String json = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(gzip))),
          StandardCharsets.UTF_8);
      new JSONObject(json);
      return json;
    } catch (Exception e) {
      return null;
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    int n;
    while ((n = in.read(buf)) > 0) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  /** Starts the stand-in on the port given as the first argument (default 8081) and keeps running. */
  public static void main(String[] args) throws IOException {
    ReportServer s = new ReportServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
    System.out.println("report server stand-in at " + s.url() + " (GET http://127.0.0.1:" + s.getPort()
        + "/received lists the packets)");
  }
}
