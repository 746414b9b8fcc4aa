package no.dravivio.common.expr;

/**
 * A condition on the objects that a query returns.
 */
public interface IWhere {
}
