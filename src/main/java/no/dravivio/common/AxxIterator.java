package no.dravivio.common;

/**
 * Iterator handing out its elements in batches.
 */
public interface AxxIterator {
	public boolean hasNext();

	/**
	 * Returns the next at most n elements.
	 */
	public Object[] next_n(int n);

	public int size();

	public void close();
}
