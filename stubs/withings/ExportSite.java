/*
 * Stand-in for the Withings (Nokia Health) data export site, which can't be reached here. It serves
 * the sign-in page, the page whose button starts the export, and the export itself: a zip holding
 * weight.csv, zipped at request time from the CSV file given at start. Signing in takes any email
 * and the password given at start.
 *
 * Start: java stubs/withings/ExportSite.java PORT WEIGHT_CSV PASSWORD
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExportSite {

  private static final String LOGIN_PAGE = "<html><body><form method=\"post\" action=\"/export/account_login\">"
      + "<input name=\"email\"><input name=\"password\" type=\"password\"></form></body></html>";
  private static final String EXPORT_PAGE = "<html><body><form method=\"get\" action=\"/export/data\">"
      + "<button type=\"submit\">Export my data</button></form></body></html>";

  public static void main(String[] args) throws IOException {
    Path weightCsv = Path.of(args[1]);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/export/account_login", exchange -> {
      boolean signedIn = false;
      if (exchange.getRequestMethod().equals("POST")) {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        signedIn = !form.getOrDefault("email", "").isEmpty() && form.getOrDefault("password", "").equals(args[2]);
      }
      send(exchange, "text/html", (signedIn ? EXPORT_PAGE : LOGIN_PAGE).getBytes(StandardCharsets.UTF_8));
    });
    server.createContext("/export/data", exchange -> {
      ByteArrayOutputStream zip = new ByteArrayOutputStream();
      try (ZipOutputStream out = new ZipOutputStream(zip)) {
        out.putNextEntry(new ZipEntry("weight.csv"));
        out.write(Files.readAllBytes(weightCsv));
        out.closeEntry();
      }
      exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"data.zip\"");
      send(exchange, "application/zip", zip.toByteArray());
    });
    server.start();
    System.out.println("Export site listening on port " + server.getAddress().getPort());
  }

  private static Map<String, String> parseForm(String body) {
    Map<String, String> form = new HashMap<>();
    for (String pair : body.split("&")) {
      String[] nameValue = pair.split("=", 2);
      form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
          nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
    }
    return form;
  }

  private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
    exchange.getResponseHeaders().add("Content-Type", contentType);
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
