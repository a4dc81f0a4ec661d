package ch.bouquet.jpa.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import org.apache.log4j.Logger;

/**
 * A registered subscriber with its login and its saved searches. Removing a subscriber removes
 * its login (and through it the roles) and its searches. The class is not final, so the provider
 * can hand out proxies of it (getReference).
 */
@Entity
@Table(name="SUBSCRIBER")
public class Subscriber implements Serializable {

    private static Logger LOG = Logger.getLogger(Subscriber.class);
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    @Column(name = "SUBSCRIBER_ID")
    private int subscriberId;

    /**
     * Saving the subscriber saves the login, and removing it removes the login.
     */
    @OneToOne(cascade=CascadeType.ALL)
    @JoinColumn(name = "AUTH_USER_ID")
    private AuthUser authUser;

    @Column(name = "FIRST_NAME")
    private String firstName;

    @Column(name = "LAST_NAME")
    private String lastName;

    @Column(name = "EMAIL_ADDRESS")
    private String emailAddress;

    @Column(name = "ADDRESS")
    private String address;

    @Column(name = "ZIP")
    private String zip;

    @Column(name = "CITY")
    private String city;

    @Column(name = "COUNTRY")
    private String country;

    /**
     * Counted up by each change; a lock with LockModeType.WRITE and concurrent changes of the
     * same row end in an OptimisticLockException.
     */
    @Version
    @Column(name = "VERSION")
    private int version;

    /**
     * The searches reference the subscriber, so they are removed together with it.
     */
    @OneToMany(mappedBy = "subscriber", cascade=CascadeType.REMOVE)
    private List<Search> searchList = new ArrayList<Search>();


// ===== Utility Methods =====================================================


    /**
     * toString methode: creates a String representation of the object
     * @return the String representation
     */
    public String toString() {

        StringBuilder buf = new StringBuilder();
        buf.append(" --- toString() of ch.bouquet.jpa.domain.Subscriber ----------------------\n");
        buf.append("  subscriberId           <");buf.append(getSubscriberId());buf.append(">\n");
        buf.append("  first name             <");buf.append(getFirstName());buf.append(">\n");
        buf.append("  last name              <");buf.append(getLastName());buf.append(">\n");
        buf.append("  email address          <");buf.append(getEmailAddress());buf.append(">\n");
        buf.append("  address                <");buf.append(getAddress());buf.append(">\n");
        buf.append("  zip                    <");buf.append(getZip());buf.append(">\n");
        buf.append("  city                   <");buf.append(getCity());buf.append(">\n");
        buf.append("  country                <");buf.append(getCountry());buf.append(">\n");
        buf.append("  version                <");buf.append(getVersion());buf.append(">\n");
        buf.append(getAuthUser());
        return buf.toString();
    }

    /**
     * The registration data in German, for display.
     */
    public String toStringFormatted() {
        StringBuilder buf = new StringBuilder();
        buf.append("Der Benutzer <");buf.append(getSubscriberId());buf.append(">");
        buf.append(" ist registriert als <");buf.append(getFirstName());buf.append(" ");buf.append(getLastName());
        buf.append(", ");buf.append(getAddress());buf.append(", ");buf.append(getZip());buf.append(" ");buf.append(getCity());
        buf.append(", ");buf.append(getCountry());buf.append(">.\n");
        buf.append("Die Email-Adresse ist <");buf.append(getEmailAddress());buf.append(">.");
        return buf.toString();
    }


// ===== Getter Methods ======================================================

    public int getSubscriberId() {
        return this.subscriberId;
    }

    public AuthUser getAuthUser() {
        return this.authUser;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }

    public String getAddress() {
        return this.address;
    }

    public String getZip() {
        return this.zip;
    }

    public String getCity() {
        return this.city;
    }

    public String getCountry() {
        return this.country;
    }

    public int getVersion() {
        return this.version;
    }


// ===== Setter Methods ======================================================

    public void setAuthUser(AuthUser authUser) {
        this.authUser = authUser;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

}
