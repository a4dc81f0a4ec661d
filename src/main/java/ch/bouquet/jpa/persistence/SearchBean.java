package ch.bouquet.jpa.persistence;

import ch.bouquet.jpa.domain.Search;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Persistence access for searches
 */
public class SearchBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private static Logger LOG = Logger.getLogger(SearchBean.class);
	
	/**
	 * Entity manager
	 */
	private EntityManager em = null;
	
	/**
	 * Constructor
	 * @param em
	 */
	public SearchBean(EntityManager em) {
		this.em = em;
	}

	/**
	 * Return the single result of the query
	 * @param sql
	 * @return
	 * @throws NoResultException
	 */
	public Search findSingle(String sql) throws NoResultException {
		Query query = em.createQuery(sql);
		return (Search) query.getSingleResult();
	}

	public List<Search> findList(String sql)  {
		Query query = em.createQuery(sql);
		// Assumes the query selects Search entities; the cast is not checked.
		@SuppressWarnings("unchecked")
		List<Search> results = query.getResultList();
		return results;
	}

	/**
	 * Delete search
	 * @param searchId
	 * @throws NoResultException
	 */
	public boolean remove(int searchId) throws NoResultException {
		// Returns false, removing nothing, when no search has this id.
		Search search = em.find(Search.class, searchId);
		if (search != null) {
			em.remove(search);
		}
		return search != null;
	}

	/**
	 * Save search
	 * @param search
	 * @throws NoResultException
	 */
	public Search save(Search search) throws NoResultException {

		Search result = null;
		// An unknown id is persisted and the argument itself returned; a known id is merged and
		// the managed copy returned, which callers must use from then on.
		if (em.find(Search.class, search.getSearchId()) == null) {
			em.persist(search);
			result = search;
		} else {
			result = em.merge(search);
		}

		return result;
	}

}
