/*
 * JPA entity for a login account, mapped to AUTH_USER, holding a login, a password, an encryption
 * version label, a numeric state, the last login date and a set of roles. Roles are linked through
 * the join table AUTH_USER_ROLE, with AUTH_USER_ID on the account side and AUTH_ROLE_ID on the
 * role side. Every persistence operation on an account cascades to its roles. toString prints
 * every field except the password, followed by each role's own text.
 */
package ch.bouquet.jpa.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.log4j.Logger;

@Entity
@Table(name="AUTH_USER")
public class AuthUser implements Serializable {

    private static Logger LOG = Logger.getLogger(AuthUser.class);
    private static final long serialVersionUID = 1L;

    /**
     * Generated key; stays 0 until the account is persisted.
     */
    @Id
    @GeneratedValue
    @Column(name = "AUTH_USER_ID")
    private int authUserId;               

    @Column(name = "LOGIN")
    private String login;

    @Column(name = "PASSWORD")
    private String password;

    @Column(name = "ENCRYPTION_VERSION")
    private String encryptionVersion;

    @Column(name = "STATE")
    private int state;

    /**
     * TemporalType.DATE keeps only the calendar date, so any time of day set here is dropped when
     * stored.
     */
    @Column(name = "LAST_LOGIN_DAT")
    @Temporal(TemporalType.DATE) 
    private Date lastLoginDat;

    /**
     * The roles are fetched lazily, when the set is first accessed, and toString accesses it.
     * CascadeType.ALL means persisting, merging or removing an account does the same to its roles,
     * which is how roles built only in memory get stored.
     */
    @OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY)
    @JoinTable(name = "AUTH_USER_ROLE", 
    		   joinColumns = @JoinColumn(name = "AUTH_USER_ID"),
               inverseJoinColumns = @JoinColumn(name = "AUTH_ROLE_ID"))
    private Set<AuthRole> authRoleList = new TreeSet<AuthRole>();
    

// ===== Constructors ========================================================
    
    public AuthUser() {
    }
    
    /**
     * Leaves lastLoginDat null. The role set is stored by reference, so later changes to the
     * caller's set show up in the account.
     */
    public AuthUser(String uid, String pwd, String encryptionVersion, int state, Set<AuthRole> authRoleList) {
        setLogin(uid);
        setPassword(pwd);
        setEncryptionVersion(encryptionVersion);
        setState(state);
        setAuthRoleList(authRoleList);
    }
    
    /**
     * Same as the five-argument form, but also sets the last login date.
     */
    public AuthUser(String uid, String pwd, String encryptionVersion, int state, Date lastLoginDat, Set<AuthRole> authRoleList) {
        setLogin(uid);
        setPassword(pwd);
        setEncryptionVersion(encryptionVersion);
        setState(state);
        setLastLoginDat(lastLoginDat);
        setAuthRoleList(authRoleList);
    }

       
// ===== Utility Methods =====================================================
    
    
    /**
     * toString methode: creates a String representation of the object
     * @return the String representation
     */
    public String toString() {
        
        StringBuilder buf = new StringBuilder();
        buf.append(" --- toString() of ch.bouquet.jpa.domain.AuthUser ------------------------\n");
        buf.append("  authUserId             <");buf.append(getAuthUserId());buf.append(">\n");
        buf.append("  login                  <");buf.append(getLogin());buf.append(">\n");
        // The password is always masked, so toString output never contains it.
        buf.append("  password               <***>\n");
        buf.append("  encryption version     <");buf.append(getEncryptionVersion());buf.append(">\n");
        buf.append("  state                  <");buf.append(getState());buf.append(">\n");
        buf.append("  last login date        <");buf.append(getLastLoginDat());buf.append(">\n");
        // An empty set prints a single marker line instead of elements. The set itself must not be
        // null here, because size() is called on it.
        if (authRoleList.size() != 0) {
            // Elements are numbered from 1 in the set's iteration order, which for a hash-based
            // set need not match insertion order.
            int count = 1;
            for (Iterator iter = authRoleList.iterator(); iter.hasNext();) {
                AuthRole role = (AuthRole)iter.next();
                buf.append("\n  auth role element      <");buf.append(count);buf.append(">\n");
                buf.append(role.toString());
                count++;
            }
        }
        else {
            buf.append("\n  auth role list is      <null>");
        }

        return buf.toString();
    }       
    
    
// ===== Getter Methods ======================================================
    
    public int getAuthUserId() {
        return this.authUserId;
    }
    
    public String getLogin() {
        return this.login;
    }
    
    public String getPassword() {
        return this.password;
    }
    
    public String getEncryptionVersion() {
        return this.encryptionVersion;
    }
    
    public int getState() {
        return this.state;
    }
    
    public Date getLastLoginDat() {
        return this.lastLoginDat;
    }
    
    public Set<AuthRole> getAuthRoleList() {
        return this.authRoleList;
    } 
    
   
// ===== Setter Methods ======================================================
 
    public void setAuthUserId(int authUserId) {
        this.authUserId = authUserId;
    }
    
    public void setLogin(String login) {
        this.login = login;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    public void setEncryptionVersion(String encryptionVersion) {
        this.encryptionVersion = encryptionVersion;
    }
    
    public void setState(int state) {
        this.state = state;
    }
    
    public void setLastLoginDat(Date lastLoginDat) {
        this.lastLoginDat = lastLoginDat;
    }
    
    /**
     * Replaces the whole set reference rather than copying elements into the existing set.
     */
    public void setAuthRoleList(Set<AuthRole> authRoleList) {
        this.authRoleList = authRoleList;
    }
    
    
}
