package no.dravivio.common;

/**
 * Base of the iterators.
 */
public abstract class AbstractAxxIterator implements AxxIterator {
}
