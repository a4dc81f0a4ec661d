/*
 * Runs DataLoader.main against the unit BFH0 and checks the row count of each table; the same
 * method carries both annotations, so the tables are emptied before and after.
 */
package ch.bouquet.jpa.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.bouquet.jpa.TestDatabase;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DataLoaderTest {

  @BeforeEach
  @AfterEach
  void clear() {
    TestDatabase.clear();
  }

  @Test
  void mainLoadsTheTestDataIntoBfh0() {
    DataLoader.main(new String[0]);
    assertEquals(4, TestDatabase.count("auth_role"));
    assertEquals(4, TestDatabase.count("AUTH_USER"));
    assertEquals(4, TestDatabase.count("AUTH_USER_ROLE"));
    assertEquals(4, TestDatabase.count("SUBSCRIBER"));
    assertEquals(5, TestDatabase.count("SEARCH"));
  }
}
