/*
 * Wraps a caller-supplied JPA EntityManager to query, delete and save AuthUser entities. The find
 * methods run a JPQL string and cast its result, while remove and save first look the user up by
 * id.
 */
package ch.bouquet.jpa.persistence;

import ch.bouquet.jpa.domain.AuthUser;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.log4j.Logger;

public class AuthUserBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private static Logger LOG = Logger.getLogger(AuthUserBean.class);
	
	/**
	 * Entity manager
	 */
	private EntityManager em = null;
	
	/**
	 * Constructor
	 * @param em
	 */
	public AuthUserBean(EntityManager em) {
		this.em = em;
	}
	
	/**
	 * Return the single result of the query
	 * @param sql
	 * @return
	 * @throws NoResultException
	 */
	public AuthUser findSingle(String sql) throws NoResultException {
		Query query = em.createQuery(sql);
		return (AuthUser) query.getSingleResult();
	}

	public long findSize(String sql)  {
		Query query = em.createQuery(sql);
		// The query must select a single Long value, such as a count, which is then unboxed; any
		// other result type fails the cast.
		return (Long) query.getSingleResult();
	}

	public List<AuthUser> findList(String sql)  {
		Query query = em.createQuery(sql);
		@SuppressWarnings("unchecked")
		List<AuthUser> results = query.getResultList();
		return results;
	}

	/**
	 * Delete authenticated user
	 * @param authUserId
	 * @throws NoResultException
	 */
	public boolean remove(int authUserId) throws NoResultException {
		AuthUser authUser = em.find(AuthUser.class, authUserId);
		if (authUser != null) {
			em.remove(authUser);
		}
		// Returns false when no user has that id, and nothing is removed.
		return authUser != null;
	}

	/**
	 * Save authenticated user
	 * @param authUser
	 * @throws NoResultException
	 */
	public AuthUser save(AuthUser authUser) throws NoResultException {

		if (LOG.isInfoEnabled()) {
			LOG.info(new StringBuilder("save - authenticated user <")
				.append(authUser.toString())
				.append(">")
				.toString());
		}
		
		AuthUser result = null;
		// For a new id, persist makes the caller's instance managed and it is returned; otherwise
		// merge copies its state and the managed copy is returned instead.
		if (em.find(AuthUser.class, authUser.getAuthUserId()) == null) {
			em.persist(authUser);
			result = authUser;
		} else {
			result = em.merge(authUser);
		}
		
		return result;
	}

}
