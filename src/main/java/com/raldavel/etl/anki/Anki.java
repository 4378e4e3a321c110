/*
 * Walks the collection database one calendar day at a time, from the day of the earliest
 * review-log entry up to now, and logs totals for each day. The earliest revlog id is read as
 * epoch milliseconds and truncated to local midnight. For each day, three aggregate queries over a
 * half-open id window give the review count, the summed time in minutes and the number of card
 * rows created. SQL errors print a message and make extractAnki return false, and the connection
 * is closed on every path.
 */
package com.raldavel.etl.anki;

import com.raldavel.util.Log;
import com.raldavel.util.Logs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.json.Json;

import org.joda.time.DateTime;

/**
 * Utility to extract daily review statistics from a local collection.anki2 database
 */
@Deprecated
public class Anki {

  private static final Log log = Logs.getLog(Anki.class);

  public static boolean extractAnki() throws ClassNotFoundException {
    // Registers the SQLite JDBC driver so DriverManager can resolve the jdbc:sqlite URL; if the
    // driver is absent, ClassNotFoundException leaves the method.
    Class.forName("org.sqlite.JDBC");

    Connection connection = null;
    try {
      // create a database connection
      connection = DriverManager.getConnection("jdbc:sqlite:C:\\Users\\exampleuser\\Documents\\Anki\\exampleuser\\collection.anki2");
      Statement statement = connection.createStatement();
      statement.setQueryTimeout(30);  // set timeout to 30 sec.
      ResultSet rs = statement.executeQuery("select min(id) from revlog;");
      long lowestId = rs.getLong(1);
      // withMillisOfDay(0) moves to midnight in the default time zone, so each iteration covers
      // one full calendar day.
      DateTime firstReview = new DateTime(lowestId).withMillisOfDay(0);
      for (DateTime dateTime = firstReview; dateTime.isBefore(DateTime.now()); dateTime = dateTime.plusDays(1)) {
        long start = dateTime.toInstant().getMillis();
        // plusDays(1) lands on the next midnight even on 23- or 25-hour days; the window is
        // [start, finish), so an entry exactly at midnight counts for one day only.
        long finish = dateTime.plusDays(1).toInstant().getMillis();
        long reviewsForDay = statement.executeQuery(String.format("SELECT COUNT(*) FROM revlog WHERE id>=%s AND id<%s;", start, finish)).getLong(1);
        // The factor is about 1/60000, turning a millisecond total into minutes, so 90,000 becomes
        // 1.5; a day with no rows sums to NULL, which getDouble reads as 0.
        double timeSpentInMinutes = statement.executeQuery(String.format("SELECT SUM(time)*1.6666667e-5 FROM revlog WHERE id>=%s AND id<%s;", start, finish)).getDouble(1);
        long cardsAddedForDay = statement.executeQuery(String.format("SELECT COUNT(*) FROM cards WHERE id>=%s AND id<%s;", start, finish)).getLong(1);

        Json.createObjectBuilder()
                .add("date", new DateTime(start).toString("MM/dd/yyyy"))
                .add("totalReviews", reviewsForDay)
                .add("minutesSpent", round(timeSpentInMinutes, 1))
                .add("cardsAdded", cardsAddedForDay)
                .build();

        // Columns are date, reviews, minutes rounded to five places, and cards added.
        log.info(new DateTime(start).toString("MM/dd/yyyy") + "," + reviewsForDay + "," + round(timeSpentInMinutes, 5) + "," + cardsAddedForDay);
      }

    } catch (SQLException e) {
      // A failure is printed and the method returns false.
      System.err.println(e.getMessage());
      return false;
    } finally {
      try {
        if (connection != null) {
          connection.close();
        }
      } catch (SQLException e) {
        // connection close failed.
        System.err.println(e);
      }
    }
    return true;
  }

  /**
   * new BigDecimal(double) keeps the exact binary value before HALF_UP rounding, so round(2.25, 1)
   * gives 2.3 but round(1.005, 2) gives 1.0, because the stored double lies just under 1.005;
   * negative places throw IllegalArgumentException.
   */
  public static double round(double value, int places) {
    if (places < 0) throw new IllegalArgumentException();

    BigDecimal bd = new BigDecimal(value);
    bd = bd.setScale(places, RoundingMode.HALF_UP);
    return bd.doubleValue();
  }

}
