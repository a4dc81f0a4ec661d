package ch.bouquet.jpa;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Test helper: empties and counts the tables of the test data through the unit BFH0, so that
 * each test starts from and leaves an empty schema. One factory serves all calls.
 */
public class TestDatabase {

  /** In the order the foreign keys allow deleting. */
  public static final String[] TABLES = {"SEARCH", "SUBSCRIBER", "AUTH_USER_ROLE", "AUTH_USER", "auth_role"};

  private static final EntityManagerFactory EMF = Persistence.createEntityManagerFactory("BFH0");

  public static void clear() {
    EntityManager em = EMF.createEntityManager();
    try {
      em.getTransaction().begin();
      for (String table : TABLES) em.createNativeQuery("DELETE FROM " + table).executeUpdate();
      em.getTransaction().commit();
    }
    finally {
      em.close();
    }
  }

  public static long count(String table) {
    EntityManager em = EMF.createEntityManager();
    try {
      return ((Number) em.createNativeQuery("SELECT COUNT(*) FROM " + table).getSingleResult()).longValue();
    }
    finally {
      em.close();
    }
  }
}
