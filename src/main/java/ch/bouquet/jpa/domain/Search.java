/*
 * JPA entity for a saved search owned by one subscriber, mapped to table SEARCH. It keeps a name,
 * a criteria string, a start date, and three enum settings for state, run frequency and output
 * format, each stored by constant name. Two text renderings are offered: a multi-line dump for
 * logs and a one-sentence German summary. Both read the subscriber's id, so the subscriber must be
 * set before either is called.
 */
package ch.bouquet.jpa.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.log4j.Logger;

@Entity
@Table(name="SEARCH")
public class Search implements Serializable {

    /**
     * The columns below use EnumType.STRING, so constants can be reordered or added freely, but
     * after a rename, stored rows holding the old name no longer map to any constant.
     */
    public enum OutputFormat {PDF, XML, EXCEL};
    public enum Frequency    {DAILY, WEEKLY, MONTHLY};
    public enum State        {ACTIV, INACTIV};

    private static Logger LOG = Logger.getLogger(Search.class);
    private static final long serialVersionUID = 1L;
    
    /**
     * Generated key; stays 0 until the search is persisted.
     */
    @Id
    @GeneratedValue
    @Column(name = "SEARCH_ID")
    private int searchId;
    
    /**
     * Many searches may point to one subscriber. Only merge is cascaded, so the subscriber should
     * already exist in the database, as DataLoader arranges by saving subscribers first. EAGER
     * loads the subscriber together with the search, so the toString methods can read it.
     */
    @ManyToOne(cascade=CascadeType.MERGE,fetch=FetchType.EAGER)
    @JoinColumn(name="SUBSCRIBER_ID")
    private Subscriber subscriber;
    
    @Column(name = "NAME")
    private String name;       
    
    @Column(name = "CRITERIA")
    private String criteria;   
    
    @Column(name = "STATE")
    @Enumerated(EnumType.STRING)
    private State state;       

    @Column(name = "FREQUENCY")
    @Enumerated(EnumType.STRING)
    private Frequency  frequency; 
    
    @Column(name = "OUTPUT_FORMAT")
    @Enumerated(EnumType.STRING)
    private OutputFormat outputFormat; 
    
    /**
     * Only the date part is stored. The value may be null, as it is for the inactive searches
     * DataLoader creates.
     */
    @Column(name = "START_DAT")
    @Temporal(TemporalType.DATE)
    private Date startDat;      
    
    
// ===== Constructors ========================================================
    
    public Search() {
    }
    
    /**
     * Passes every argument through its setter; the parameter startDate ends up in field startDat.
     */
    public Search(
            Subscriber subscriber,
            String name, 
            String criteria,
            State state,
            Frequency frequency, 
            OutputFormat outputFormat,
            Date startDate) {
        setSubscriber(subscriber);
        setName(name);
        setCriteria(criteria);
        setState(state);
        setFrequency(frequency);
        setOutputFormat(outputFormat);
        setStartDat(startDate);
    }

// ===== Utility Methods =====================================================
    
    
    /**
     * toString methode: creates a String representation of the object
     * @return the String representation
     */
    public String toString() {
        
        // Ends with a separator line. If getSubscriber() returns null, the subscriber id line
        // throws NullPointerException.
        StringBuilder buf = new StringBuilder();
        buf.append(" --- toString() of ch.bouquet.jpa.domain.Search --------------------------\n");
        buf.append("  search id     <");buf.append(getSearchId());buf.append(">\n");
        buf.append("  subscriber id <");buf.append(getSubscriber().getSubscriberId());buf.append(">\n");
        buf.append("  name          <");buf.append(getName());buf.append(">\n");
        buf.append("  criteria      <");buf.append(getCriteria());buf.append(">\n");
        buf.append("  state         <");buf.append(getState());buf.append(">\n");
        buf.append("  frequency     <");buf.append(getFrequency());buf.append(">\n");
        buf.append("  output format <");buf.append(getOutputFormat());buf.append(">\n");
        buf.append("  start date    <");buf.append(getStartDat());buf.append(">\n -------------------------------------------------------------------------");

        return buf.toString();
    }       

    /**
     * Example with subscriber id 5, frequency WEEKLY and state ACTIV: the second sentence reads
     * "Diese wird <WEEKLY> durchgefuehrt. Der aktuelle Status ist <ACTIV>." Enum names are printed
     * as they are, not translated.
     */
    public String toStringFormatted() {
        StringBuilder buf = new StringBuilder();
        buf.append("Der Benutzer <");buf.append(getSubscriber().getSubscriberId());buf.append(">");
        buf.append(" hat eine Suche gespeichert mit dem Namen <");buf.append(getName());buf.append(">.\n");
        buf.append("Diese wird <");buf.append(getFrequency());buf.append("> durchgefuehrt. Der aktuelle Status ist <");
        buf.append(getState());buf.append(">.");
        return buf.toString();        
    }
    
    
// ===== Getter Methods ======================================================
    
    public int getSearchId() {
        return this.searchId;
    }
    
    public Subscriber getSubscriber() {
        return this.subscriber;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getCriteria() {
        return this.criteria;
    } 
    
    public State getState() {
        return this.state;
    } 
    
    public Frequency getFrequency() {
        return this.frequency;
    }
    
    public OutputFormat getOutputFormat() {
        return this.outputFormat;
    } 
    
    public Date getStartDat() {
        return this.startDat;
    }

    
// ===== Setter Methods ======================================================

    public void setSearchId(int searchId) {
        this.searchId = searchId;
    }
    
    public void setSubscriber(Subscriber subscriber) {
        this.subscriber = subscriber;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }
    
    public void setState(State state) {
        this.state = state;
    }
    
    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }
    
    public void setOutputFormat(OutputFormat outputFormat) {
        this.outputFormat = outputFormat;
    }

    public void setStartDat(Date startDat) {
        this.startDat = startDat;
    }

}
