/*
 * Runs JpaRunner.main in-process with the arguments isolation level, loop count and mode, and
 * checks the result by reading what JpaRunner logs through the Capture appender. Each test first
 * empties the tables and attaches the appender, and afterwards detaches it and empties them again,
 * so neither events nor rows carry over between tests. The sequential test reads subscriber ids
 * from the registration lines and expects them in later messages, the parallel test checks which
 * threads logged, and the wrong-argument test runs the runner in a child JVM.
 */
package ch.bouquet.jpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs JpaRunner.main as a user starts it and reads each use case's result from its log.
 */
class JpaRunnerTest {

  /** Collects what JpaRunner logs, with the thread that logged it. */
  static class Capture extends AppenderSkeleton {
    /**
     * Grows for the whole test; text() and count() always read every event gathered so far.
     */
    final List<LoggingEvent> events = new ArrayList<LoggingEvent>();
    protected void append(LoggingEvent event) { events.add(event); }
    public void close() {}
    public boolean requiresLayout() { return false; }

    String text() {
      StringBuilder out = new StringBuilder();
      // Puts a newline after each rendered message, so one expected string can span consecutive
      // messages.
      for (LoggingEvent event : events) out.append(event.getRenderedMessage()).append('\n');
      return out.toString();
    }

    int count(String message) {
      // Counts matches by splitting; the limit -1 keeps trailing empty parts, so n matches give
      // n+1 parts. For "XaX" split on "X" the parts are "", "a", "" and the count is 2; without -1
      // the trailing part drops and the count would be 1.
      return text().split(Pattern.quote(message), -1).length - 1;
    }
  }

  private final Capture capture = new Capture();
  private final Logger runnerLog = Logger.getLogger(JpaRunner.class);

  @BeforeEach
  void setUp() {
    TestDatabase.clear();
    runnerLog.addAppender(capture);
  }

  @AfterEach
  void tearDown() {
    runnerLog.removeAppender(capture);
    TestDatabase.clear();
  }

  private static String id(String log, String regex) {
    // Returns group 1 of the first match, here the numeric subscriber id that later messages must
    // repeat, and fails the test when the pattern is absent.
    Matcher m = Pattern.compile(regex).matcher(log);
    assertTrue(m.find(), "not in log: " + regex);
    return m.group(1);
  }

  @Test
  void sequentialRunLogsEveryUseCaseAndClearsTheData() {
    // Isolation level 2, two loops, sequential mode.
    JpaRunner.main(new String[] {"2", "2", "s"});
    String log = capture.text();

    assertTrue(log.contains("# Isolations-Level ist: <2>\n# Gestartet um: "));
    // When the end marker of loop 1 occurs once, the split gives exactly two parts: the log of
    // loop 1 and everything after it.
    String[] loops = log.split("1\\. Schlaufe sequenziell verarbeitet\\.");
    assertEquals(2, loops.length);
    String first = loops[0], second = loops[1];
    assertTrue(second.contains("2. Schlaufe sequenziell verarbeitet."));

    assertTrue(first.contains("Es sind zurzeit <3> aktive Benutzer registriert."));
    for (String name : new String[] {"admin", "manager", "user", "guest"}) {
      assertTrue(first.contains("mit dem Login-Name <" + name + "@shop.example> ist in der Rolle <" + name + ">."), name);
      assertTrue(first.contains("Die Email-Adresse ist <" + name + "@company.example>."), name);
    }
    String admin = id(first, "Der Benutzer <(\\d+)> ist registriert als <Anna Beispiel, Beispielweg 1, 3000 Bern, CH>");
    String manager = id(first, "Der Benutzer <(\\d+)> ist registriert als <Peter Probe");
    String user = id(first, "Der Benutzer <(\\d+)> ist registriert als <Hans Muster");
    assertTrue(first.contains("Der Datensatz wurde erfolgreich mutiert ...\nDer Benutzer <" + admin
        + "> ist registriert als <Anna Beispiel, Beispielstrasse 10, 3003 Bern, CH>."));
    assertTrue(first.contains("Es wurden <2> Suchabfragen gefunden, die <DAILY> durchgefuehrt werden."));
    assertTrue(first.contains("Der Benutzer <" + manager + "> hat eine Suche gespeichert mit dem Namen <Java>."));
    assertTrue(first.contains("Es wurden <3> Suchabfragen gefunden, die <WEEKLY> durchgefuehrt werden."));
    assertTrue(first.contains("Die Daten des Benutzers <" + user + "> wurden geloescht!"));
    assertTrue(first.contains("mutiert ...\nDer Benutzer <" + admin + "> ist registriert als <Anna Beispiel, Musterweg 1, 9999 Musterdorf, CH>."));

    // Loop 2: the user is gone, and 9.2 writes last.
    assertTrue(second.contains("[ 8 ]\n#=========================================================================\n"
        + "Es wurde kein Eintrag gefunden mit dieser Abfrage!"));
    // Starts at the last "mutiert ..." message, so only the final change of the run is checked.
    assertTrue(log.substring(log.lastIndexOf("mutiert ...")).contains("<Boeser Haecker, Hackeralle 33, 8000 Chur, CH>"));

    assertTrue(log.contains("Testdaten wurden aus der Datenbank geloescht ..."));
    // No logged event may carry an exception, not even one the runner only logged.
    for (LoggingEvent event : capture.events) assertNull(event.getThrowableInformation(), event.getRenderedMessage());
    // The runner must have removed its test data itself; tearDown clears the tables only after
    // this check.
    for (String table : TestDatabase.TABLES) assertEquals(0, TestDatabase.count(table), table);
  }

  @Test
  void parallelRunChangesTheAdminFromPoolThreads() {
    // Isolation level 4, two loops, parallel mode.
    JpaRunner.main(new String[] {"4", "2", "p"});
    // runParallelTester waits for 9.1 and 9.2, so the pair has ended and the data is cleared.
    String log = capture.text();
    assertTrue(log.contains("# Isolations-Level ist: <4>"));
    assertTrue(log.contains("1. Schlaufe wurde paralle verarbeitet."));
    assertTrue(log.contains("2. Schlaufe wurde paralle verarbeitet."));
    // Each of the two loops starts and ends 9.1 and 9.2 once, so every marker appears exactly
    // twice.
    assertEquals(2, capture.count("START DES ANWENDUNGSFALL [ 9.1 ]"));
    assertEquals(2, capture.count("START DES ANWENDUNGSFALL [ 9.2 ]"));
    assertEquals(2, capture.count("ENDE DES ANWENDUNGSFALL [ 9.1 ]"));
    assertEquals(2, capture.count("ENDE DES ANWENDUNGSFALL [ 9.2 ]"));
    assertTrue(log.contains("Testdaten wurden aus der Datenbank geloescht ..."));
    for (String table : TestDatabase.TABLES) assertEquals(0, TestDatabase.count(table), table);
    StringBuilder pool = new StringBuilder();
    for (LoggingEvent event : capture.events) {
      // Threads from the default thread factory of Executors are named "pool-N-thread-M"; every
      // message of a use case 9.x must come from such a thread.
      boolean onPool = event.getThreadName().startsWith("pool-");
      if (event.getRenderedMessage().contains("ANWENDUNGSFALL [ 9.")) assertTrue(onPool, event.getThreadName());
      if (onPool) pool.append(event.getRenderedMessage()).append('\n');
    }
    // The pair races the next loop; at least one of its changes lands.
    assertTrue(pool.toString().contains("Der Datensatz wurde erfolgreich mutiert ..."));
  }

  @Test
  void wrongIsolationEndsWithUsageAndExitCodeOne() throws Exception {
    // Uses the java executable of the JVM running this test and the same class path, so the child
    // finds JpaRunner and its libraries while the test reads the exit code.
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
        JpaRunner.class.getName(), "1", "1", "s").redirectErrorStream(true).start();
    // All output is read before waitFor, so the child cannot block on a full output pipe.
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(1, process.waitFor());
    assertTrue(output.contains("usage: Tester <help> for isolation level"), output);
  }
}
