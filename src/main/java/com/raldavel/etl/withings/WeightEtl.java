/*
 * Fetches body-weight history by driving a Chrome browser through the account's export page,
 * waiting for the downloaded zip, unpacking it and parsing weight.csv into Weightz records.
 * getObjects runs these steps in order. It picks a fresh temporary folder as the download target,
 * quits the browser once the wait finishes or fails, and only after that unpacks the single zip
 * and reads the CSV. The login email comes from CommonProvider and the password from a system
 * property.
 */
package com.raldavel.etl.withings;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.raldavel.etl.Etl;
import com.raldavel.util.CommonProvider;
import com.raldavel.util.Log;
import com.raldavel.util.Logs;

import java.io.File;
import java.io.FileReader;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.FileUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.zeroturnaround.zip.ZipUtil;

public class WeightEtl extends Etl<Weightz> {

    private static final Log log = Logs.getLog(WeightEtl.class);

    /**
     * Sent as the selecteduser query parameter of the export login URL.
     */
    private final int NOKIA_USER_ID = 1573962;
    // The account password is a setting, the system property withings.password.
    private final String WITHINGS_PASS = System.getProperty("withings.password");
    CommonProvider commonProvider = new CommonProvider();

    @Override
    public String getExportPrefix() {
        return "withings";
    }

    @Override
    public String getImportTableName() {
        return "weight";
    }

    @Override
    public List<Weightz> getObjects() throws Exception {

        // A random subfolder keeps each run's download separate, so the exactly-one-zip check
        // below only counts this run's archive.
        UUID subfolder = UUID.randomUUID();
        File tempDirectory = new File(System.getProperty("java.io.tmpdir"), subfolder.toString());
        log.info("Will download into folder %s", tempDirectory);

        // The download.default_directory pref makes Chrome save the export into the temporary
        // folder.
        Map<String, Object> chromePrefs = Maps.newHashMap();
        chromePrefs.put("profile.default_content_settings.popups", 0);
        chromePrefs.put("download.default_directory", tempDirectory.getAbsolutePath());
        ChromeOptions options = new ChromeOptions();
        options.setExperimentalOption("prefs", chromePrefs);
        WebDriver driver = new ChromeDriver(options);

        try {
            // The base URL can be overridden with the withings.url system property.
            driver.get(String.format("%s/export/account_login?selecteduser=%s&b=my_data", System.getProperty("withings.url", "https://account.health.nokia.com"), NOKIA_USER_ID));
            driver.findElement(By.name("email")).sendKeys(commonProvider.getEmailAddress());
            WebElement pass = driver.findElement(By.name("password"));
            pass.sendKeys(WITHINGS_PASS);
            pass.submit();
            // Clicking the first button on the page after login is meant to start the download
            // that is awaited below.
            driver.findElement(By.tagName("button")).click();

            // Wait until the export archive has been downloaded, for at most five minutes
            long deadline = System.currentTimeMillis() + 300_000;
            // Polls every 100 ms until exactly one zip exists. If two or more zips appear, the
            // loop keeps waiting until the deadline throws.
            while (FileUtils.listFiles(tempDirectory, new String[]{"zip"}, false).size() != 1) {
                if (System.currentTimeMillis() > deadline) {
                    throw new TimeoutException("No export archive in " + tempDirectory);
                }
                Thread.sleep(100);
            }
            // Waits one more second after the zip appears before the browser is quit, giving the
            // browser time to finish with the file.
            Thread.sleep(1000);
        } finally {
            driver.quit();
        }

        // getOnlyElement throws unless the folder holds exactly one zip.
        File zipFile = Iterables.getOnlyElement(FileUtils.listFiles(tempDirectory, new String[]{"zip"}, false));
        log.info("Will unzip file at %s into directory %s.", zipFile.toString(), tempDirectory.toString());
        ZipUtil.unpack(zipFile, tempDirectory);

        List<CSVRecord> records;
        // weight.csv must sit at the top level of the archive. All records are read into memory,
        // and the parser is closed afterwards.
        try (CSVParser csvFileParser = CSVFormat.DEFAULT.parse(new FileReader(new File(tempDirectory, "weight.csv")))) {
            records = csvFileParser.getRecords();
        }
        // Drops the header row. An empty file makes this throw IndexOutOfBoundsException.
        records.remove(0);

        return records.stream().map(csvRecord -> {

            // Column 0 is the date, column 1 the weight and column 2 the fat mass. An empty
            // fat-mass cell becomes Optional.empty instead of a parse error, so a row ending in
            // ",80.5," gives weight 80.5 and no fat mass.
            Optional<Double> fatMass = csvRecord.get(2).equals("") ? Optional.empty() : Optional.of(Double.valueOf(csvRecord.get(2)));

            // An empty weight cell throws NumberFormatException from Double.valueOf and aborts the
            // whole list.
            return new Weightz.Builder()
                    .date(LocalDateTime.parse(csvRecord.get(0), DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss")).atZone(ZoneId.systemDefault()).toLocalDateTime())
                    .weight(Double.valueOf(csvRecord.get(1)))
                    .fatMass(fatMass)
                    .build();
        }).collect(Collectors.toList());
    }
}
