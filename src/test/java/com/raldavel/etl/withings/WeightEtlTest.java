/*
 * Runs the weight job against a local HTTP export site, started as a separate Java process over a
 * CSV written here. It then checks the JSON lines the job produces.
 */
package com.raldavel.etl.withings;

import static com.raldavel.etl.TestFiles.lines;
import static org.junit.Assert.assertEquals;

import com.raldavel.etl.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

public class WeightEtlTest {

  @Test
  public void weightIsReadFromTheExportSite() throws Exception {
    // The second row leaves fat mass empty, which must appear as null in the export.
    Files.writeString(Path.of("weight.csv"), "Date,Weight (kg),Fat mass (kg)\n"
        + "2026-12-01 07:30:15,80.5,15.2\n"
        + "2026-12-02 07:45:00,80.1,\n");
    int port;
    // Port 0 lets the system choose a free port. The socket is then closed so the site can bind
    // that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // Runs the site's source file directly with java, passing the port, the CSV path and the
    // password. This needs the basedir system property to point at the project root.
    Process site = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        new File(System.getProperty("basedir"), "stubs/withings/ExportSite.java").getPath(),
        String.valueOf(port), "weight.csv", "example-password")
        .redirectErrorStream(true).start();
    try {
      // The site prints one line once it listens.
      new BufferedReader(new InputStreamReader(site.getInputStream())).readLine();
      // The job takes its settings from these system properties, so they are set before Main runs.
      System.setProperty("withings.url", "http://127.0.0.1:" + port);
      System.setProperty("withings.password", "example-password");
      System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");

      Main.main(new String[]{"weight"});
    } finally {
      // The site is stopped in finally, even when the job throws.
      site.destroy();
    }

    assertEquals(List.of(
        "{\"date\":\"2026-12-01T07:30:15\",\"weight\":80.5,\"fatMass\":15.2}",
        "{\"date\":\"2026-12-02T07:45:00\",\"weight\":80.1,\"fatMass\":null}"),
        lines("withings_weight.json"));
  }
}
