package no.dravivio.common;

import java.util.List;

/**
 * Iterator over a list. next_n returns an empty array once the list is used up.
 */
public class AxxIteratorWrapper extends AbstractAxxIterator {
	private List list = null;
	private int pos = 0;

	public AxxIteratorWrapper(List list) {
		this.list = list;
	}

	public boolean hasNext() {
		return pos < list.size();
	}

	public Object[] next_n(int n) {
		int end = Math.min(pos + n, list.size());
		Object[] rc = list.subList(pos, end).toArray();
		pos = end;
		return rc;
	}

	public int size() {
		return list.size();
	}

	public void close() {
	}
}
