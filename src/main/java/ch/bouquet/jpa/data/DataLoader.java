/*
 * Builds a fixed set of roles, subscribers with login accounts, and saved searches, and writes the
 * subscribers and searches through a JPA persistence unit named by the caller. load runs
 * everything in a fixed order. Roles go into authRoleList first, because each subscriber factory
 * picks its role by list index. Subscribers are then saved one per transaction, and the instances
 * returned by save are collected in subscriberList. Only after that are searches built, because
 * each search factory picks its owner from subscriberList by index. Roles are never saved
 * directly; they reach the database only through the account that holds them.
 */
package ch.bouquet.jpa.data;

import ch.bouquet.jpa.domain.AuthRole;
import ch.bouquet.jpa.domain.AuthUser;
import ch.bouquet.jpa.domain.Search;
import ch.bouquet.jpa.domain.Subscriber;
import ch.bouquet.jpa.persistence.SearchBean;
import ch.bouquet.jpa.persistence.SubscriberBean;
import ch.bouquet.jpa.util.DateHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;

public class DataLoader {
    private static final long serialVersionUID = 1L;

    /**
     * Instance logger; load writes each saved entity's toString text to it at debug level.
     */
    private final Logger LOG = Logger.getLogger(DataLoader.class);
    
    /**
     * These lists are filled by load and read by index in the factory methods. They are never
     * cleared, so a second load on the same instance appends to them while the index lookups keep
     * returning the first run's entries.
     */
    List<AuthRole> authRoleList = new ArrayList<AuthRole>();
    List<Subscriber> subscriberList = new ArrayList<Subscriber>();
    List<Search> searchList = new ArrayList<Search>();
    
    
    /**
     * Logging is configured on construction, before load can log anything.
     */
    public DataLoader() {
        initLogging();
    }
        
    /**
     * init logging
     */    
    private void initLogging() {
        // Loads the log4j configuration from a classpath resource of that name.
        PropertyConfigurator.configure(Loader.getResource ("log4j.properties"));
        // Also reads a file of the same name relative to the working directory, and starts a log4j
        // watchdog thread that re-applies the file whenever it changes.
        PropertyConfigurator.configureAndWatch ("log4j.properties");
    }
    
    
    /**
     * Persists the test data into the given persistence unit.
     * @param ctx name of the persistence unit
     * @throws Exception
     */
    public void load (String ctx) throws Exception {
                
        // Each call gets a new factory and manager; the finally block closes both whether saving
        // succeeds or throws.
        EntityManagerFactory emf = Persistence.createEntityManagerFactory(ctx);
        EntityManager em = emf.createEntityManager();
        
        Subscriber subscriber = null;
        Search search = null;
        
        try {
            
            // createAuthRoles builds admin, manager, user and guest in that order, so authRoleList
            // indexes 0 to 3 map to those roles for the subscriber factories.
            for (Iterator iter = createAuthRoles().iterator(); iter.hasNext();) {
                authRoleList.add((AuthRole)iter.next());
            }
            
            // All four subscribers, with their accounts and roles, are built before the first
            // save, which is why authRoleList must already be filled at this point.
            for (Iterator iter = createSubscripers().iterator(); iter.hasNext();) {
                // Each entity gets its own transaction, so subscribers committed before a failing
                // save stay in the database.
                em.getTransaction().begin();
                subscriber = new SubscriberBean(em).save((Subscriber)iter.next());
                em.getTransaction().commit();
                // The guard skips building the multi-line toString text when debug output is off.
                if (LOG.isDebugEnabled()) {
                    LOG.debug(subscriber.toString());
                }
                // The instance returned by save is kept instead of the one passed in, so the later
                // searches reference what the bean handed back.
                subscriberList.add(subscriber);
            }
            
            // Runs only after every subscriber has been saved; createSearchs reads subscriberList
            // indexes 0 to 2 and would throw IndexOutOfBoundsException if called earlier.
            for (Iterator iter = createSearchs().iterator(); iter.hasNext();) {
                em.getTransaction().begin();
                search = new SearchBean(em).save((Search)iter.next());
                em.getTransaction().commit();
                if (LOG.isDebugEnabled()) {
                    LOG.debug(search.toString());
                }
                searchList.add(search);   
            }

        }
        finally {            
            // The manager is closed before the factory that created it.
            em.close();
            emf.close();
        }
    }
    
    
    /*
     * create test data for tables Subscriber and Auth User with corresponding Auth Role
     */
    private List<Subscriber> createSubscripers() {
        // The order of this list becomes the order of subscriberList: admin at 0, manager at 1,
        // user at 2 and guest at 3, which the search factories rely on.
        List<Subscriber> list = new ArrayList<Subscriber>();
        
        list.add(createSubscriberAdmin());
        list.add(createSubscriberManager());
        list.add(createSubscriberUser());
        list.add(createSubscriberGuest());
        
        return list;
    }
    
    private Subscriber createSubscriberAdmin () {
        Subscriber sub = new Subscriber();
        // Index 0 of authRoleList is the admin role; the indexes in these factories depend on the
        // order used in createAuthRoles.
        sub.setAuthUser(createAuthUser("admin@shop.example", "admin", "SHA-1", 1, authRoleList.get(0)));
        sub.setFirstName("Anna");
        sub.setLastName("Beispiel");
        sub.setEmailAddress("admin@company.example");
        sub.setAddress("Beispielweg 1");
        sub.setZip("3000");
        sub.setCity("Bern");
        sub.setCountry("CH");
        return sub;
    }
    
    private Subscriber createSubscriberManager () {
        Subscriber sub = new Subscriber();
        sub.setAuthUser(createAuthUser("manager@shop.example", "manager", "SHA-1", 1, authRoleList.get(1)));
        sub.setFirstName("Peter");
        sub.setLastName("Probe");
        sub.setEmailAddress("manager@company.example");
        sub.setAddress("Probegasse 2");
        sub.setZip("3006");
        sub.setCity("Bern");
        sub.setCountry("CH");
        return sub;
    }
    
    private Subscriber createSubscriberUser () {
        Subscriber sub = new Subscriber();
        sub.setAuthUser(createAuthUser("user@shop.example", "user", "SHA-1", 1, authRoleList.get(2)));
        sub.setFirstName("Hans");
        sub.setLastName("Muster");
        sub.setEmailAddress("user@company.example");
        sub.setAddress("Musterweg 23");
        sub.setZip("7000");
        sub.setCity("Chur");
        sub.setCountry("CH");
        return sub;
    }
    
    private Subscriber createSubscriberGuest () {
        Subscriber sub = new Subscriber();
        // The guest account is created with state 0; the other three accounts get state 1.
        sub.setAuthUser(createAuthUser("guest@shop.example", "guest", "SHA-1", 0, authRoleList.get(3)));
        sub.setFirstName("John");
        sub.setLastName("Sample");
        sub.setEmailAddress("guest@company.example");
        sub.setAddress("1 Sample Road");
        sub.setZip("AB1 2CD");
        sub.setCity("Sampleton");
        sub.setCountry("UK");
        return sub;
    }
    
    private List<AuthRole> createAuthRoles() {
        List<AuthRole> list = new ArrayList<AuthRole>();

        list.add(createAuthRole("admin"));
        list.add(createAuthRole("manager"));
        list.add(createAuthRole("user"));
        list.add(createAuthRole("guest"));
        
        return list;
    }
    
    private  AuthRole createAuthRole (String name) {
        return new AuthRole(name);
    }
    
    private AuthUser createAuthUser(String uid, String pwd, String encryptionVersion, int state, AuthRole role) {
        // AuthRole is not Comparable, so a hash based set is used
        Set<AuthRole> list = new HashSet<AuthRole>();
        list.add(role);
        // The one-element set becomes the account's role set as it is, replacing the TreeSet the
        // AuthUser field starts with.
        return new AuthUser(uid, pwd, encryptionVersion, state, list);
    }
    
    
    
    /*
     * create test data for table Search
     */
    private List<Search> createSearchs() {
        // Five searches are built: two owned by the admin subscriber, two by the manager and one
        // by the user; the guest owns none.
        List<Search> list = new ArrayList<Search>();
        
        list.add(createSearchCola());
        list.add(createSearchPepsi());
        list.add(createSearchHeineke());
        list.add(createSearchCarlsberg());
        list.add(createSearchCaffeLatte());
        
        return list;
    }
    
    private Search createSearchCola () {
        Search search = new Search();
        search.setSubscriber(subscriberList.get(0)); // admin
        search.setName("Cola-PDF");
        search.setCriteria("Wortlaut der Marke=Cola");
        search.setState(Search.State.INACTIV);
        search.setFrequency(Search.Frequency.DAILY);
        search.setOutputFormat(Search.OutputFormat.PDF);
        // The inactive searches carry no start date, while each active search below gets one from
        // DateHelper.
        search.setStartDat(null);
        return search;
    }
    
    private Search createSearchPepsi () {
        Search search = new Search();
        search.setSubscriber(subscriberList.get(0)); // admin
        search.setName("Pepsi-XML");
        search.setCriteria("Wortlaut der Marke=Pepsi");
        search.setState(Search.State.INACTIV);
        search.setFrequency(Search.Frequency.WEEKLY);
        search.setOutputFormat(Search.OutputFormat.XML);
        search.setStartDat(null);
        return search;
    }
    
    private Search createSearchHeineke () {
        Search search = new Search();
        search.setSubscriber(subscriberList.get(1)); // manager
        search.setName("Hein eke");
        search.setCriteria("Wortlaut der Marke=Heineke");
        search.setState(Search.State.ACTIV);
        search.setFrequency(Search.Frequency.MONTHLY);
        search.setOutputFormat(Search.OutputFormat.XML);
        search.setStartDat(DateHelper.toTimestamp("18.06.2007"));
        return search;
    }
    
    private Search createSearchCarlsberg () {
        Search search = new Search();
        search.setSubscriber(subscriberList.get(1)); // manager
        search.setName("Carlsberg.xls");
        search.setCriteria("Wortlaut der Marke=Carlsberg");
        search.setState(Search.State.ACTIV);
        search.setFrequency(Search.Frequency.DAILY);
        search.setOutputFormat(Search.OutputFormat.EXCEL);
        search.setStartDat(DateHelper.toTimestamp("02.09.2007"));
        return search;
    }
    
    private Search createSearchCaffeLatte () {
        Search search = new Search();
        search.setSubscriber(subscriberList.get(2)); // user
        search.setName("emmi pdf");
        search.setCriteria("Wortlaut der Marke=Caffe Latte");
        search.setState(Search.State.ACTIV);
        search.setFrequency(Search.Frequency.WEEKLY);
        search.setOutputFormat(Search.OutputFormat.PDF);
        search.setStartDat(DateHelper.toTimestamp("26.11.2007"));
        return search;
    }
    
 
    /**
     * Command-line entry that loads into the persistence unit named in the call; any failure is
     * printed to standard error and main then returns normally.
     */
    public static void main(String[] args) {
        try {
            DataLoader dl = new DataLoader();
            dl.load("BFH0");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    
}
