package no.dravivio.il.xmlrpc;

import no.dravivio.common.expr.IWhere;

/**
 * Keeps the objects whose id starts with the index filter.
 */
public class MOIDFilterWhere implements IWhere {
	private String indexFilter = null;

	public MOIDFilterWhere(String indexFilter) {
		this.indexFilter = indexFilter;
	}

	public String getIndexFilter() {
		return indexFilter;
	}
}
