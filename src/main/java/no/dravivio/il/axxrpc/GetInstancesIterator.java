package no.dravivio.il.axxrpc;

import java.util.List;

import no.dravivio.common.AbstractAxxIterator;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;

/**
 * Iterator over a provided list. If the NE has more data,
 * the iterator reports more elements until next version of
 * iterator is requested.
 */
public class GetInstancesIterator extends AbstractAxxIterator {
	private AxxIterator iter = null;
	private boolean neHasMore = false;

	public GetInstancesIterator(List list, boolean moreOnNe) {
		iter = new AxxIteratorWrapper(list);
		neHasMore = moreOnNe;
	}

	/**
	 * Reports the NE's flag, whatever is left in the local list.
	 */
	public boolean hasMore() {
		return neHasMore;
	}

	public boolean currentIterEmpty() {
		return !iter.hasNext();
	}

	public Object[] next_n(int n) {
		return iter.next_n(n);
	}

	/**
	 * While the NE has more, this stays true even after the local list is used up. The caller must
	 * then request a new iterator.
	 */
	public boolean hasNext() {
		if (!neHasMore) return iter.hasNext();
		return true;
	}

	public int size() {
		if (!neHasMore) {
			return iter.size();
		}
		return -1;  // more data on NE...  
	}

	public void close() {
		iter.close();
	}
}
