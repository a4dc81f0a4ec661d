package ch.bouquet.jpa.persistence;

import ch.bouquet.jpa.domain.Subscriber;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Persistence access for subscribers
 */
public class SubscriberBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private static Logger LOG = Logger.getLogger(SubscriberBean.class);
	
	/**
	 * Entity manager
	 */
	private EntityManager em = null;
	
	/**
	 * Constructor
	 * @param em
	 */
	public SubscriberBean(EntityManager em) {
		this.em = em;
	}

	/**
	 * Return the single result of the query
	 * @param sql
	 * @return
	 * @throws NoResultException
	 */
	public Subscriber findSingle(String sql) throws NoResultException {
		Query query = em.createQuery(sql);
		// Throws NoResultException when nothing matches and NonUniqueResultException when more
		// than one row does.
		return (Subscriber) query.getSingleResult();
	}

	public List<Subscriber> findList(String sql)  {
		Query query = em.createQuery(sql);
		@SuppressWarnings("unchecked")
		List<Subscriber> results = query.getResultList();
		return results;
	}

	/**
	 * Delete subscriber
	 * @param subscriberId
	 * @throws NoResultException
	 */
	public boolean remove(int subscriberId) throws NoResultException {
		// A false result means no subscriber had this id and nothing was removed.
		Subscriber subscriber = em.find(Subscriber.class, subscriberId);
		if (subscriber != null) {
			em.remove(subscriber);
		}
		return subscriber != null;
	}

	/**
	 * Save subscriber
	 * @param subscriber
	 * @throws NoResultException
	 */
	public Subscriber save(Subscriber subscriber) throws NoResultException {

		Subscriber result = null;
		// The lookup by id picks persist or merge: persist keeps the passed object managed, merge
		// returns a separate managed copy.
		if (em.find(Subscriber.class, subscriber.getSubscriberId()) == null) {
			em.persist(subscriber);
			result = subscriber;
		} else {
			result = em.merge(subscriber);
		}

		return result;
	}

}
