/*
 * A single shared iterator over the empty list, so hasNext is false and next_n returns an empty
 * array.
 */
package no.dravivio.common;

import java.util.Collections;

/**
 * Iterator with no elements.
 */
public class EmptyIterator extends AxxIteratorWrapper {
	private static final EmptyIterator instance = new EmptyIterator();

	private EmptyIterator() {
		super(Collections.EMPTY_LIST);
	}

	public static EmptyIterator getInstance() {
		return instance;
	}
}
