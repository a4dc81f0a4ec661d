/*
 * JPA entity for a named role, stored in table auth_role with a database-generated numeric key;
 * accounts reference roles through AuthUser's role set.
 */
package ch.bouquet.jpa.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.log4j.Logger;

@Entity
@Table(name="auth_role")
public class AuthRole implements Serializable {
    
    private static Logger LOG = Logger.getLogger(AuthRole.class);
    private static final long serialVersionUID = 1L;
    
    /**
     * Stays 0 until the provider assigns a key on persist, so toString of an unsaved role shows 0.
     */
    @Id
    @GeneratedValue
    @Column(name = "AUTH_ROLE_ID")
    private long authRoleId;               
    
    @Column(name = "name")
    private String name;
    
    
// ===== Constructors ========================================================
    
    public AuthRole() {
    }
    
    /**
     * Sets only the name; the key is always left to generation.
     */
    public AuthRole(String name) {
        setName(name);
    }
    
   
// ===== Utility Methods =====================================================
    
    
    /**
     * toString methode: creates a String representation of the object
     * @return the String representation
     */
    public String toString() {
        
        // Produces a header line and two field lines with no trailing newline, so AuthUser can
        // append the text directly after its own element label.
        StringBuilder buf = new StringBuilder();
        buf.append(" --- toString() of ch.bouquet.jpa.domain.AuthRole ------------------------\n");
        buf.append("  authRoleId             <");buf.append(getAuthRoleId());buf.append(">\n");
        buf.append("  name                   <");buf.append(getName());buf.append(">");
        return buf.toString();
    }       

    
// ===== Getter Methods ======================================================
    
    public long getAuthRoleId() {
        return this.authRoleId;
    }
    
    public String getName() {
        return this.name;
    }
    
    
// ===== Setter Methods ======================================================

    public void setAuthRoleId(long authRoleId) {
        this.authRoleId = authRoleId;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    
}
