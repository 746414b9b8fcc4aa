package no.dravivio.mgt;

import java.util.Map;

import no.dravivio.common.expr.IWhere;

import org.apache.commons.collections.Predicate;

/**
 * Condition on a managed class's objects: an index filter, the object id to start after, a
 * maximum number of rows (-1 means no limit) and attribute values that a row must hold.
 */
public class ManagedResourceWhere implements IWhere {
	private String indexFilter = null;
	private String fromOid = null;
	private int maxRows = -1;
	private Map attributeValues = null;

	public ManagedResourceWhere(String indexFilter, String fromOid, int maxRows, Map attributeValues) {
		this.indexFilter = indexFilter;
		this.fromOid = fromOid;
		this.maxRows = maxRows;
		this.attributeValues = attributeValues;
	}

	public String getIndexFilter() {
		return indexFilter;
	}

	public String getFromOid() {
		return fromOid;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	/**
	 * True for a row (a Map of attribute id to value) that holds each of the attribute values;
	 * null when no attribute value is asked for.
	 */
	public Predicate createAVFLPredicate() {
		if (attributeValues == null || attributeValues.isEmpty())
			return null;
		return row -> ((Map) row).entrySet().containsAll(attributeValues.entrySet());
	}
}
