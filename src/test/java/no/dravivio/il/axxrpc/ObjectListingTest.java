/*
 * Lists class 300 from the NeStandIn data file, which serves pages of 2, through
 * MultiGetIterator_1_2 and GetM2Iterator. Each listing is drained 3 rows at a time, so the batches
 * cut across page boundaries. The tests check the object ids in sorted order, the typed attribute
 * values, an index filter given as either MOIDFilterWhere or ManagedResourceWhere, attribute-value
 * filtering, and the fromOid and maxRows limits.
 */
package no.dravivio.il.axxrpc;

import static org.junit.Assert.assertEquals;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.il.xmlrpc.MOIDFilterWhere;
import no.dravivio.il.xmlrpc.XmlRpcOID;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.stubs.NeStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Lists class 300 of the stand-in's data file, in NE pages of 2 objects.
 */
public class ObjectListingTest {
	/**
	 * The ids are in NeStandIn's sort order, so subList ranges can name the expected results.
	 */
	private static final List<String> ALL = Arrays.asList("1.1", "1.2", "1.3", "2.1", "2.2", "2.3", "2.4");

	private NeStandIn ne = null;
	private AxxRpcAdapter adapter = null;

	@Before
	public void setUp() throws Exception {
		ne = new NeStandIn(0, Paths.get("stubs/ne.properties"), 2);
		adapter = new AxxRpcAdapter("127.0.0.1", ne.getPort(), "admin", "secret", "admin");
		adapter.connect();
	}

	@After
	public void tearDown() {
		ne.shutdown();
	}

	private List<Map> list(AxxIterator iter) {
		List<Map> rows = new ArrayList<Map>();
		// A 3-row batch may combine the end of one NE page with the start of the next.
		while (iter.hasNext())
			for (Object row : iter.next_n(3))
				rows.add((Map) row);
		return rows;
	}

	private List<String> ids(List<Map> rows) {
		List<String> ids = new ArrayList<String>();
		for (Map row : rows)
			ids.add(((XmlRpcOID) row.get("Id")).getObjectId());
		return ids;
	}

	private void assertListsAll(AxxIterator iter) {
		List<Map> rows = list(iter);
		assertEquals(ALL, ids(rows));
		assertEquals("up", rows.get(3).get("1"));
		// Row 3 is object 2.1; its attribute 2 is an Integer because NeStandIn turns all-digit
		// values into integers.
		assertEquals(10000, rows.get(3).get("2"));
	}

	@Test
	public void multiGetIteratorListsEveryInstance() {
		assertListsAll(new MultiGetIterator_1_2("300", null, null, null, null, adapter));
	}

	@Test
	public void getM2IteratorListsEveryRow() {
		assertListsAll(new GetM2Iterator("300", null, null, null, null, adapter));
	}

	@Test
	public void indexFilterKeepsOnlyMatchingObjects() {
		// The filter "2." keeps indexes 3 to 6 of ALL, which are 2.1 to 2.4.
		assertEquals(ALL.subList(3, 7), ids(list(new MultiGetIterator_1_2("300", null, null, new MOIDFilterWhere("2."), null, adapter))));
		ManagedResourceWhere where = new ManagedResourceWhere("1.", null, -1, null);
		assertEquals(ALL.subList(0, 3), ids(list(new MultiGetIterator_1_2("300", null, null, where, null, adapter))));
		assertEquals(ALL.subList(0, 3), ids(list(new GetM2Iterator("300", null, null, where, null, adapter))));
	}

	@Test
	public void attributeValuesDropRowsThatDontMatch() {
		// Only rows whose attribute 1 equals "down" pass the predicate that the where builds.
		ManagedResourceWhere where = new ManagedResourceWhere(null, null, -1, Collections.singletonMap("1", "down"));
		assertEquals(Arrays.asList("1.2", "2.2"), ids(list(new MultiGetIterator_1_2("300", null, null, where, null, adapter))));
	}

	@Test
	public void getM2IteratorStartsAfterFromOidAndStopsAtMaxRows() {
		ManagedResourceWhere where = new ManagedResourceWhere(null, "1.1", 5, null);
		// Starting after 1.1 and stopping at 5 rows gives 1.2 through 2.3, which spans three NE
		// pages of 2.
		assertEquals(ALL.subList(1, 6), ids(list(new GetM2Iterator("300", null, null, where, null, adapter))));
	}
}
