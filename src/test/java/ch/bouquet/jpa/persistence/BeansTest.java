/*
 * Exercises SubscriberBean, SearchBean and AuthUserBean against the unit BFH0, with one factory
 * and one entity manager per test and the tables emptied before and after. The tests open and
 * commit their own transactions around the bean calls, and they clear the manager wherever the
 * next step must load from the database or work with detached objects.
 */
package ch.bouquet.jpa.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.bouquet.jpa.TestDatabase;
import ch.bouquet.jpa.domain.AuthRole;
import ch.bouquet.jpa.domain.AuthUser;
import ch.bouquet.jpa.domain.Search;
import ch.bouquet.jpa.domain.Subscriber;

import java.io.StringWriter;
import java.util.Collections;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.persistence.Persistence;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BeansTest {

  private EntityManagerFactory emf;
  private EntityManager em;

  @BeforeEach
  void open() {
    TestDatabase.clear();
    emf = Persistence.createEntityManagerFactory("BFH0");
    em = emf.createEntityManager();
  }

  @AfterEach
  void close() {
    em.close();
    emf.close();
    TestDatabase.clear();
  }

  /**
   * Commits a subscriber that has a login holding one role, plus one search that references it;
   * the search points to the instance that save returned.
   */
  private Subscriber saveSubscriberWithSearch() {
    Subscriber subscriber = new Subscriber();
    subscriber.setAuthUser(new AuthUser("test@shop.example", "test", "SHA-1", 1, Collections.singleton(new AuthRole("test"))));
    subscriber.setCity("Bern");
    em.getTransaction().begin();
    Subscriber saved = new SubscriberBean(em).save(subscriber);
    new SearchBean(em).save(new Search(saved, "Test", "Wortlaut der Marke=Test", Search.State.ACTIV,
        Search.Frequency.DAILY, Search.OutputFormat.PDF, null));
    em.getTransaction().commit();
    return saved;
  }

  @Test
  void savePersistsANewSubscriberAndMergesAKnownOne() {
    Subscriber subscriber = saveSubscriberWithSearch();
    assertTrue(subscriber.getSubscriberId() > 0);
    // The login row exists only because saving the subscriber cascaded to it.
    assertEquals(1, TestDatabase.count("AUTH_USER"));

    // Detaching the subscriber makes the second save take the merge path, which returns a
    // different, managed instance.
    em.clear();
    subscriber.setCity("Chur");
    em.getTransaction().begin();
    Subscriber merged = new SubscriberBean(em).save(subscriber);
    em.getTransaction().commit();
    assertNotSame(subscriber, merged);
    assertTrue(em.contains(merged));
    em.clear();
    Subscriber reloaded = em.find(Subscriber.class, subscriber.getSubscriberId());
    assertEquals("Chur", reloaded.getCity());
    // The insert left the version at 0, and the one merged change raised it to 1.
    assertEquals(1, reloaded.getVersion());
    assertEquals(1, TestDatabase.count("SUBSCRIBER"));
  }

  @Test
  void removeTakesSearchesAndLoginAlongAndAnswersFalseForAnUnknownId() {
    int id = saveSubscriberWithSearch().getSubscriberId();
    em.clear();
    em.getTransaction().begin();
    // Unknown ids answer false without throwing, and the transaction can still commit afterwards.
    assertFalse(new SubscriberBean(em).remove(-1));
    assertFalse(new SearchBean(em).remove(-1));
    assertFalse(new AuthUserBean(em).remove(-1));
    assertTrue(new SubscriberBean(em).remove(id));
    em.getTransaction().commit();
    // All five tables are empty, so removing the subscriber also removed its search, its login,
    // the link rows and the role.
    for (String table : TestDatabase.TABLES) assertEquals(0, TestDatabase.count(table), table);
  }

  @Test
  void saveLogsTheLoginButNotThePassword() {
    StringWriter log = new StringWriter();
    WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
    Logger.getLogger(AuthUserBean.class).addAppender(appender);
    try {
      em.getTransaction().begin();
      new AuthUserBean(em).save(new AuthUser("test@shop.example", "geheim", "SHA-1", 1, Collections.singleton(new AuthRole("test"))));
      em.getTransaction().commit();
    } finally {
      // Removing the appender in finally keeps it off later tests even when the save fails.
      Logger.getLogger(AuthUserBean.class).removeAppender(appender);
    }
    assertTrue(log.toString().contains("<test@shop.example>"), log.toString());
    assertFalse(log.toString().contains("geheim"), log.toString());
  }

  @Test
  void queriesOnEmptyTables() {
    // On empty tables a single-result query throws NoResultException, a count gives 0 and a list
    // query gives an empty list.
    assertThrows(NoResultException.class, () -> new SubscriberBean(em).findSingle("SELECT s FROM Subscriber s"));
    assertEquals(0, new AuthUserBean(em).findSize("SELECT COUNT(a) FROM AuthUser a"));
    assertTrue(new SearchBean(em).findList("SELECT s FROM Search s").isEmpty());
  }
}
