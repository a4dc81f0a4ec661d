package ch.bouquet.jpa;

import ch.bouquet.jpa.data.DataLoader;
import ch.bouquet.jpa.domain.AuthUser;
import ch.bouquet.jpa.domain.Search;
import ch.bouquet.jpa.domain.Subscriber;
import ch.bouquet.jpa.persistence.AuthUserBean;
import ch.bouquet.jpa.persistence.SearchBean;
import ch.bouquet.jpa.persistence.SubscriberBean;
import ch.bouquet.jpa.util.DateHelper;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.LockModeType;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.OptimisticLockException;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.persistence.RollbackException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;

/**
 * Die Klasse JpaRunner dient dem Testen der JPA-ORM-Spezifikation. Speziell
 * dient die Klasse den verschiedenen Anwendungsfällen im Projekt 'Anwendung
 * der verschiedenen Transaktions-Isolationslevel'.
 * <p>
 * Die Klasse verfügt über verschiedene Tests, die verwendet werden, um den
 * Ablauf und das Verhalten von Transaktionen beim Laden und Jonglieren von
 * Daten zwischen der Java-Mashine und einem Datenbankserver zu prüfen.
 * <p>
 * Die Klasse bietet zwei Dienste an, entweder um die Tests sequenziell oder
 * parallel durchzuführen. Als Testfall wird die Anmeldeverwaltung von
 * Benutzern mit einer Benutzerverwaltung verwendet, welche als
 * JPA-Persitence ORM-Mapping realisiert ist.
 * <p>
 * Im Projekt 'Anwendung der verschiedenen Transaktions-Isolationslevel' wird
 * im Wesentlichen untersucht, wann und wie oft und zu welchen Fehlern
 * Datenverlustr bzw. d.h. falsche Daten/Manipulation in einer mehrbenutzter
 * Umgebung extistieren.
 */
public class JpaRunner {
  private static final long serialVersionUID = 1L;
  private static Logger LOG = Logger.getLogger(JpaRunner.class);
  private final static String LOG_START = "START";
  private final static String LOG_END = "ENDE";
  private static String PERSISTENCE_NAME;
  private static boolean loggingWatched;

  public JpaRunner() {
    // initLogging also runs in main. Calling it again reconfigures Log4j from the same file.
    initLogging();
    LOG.info("Start Logging ...");
  }

  /**
   * Führt die verschiedenen Anwendungsfälle in einer sequenziellen
   * Reihenfolge durch. Die Anzahl Durchgeführten Durchgänge kann mit dem
   * Parameter loops angegeben werden. Nach Abschluss der Durchgänge liefert
   * der Rückgabewert true zurück.
   * 
   * @param loops Anzahl durchzuführende Tests
   * @return boolean
   */
  public boolean runSequentialTester(int loops) throws Exception {
    for (int i=0; i<loops; i++) {
      this.usecase_1 ();
      this.usecase_2();
      this.usecase_3();
      // repeat=false on the first call so the START banner is logged once. The retries inside the
      // method pass true.
      this.usecase_4(false);
      this.usecase_5();
      this.usecase_6();
      this.usecase_7();
      this.usecase_8();
      // In sequence, usecase_9_1 commits before usecase_9_2 starts, so the values of usecase_9_2
      // are the ones left in the row.
      this.usecase_9_1(false);
      this.usecase_9_2(false);
      if (LOG.isInfoEnabled()) LOG.info((i + 1) + ". Schlaufe sequenziell verarbeitet.");
    } //for
    return true;
  }
  
  /**
   * Führt die verschiedenen Anwendungsfälle in einer parallelen Reihenfolge
   * durch. Die Anzahl Durchgeführten Durchgänge kann mit dem Parameter loops
   * angegeben werden. Nach Abschluss der Durchgänge liefert der Rückgabewert
   * true zurück.
   * 
   * @param loops Anzahl durchzuführende Tests
   * @return boolean
   */
  public boolean runParallelTester(int loops) throws Exception {
    // Only usecase_9_1 and usecase_9_2 run on pool threads. Use cases 1 to 8 stay on the calling
    // thread, so the next loop's use cases may overlap with the previous pair. An EntityManager is
    // not thread-safe, which is why each use case builds its own.
    ExecutorService executor = Executors.newCachedThreadPool();
    
    for (int i=0; i<loops; i++) {
      this.usecase_1();
      this.usecase_2();
      this.usecase_3();
      this.usecase_4(false);
      this.usecase_5();
      this.usecase_6();
      this.usecase_7();
      this.usecase_8();
      
      Runnable r1 = new Runnable() {
        public void run() { usecase_9_1(false); };
      };

      Runnable r2 = new Runnable() {
        public void run() { usecase_9_2(false); };
      };
      
      executor.execute(r1);
      executor.execute(r2);

      if (LOG.isInfoEnabled()) LOG.info((i + 1) + ". Schlaufe wurde paralle verarbeitet.");
    } //for loops
    
    // shutdown() stops new submissions; awaitTermination blocks until the submitted tasks finish,
    // so the caller clears the database only after the last 9.1 and 9.2.
    executor.shutdown();
    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
    
    return true;
  }

  /**
   * Der Anwedungsfall ermittelt die Anzahl an aktiven Anbenutzern in der
   * Benutzerverwaltung...
   */
  private void usecase_1() {
    // Each use case creates and closes its own factory and manager, so no entity stays cached
    // between use cases and no manager is shared across threads. The finally closes the manager
    // before its factory.
    EntityManagerFactory emf = Persistence.createEntityManagerFactory(PERSISTENCE_NAME);
    EntityManager em = emf.createEntityManager();
    try {
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_START, "1"));
      long size = new AuthUserBean(em).findSize("SELECT COUNT(a) FROM AuthUser a WHERE a.state = 1");
      if (LOG.isInfoEnabled()) LOG.info("Es sind zurzeit <" + size + "> aktive Benutzer registriert. ");
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "1"));
    }
    finally {
      em.close();
      emf.close();
    }
  }
    
  /**
   * Ermittelt alle Benutzer des verwendeten Rollen-Systems...
   */
  private void usecase_2() {
    EntityManagerFactory emf = Persistence.createEntityManagerFactory(PERSISTENCE_NAME);
    EntityManager em = emf.createEntityManager();
    try {
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_START, "2"));
      // The inner fetch join leaves out users without roles and loads the roles in the same query.
      // Only the first role of each user is printed.
      List<AuthUser> list = new AuthUserBean(em).findList("SELECT a FROM AuthUser AS a INNER JOIN FETCH a.authRoleList");
      if (list != null && list.size() > 0) {
        StringBuilder buf = new StringBuilder();
        for (Iterator<AuthUser> iter = list.iterator(); iter.hasNext();) {
          AuthUser user = iter.next();
          buf.append("Der Benutzer <")
             .append(user.getAuthUserId())
             .append("> mit dem Login-Name <")
             .append(user.getLogin())
             .append("> ist in der Rolle <")
             .append(user.getAuthRoleList().iterator().next().getName()).append(">.");
          if (iter.hasNext()) buf.append("\n");
        }
        if (LOG.isInfoEnabled()) LOG.info(buf.toString());
      } else
        LOG.warn("Es wurden keine Benutzer gefunden!");
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "2"));
    }
    finally {
      em.close();
      emf.close();
    }
  }

  /**
   * Der Anwendungsfall dient aus die Anmeldedaten aller Benutzer met ihren
   * speziellen Daten (Vorname, Nachname, Adresse, usw.).
   */
  private void usecase_3() {
    EntityManagerFactory emf = Persistence.createEntityManagerFactory(PERSISTENCE_NAME);
    EntityManager em = emf.createEntityManager();
    try {
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_START, "3"));
      List<Subscriber> list = new SubscriberBean(em).findList("SELECT s FROM Subscriber s");
      if (list != null && list.size() > 0) {
        StringBuilder buf = new StringBuilder();
        for (Iterator<Subscriber> iter = list.iterator(); iter.hasNext();) {
          Subscriber subscriber = iter.next();
          buf.append(subscriber.toStringFormatted());
          if (iter.hasNext()) buf.append("\n");
        }
        if (LOG.isInfoEnabled()) LOG.info(buf.toString());
      } else
        LOG.warn("Es wurden keine Registrierungsdaten gefunden!");
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "3"));
    }
    finally {
      em.close();
      emf.close();
    }
  }
    
  /**
   * Ermittelt den Benutzer admin und mutiert die Daten
   * Adresse Beispielstrasse 10, Ort 3003 Bern...
   * 
   * @param repeat falls die Datenbank mit Lock arbeitet, um bei
   *        Blockierung den nächsten Durchgang zu verarbeiten.
   */
  private void usecase_4(boolean repeat) {
    EntityManagerFactory emf = Persistence.createEntityManagerFactory(PERSISTENCE_NAME);
    EntityManager em = emf.createEntityManager();
    try {
      if (!repeat) if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_START, "4"));
      Subscriber subscriber = new SubscriberBean(em).findSingle("SELECT s FROM Subscriber s WHERE s.emailAddress = 'admin@company.example'");
      if (subscriber != null) {
        if (LOG.isInfoEnabled()) LOG.info(subscriber.toStringFormatted());

        // Simulation einer längeren Verabeitung oder von Wartezeit
        try {
          // Waits 0 to 199 ms between reading and writing, so another writer of the admin row can
          // interleave.
          Thread.sleep((int)(Math.random()*200));
        } catch (Exception e) {}
        
        em.getTransaction().begin();
        if (PERSISTENCE_NAME.equals("BFH4"))
          em.lock(subscriber, LockModeType.WRITE); 
        subscriber.setAddress ("Beispielstrasse 10");
        subscriber.setZip ("3003");
        subscriber.setCity ("Bern");
        em.merge(subscriber);
        // Flushing before commit makes a version conflict in the changed row surface as
        // OptimisticLockException while the transaction is still active. The version increment of
        // the BFH4 lock runs only at commit, so a conflict there comes as RollbackException.
        em.flush();
        em.getTransaction().commit();
        if (LOG.isInfoEnabled()) LOG.info("Der Datensatz wurde erfolgreich mutiert ...\n" + subscriber.toStringFormatted());
      } else
        LOG.warn("Es wurde kein Benutzer mit der Email-Adresse <admin@company.example> gefunden!");
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "4"));
    }
    catch (NoResultException nrex) {
      LOG.warn("Es wurde kein Eintrag gefunden mit dieser Abfrage!");
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "4"));
    }
    catch (OptimisticLockException | RollbackException olex) {
      em.getTransaction().rollback();
      if (LOG.isInfoEnabled()) LOG.info("Der Datensatz wird zurzeit bearbeitet! Versuchen Sie es spaeter noch einmal ...");
      // Retries by recursion with repeat=true, which suppresses a second START banner. The
      // rollback above ends the failed transaction before the next attempt opens its own factory
      // and manager.
      usecase_4(true); // next run
    }
    catch (NonUniqueResultException nuex) {
      LOG.error("Es wurden mehr Resultate gefunden als erwartet!");
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "4"));
    }
    finally {
      em.close();
      emf.close();
    }
  }
  
  /**
   * Der Anwendungsfall ermittelt alle Selektionskriterien, die dazu
   * verwendet werden, um täglich betrieben zu werden...
   */
  private void usecase_5() {
    EntityManagerFactory emf = Persistence.createEntityManagerFactory(PERSISTENCE_NAME);
    EntityManager em = emf.createEntityManager();
    try {
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_START, "5"));
      List<Search> list = new SearchBean(em).findList("SELECT s FROM Search s WHERE s.frequency='DAILY'");
      if (list != null && list.size() > 0) {
        StringBuilder buf = new StringBuilder();
        buf.append("Es wurden <")
           .append(list.size())
           .append("> Suchabfragen gefunden, die <DAILY> durchgefuehrt werden.")
           .append("\n\n");
        for (Iterator<Search> iter = list.iterator(); iter.hasNext();) {
          Search search = iter.next();
          buf.append(search.toStringFormatted());
          if (iter.hasNext()) buf.append("\n\n");
        }
        if (LOG.isInfoEnabled()) LOG.info(buf.toString());
      } else
        LOG.warn("Es wurde keine taeglichen Suchabfragen gefunden!");
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "5"));
    }
    finally {
      em.close();
      emf.close();
    }
  }
    
  /**
   * Das Beispiel erstellt ein neues Selektionskriterium (Search) und verbindet
   * das Kriterium mit dem Benutzer manager...
   */
  private void usecase_6() {
    EntityManagerFactory emf = Persistence.createEntityManagerFactory(PERSISTENCE_NAME);
    EntityManager em = emf.createEntityManager();
    try {
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_START, "6"));
      Search search = new Search();
      search.setSubscriber (new SubscriberBean(em).findSingle("SELECT s FROM Subscriber s WHERE s.emailAddress = 'manager@company.example'"));
      search.setName ("Java");
      search.setCriteria ("Wortlaut der Marke=Java ist auch eine Insel");
      search.setState (Search.State.INACTIV);
      search.setFrequency (Search.Frequency.WEEKLY);
      search.setOutputFormat(Search.OutputFormat.PDF);
      search.setStartDat (null);
      // Only the save runs in a transaction. A failure there ends in the Throwable catch, which
      // rolls it back.
      em.getTransaction().begin();
      search = new SearchBean(em).save(search);
      em.getTransaction().commit();
      if (LOG.isInfoEnabled()) LOG.info(search.toStringFormatted());
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "6"));
    }
    catch (NoResultException nrex) {
      LOG.warn("Es wurde kein Eintrag gefunden mit dieser Abfrage!");
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "6"));
    }
    catch (NonUniqueResultException nuex) {
      LOG.error("Es wurden mehr Resultate gefunden als erwartet!");
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "6"));
    }
    catch (Throwable e) {
      em.getTransaction().rollback();
      LOG.warn("Throwable (rollback) is: <"+e.getMessage()+">", e);
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "6"));
    }
    finally {
      em.close();
      emf.close();
    }
  }

  /**
   * Liefert alle wöchentlichen Selektionskriterien, nach Subscriber-Id sortiert
   */
  private void usecase_7() {
    EntityManagerFactory emf = Persistence.createEntityManagerFactory(PERSISTENCE_NAME);
    EntityManager em = emf.createEntityManager();
    try {
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_START, "7"));
      // IN(s.subscriber) is an inner join, so searches without a subscriber are not listed. The
      // order follows the subscriber id.
      List<Search> list = new SearchBean(em).findList("SELECT s FROM Search s, IN(s.subscriber) sub WHERE s.frequency='WEEKLY' ORDER BY sub.subscriberId");
      if (list != null && list.size() > 0) {
        StringBuilder buf = new StringBuilder();
        buf.append("Es wurden <")
           .append(list.size())
           .append("> Suchabfragen gefunden, die <WEEKLY> durchgefuehrt werden.")
           .append("\n\n");
        for (Iterator<Search> iter = list.iterator(); iter.hasNext();) {
          Search search = iter.next();
          buf.append(search.toStringFormatted());
          if (iter.hasNext()) buf.append("\n\n");
        }
        if (LOG.isInfoEnabled()) LOG.info(buf.toString());
      } else
        LOG.warn("Es wurde keine woechentlichen Suchabfragen gefunden!");
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "7"));
    }
    finally {
      em.close();
      emf.close();
    }
  }
    
  /**
   * Entfernt den Benutzer user aus der Benutzerverwaltung
   */
  private void usecase_8() {
    EntityManagerFactory emf = Persistence.createEntityManagerFactory(PERSISTENCE_NAME);
    EntityManager em = emf.createEntityManager();
    try {
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_START, "8"));
      SubscriberBean subscriberBean = new SubscriberBean(em);
      
      // The lookup and the delete share one transaction. It is committed whether remove() returned
      // true or false. Any other failure ends in the Throwable catch, which rolls back.
      em.getTransaction().begin();
      Subscriber subscriber = subscriberBean.findSingle("SELECT s FROM Subscriber s WHERE s.emailAddress = 'user@company.example'");
      if (subscriberBean.remove(subscriber.getSubscriberId())) {
        if (LOG.isInfoEnabled()) LOG.info("Die Daten des Benutzers <" + subscriber.getSubscriberId() + "> wurden geloescht!");
      } else
        if (LOG.isInfoEnabled()) LOG.info("Die Daten des Benutzers <" + subscriber.getSubscriberId() + "> konnten nicht geloescht werden!");
      em.getTransaction().commit();
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "8"));
    }
    catch (NoResultException nrex) {
      LOG.warn("Es wurde kein Eintrag gefunden mit dieser Abfrage!");
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "8"));
    }
    catch (Throwable e) {
      em.getTransaction().rollback();
      LOG.warn("Throwable (rollback) is: <"+e.getMessage()+">", e);
    }
    finally {
      em.close();
      emf.close();
    }
  }

  /**
   * Lädt den Benutzer admin aus der Datenbank und wartet eine zufällige
   * Zeit, bevor die Adresse mutiert wird. Parallel dazu kann 'usecase_9_2'
   * denselben Datensatz ändern. Bei BFH4 wird der Datensatz gesperrt und bei
   * einer OptimisticLockException ein weiterer Durchgang gestartet.
   * 
   * @param repeat falls die Datenbank mit Lock arbeitet, um bei
   *        Blockierung den nächsten Durchgang zu verarbeiten.
   */
  private void usecase_9_1(boolean repeat) {
    EntityManagerFactory emf = Persistence.createEntityManagerFactory(PERSISTENCE_NAME);
    EntityManager em = emf.createEntityManager();
    try {
      if (!repeat) if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_START, "9.1"));
      
      Query query = em.createQuery("SELECT s.subscriberId FROM Subscriber s WHERE s.emailAddress = 'admin@company.example'");
      // getSingleResult() throws NoResultException when no subscriber has this address and
      // NonUniqueResultException when several do. Both are caught below.
      Subscriber subscriber = em.getReference(Subscriber.class, query.getSingleResult());
      
      if (subscriber != null) {
        if (LOG.isInfoEnabled()) LOG.info(subscriber.toStringFormatted());
  
        // Simulation einer längeren Verabeitung oder von Wartezeit
        try {
          // Waits 0 to 199 ms, the int part of Math.random()*200. This widens the gap between read
          // and write so that a parallel usecase_9_2, which does not sleep, can change the same
          // row in between.
          Thread.sleep((int)(Math.random()*200));
        } catch (Exception e) {}
        
        em.getTransaction().begin();
        if (PERSISTENCE_NAME.equals("BFH4"))
          em.lock(subscriber, LockModeType.WRITE);
        subscriber.setAddress ("Musterweg 1");
        subscriber.setZip ("9999");
        subscriber.setCity ("Musterdorf");
        em.merge(subscriber);
        // Flushing inside the try makes a version conflict surface here as OptimisticLockException
        // while the transaction is still active. At commit, where the BFH4 lock increments the
        // version, the JPA provider instead reports it wrapped in a RollbackException.
        em.flush();
        em.getTransaction().commit();
        if (LOG.isInfoEnabled()) LOG.info("Der Datensatz wurde erfolgreich mutiert ...\n" + subscriber.toStringFormatted());
      } 
      else
        LOG.warn("Es wurde kein Benutzer mit der Email-Adresse <admin@company.example> gefunden!");
  
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "9.1"));
    }
    catch (NoResultException nrex) {
      LOG.warn("Es wurde kein Eintrag gefunden mit dieser Abfrage!");
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "9.1"));
    }
    catch (OptimisticLockException | RollbackException olex) {
      // Under units other than "BFH4" the transaction is rolled back and the lost change is
      // reported, with no retry. Under "BFH4" the transaction is rolled back and the method calls
      // itself with repeat=true, opening a new factory and manager for each attempt.
      if (PERSISTENCE_NAME.equals("BFH4")) {
        em.getTransaction().rollback();
        LOG.warn("Der Datensatz wird zurzeit bearbeitet! Versuchen Sie es spaeter noch einmal ...\n");
        usecase_9_1(true); // next run
      } else {
        em.getTransaction().rollback();
        LOG.warn("Der Datensatz wurde inzwischen mutiert! Die Aenderungen wurden verworfen ...");
        if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "9.1"));
      }
    }
    catch (NonUniqueResultException nuex) {
      LOG.error("Es wurden mehr Resultate gefunden als erwartet!");
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "9.1"));
    }
    finally {
      em.close();
      emf.close();
    }
  }
  
  /**
   * Lädt den Benutzer admin aus der Datenbank und überschreibt ohne
   * Wartezeit Vorname, Name und Adresse mit eigenen Daten.
   * 
   * @param repeat falls die Datenbank mit Lock arbeitet, um bei
   *        Blockierung den nächsten Durchgang zu verarbeiten.
   */
  private void usecase_9_2(boolean repeat) {
    EntityManagerFactory emf = Persistence.createEntityManagerFactory(PERSISTENCE_NAME);
    EntityManager em = emf.createEntityManager();
    try {
      if (!repeat) if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_START, "9.2"));
      
      Query query = em.createQuery("SELECT s.subscriberId FROM Subscriber s WHERE s.emailAddress = 'admin@company.example'");
      // Same lookup as in usecase_9_1. No address match or several matches end up in the catch
      // blocks below.
      Subscriber subscriber = em.getReference(Subscriber.class, query.getSingleResult());
   
      if (subscriber != null) {
        if (LOG.isInfoEnabled()) LOG.info(subscriber.toStringFormatted());
  
        em.getTransaction().begin();
        if (PERSISTENCE_NAME.equals("BFH4"))
          em.lock(subscriber, LockModeType.WRITE);
        subscriber.setFirstName ("Boeser");
        subscriber.setLastName ("Haecker");
        subscriber.setAddress ("Hackeralle 33");
        subscriber.setZip ("8000");
        subscriber.setCity ("Chur");
        em.merge(subscriber);
        // Flushing before commit makes a version conflict surface as OptimisticLockException while
        // the transaction is still active, so the catch can roll it back. A conflict found at
        // commit, by the BFH4 lock's version increment, comes as RollbackException.
        em.flush();
        em.getTransaction().commit();
        if (LOG.isInfoEnabled()) LOG.info("Der Datensatz wurde erfolgreich mutiert ...\n" + subscriber.toStringFormatted());
      } 
      else
        LOG.warn("Es wurde kein Benutzer mit der Email-Adresse <admin@company.example> gefunden!");
  
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "9.2"));
    }
    catch (NoResultException nrex) {
      LOG.warn("Es wurde kein Eintrag gefunden mit dieser Abfrage!");
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "9.2"));
    }
    catch (OptimisticLockException | RollbackException olex) {
      if (PERSISTENCE_NAME.equals("BFH4")) {
        em.getTransaction().rollback();
        LOG.warn("Der Datensatz wird zurzeit bearbeitet! Versuchen Sie es spaeter noch einmal ...\n");
        usecase_9_2(true); // next run
      } else {
        em.getTransaction().rollback();
        LOG.warn("Der Datensatz wurde inzwischen mutiert! Die Aenderungen wurden verworfen ...");
        if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "9.2"));
      }
    }
    catch (NonUniqueResultException nuex) {
      LOG.error("Es wurden mehr Resultate gefunden als erwartet!");
      if (LOG.isInfoEnabled()) LOG.info(getUseCaseLog(LOG_END, "9.2"));
    }
    finally {
      em.close();
      emf.close();
    }
  }

  /**
   * Bereinigt die Datenbank wieder vom Testdaten
   */
  private void clearDatabase() {
    
    EntityManagerFactory emf = Persistence.createEntityManagerFactory(PERSISTENCE_NAME);
    EntityManager em = emf.createEntityManager();
    try {
      Query query = em.createQuery("SELECT s.subscriberId FROM Subscriber s");
      // Ids are read first and each subscriber is then loaded with find(). A subscriber that is no
      // longer found is skipped. All removals share one transaction that is committed at the end.
      List<Integer> results = query.getResultList();
      em.getTransaction().begin();
      for (int p : results) {
        Subscriber subscriber = em.find(Subscriber.class, p);
        if (subscriber != null) {
          em.remove(subscriber);
          // Each delete is sent at once, in the order of the id list, instead of all at commit.
          em.flush();
        }
      }
      em.getTransaction().commit();
    }
    catch (NoResultException nrex) {
      LOG.warn("Es wurde kein Eintrag gefunden mit dieser Abfrage!");
    }
    finally {
      em.close();
      emf.close();
    }
  }

  /**
   * Lädt die Log4J-Konfiguration aus log4j.properties und überwacht die Datei.
   */
  private static void initLogging() {
    // Loads the configuration once from the classpath, then watches a file of the same name,
    // relative to the working directory, for later changes.
    // The watcher thread is started only on the first call.
    PropertyConfigurator.configure(Loader.getResource("log4j.properties"));
    if (!loggingWatched) PropertyConfigurator.configureAndWatch("log4j.properties");
    loggingWatched = true;
  }  

  /**
   * Wird nur um Testen verwendet, um je nach Operation die Daten im Log zu
   * definieren.
   * 
   * @param value
   * @param number
   * @return String
   */
  private String getUseCaseLog(String value, String number) {
    StringBuilder buf = new StringBuilder();
    buf.append("#=========================================================================\n")
       .append("# ")
       .append(value)
       .append(" DES ANWENDUNGSFALL [ ")
       .append(number)
       .append(" ]")
       .append("\n#=========================================================================");
     return buf.toString();
  }
  
  /**
   * Informiert über die Durchführung der Tests
   * 
   * @param startDate
   * @return String
   */
  private static String getInformation(Date startDate) {
    StringBuilder buf =  new StringBuilder();
    buf.append("#=== START DES TEST-PROZESSES =============================================")
       .append("\n")
       .append("# CAS Enterprise Application Development mit Java EE (EADJ) - 2007")
       .append("\n")
       .append("# Modul: Data-Tier (JPA)")
       .append("\n")
       .append("# Uebung: Benutzerverwaltung (Pruefungsaufgabe)")
       .append("\n") 
       .append("# Copyright (c) 2007 Example AG, 9999 Musterdorf. All rights reseved.")
       .append("\n")
       .append("# Max Muster ( max at company dot example, Swiss )")
       .append("\n")
       .append("# 1.0 - 18.06.2007")
       .append("\n#==========================================================================\n")
       .append("# Isolations-Level ist: <")
       .append(PERSISTENCE_NAME.substring(3,4))
       .append(">\n# Gestartet um: ")
       .append(DateHelper.toString(startDate))
       .append("\n#==========================================================================");
    return buf.toString();
  }
  
  /**
   * Dient dem Starten des Test-Prozess, wo die Datenbank jeweils in das
   * ensprechende Isolationslevel geladen wird auf.
   * 
   * @param args
   */
  public static void main(String[] args) { 
    Date startDate = new Date(System.currentTimeMillis());

    try {
      // Logging must be configured before the first use of LOG, including the usage errors below.
      initLogging();
      
      if (args.length != 3) {
        System.out.println("usage: Tester <help>");
        LOG.error("usage: Tester <help>");
        // System.exit inside the try skips the finally, so no end banner is logged after a usage
        // error.
        System.exit (1);
      }
      
      String isolation = args[0];
      // Only "0", "2" and "4" are accepted, and the unit name is "BFH" plus that digit, so "2"
      // gives "BFH2". PERSISTENCE_NAME must be set here, before getInformation and any use case
      // read it.
      if (isolation != null &&
          (isolation.equalsIgnoreCase("0") || isolation.equalsIgnoreCase("2") || isolation.equalsIgnoreCase("4")))
        PERSISTENCE_NAME = "BFH"+isolation;
      else {
        System.out.println("usage: Tester <help> for isolation level");
        LOG.error("usage: Tester <help> for isolation level");
        System.exit (1);
      }

      if (LOG.isInfoEnabled()) LOG.info(getInformation(startDate));
      if (LOG.isInfoEnabled()) LOG.info("--- START LADEN DER DATENBANK --------------------------------------------");
      
      // Lade Datenbank und inkl. Isolations-Level
      DataLoader dataLoader = new DataLoader();
      // The database is loaded for the chosen unit before any use case runs, and the use cases
      // rely on the addresses it provides.
      dataLoader.load(PERSISTENCE_NAME);
     
      if (LOG.isInfoEnabled()) LOG.info("--- ENDE DES LADEN DER DATENBANK -----------------------------------------");

      JpaRunner run =  new JpaRunner();
      boolean isTerminated = false;
      
      int loops = Integer.parseInt(args[1]);
      // 0 and -1 both become one loop. Other negative counts leave the tester loops empty. A
      // non-numeric count throws NumberFormatException, which the catch below logs.
      if (loops == 0 || loops == -1) loops = 1;
      
      if (args[2].equalsIgnoreCase("p"))  // Paralle Durchführung
        isTerminated = run.runParallelTester(loops);
      else if (args[2].equalsIgnoreCase("s"))  // Sequenziell Durchführung
        isTerminated = run.runSequentialTester(loops);
      else {
        System.out.println("usage: Tester <help> for process types");
        LOG.error("usage: Tester <help> for process types");
        System.exit (1);
      }
      
      // Test data is removed only after a tester has returned. An exception thrown by a tester
      // skips clearDatabase and leaves the data in place.
      if (isTerminated) {
        run.clearDatabase();
        if (LOG.isInfoEnabled()) LOG.info("Testdaten wurden aus der Datenbank geloescht ...");
      }
    }
    catch (Exception ex) {
      LOG.error("Exception: "+ex.getMessage(), ex);
    }
    finally {
      Date endDate = new Date(System.currentTimeMillis());
      if (LOG.isInfoEnabled()) {
        StringBuilder buf = new StringBuilder();
        buf.append("=== ENDE DES TEST-PROZESSES ==============================================")
           .append("\n")
           .append("Total Zeit: ")
           .append((endDate.getTime() - startDate.getTime()) / 1000)
           .append(" Sekunden\nBeendet um: ")
           .append(DateHelper.toString(endDate))
           .append("\n==========================================================================");
        LOG.info(buf.toString());
      }
    }
  }

}
