/*
 * Checks the TransDbHelper tables on Robolectric's application context. Purchases and MyCard
 * orders are kept once per order, the first device id wins, and accounts are kept once per
 * accountid and removed by it.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransDbHelperTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own helper.
	 */
	private final TransDbHelper db = new TransDbHelper(RuntimeEnvironment.getApplication());

	/**
	 * Fields not under test are left empty, so one helper serves both for inserting rows and as a
	 * lookup key.
	 */
	private static TransInf purchase(String order, String sku) {
		TransInf t = new TransInf();
		t.order = order;
		t.sku = sku;
		return t;
	}

	private static MyCardInf myCard(String order, String auth) {
		MyCardInf m = new MyCardInf();
		m.order = order;
		m.mycardauth = auth;
		return m;
	}

	@Test
	public void purchasesAreKeptOncePerOrder() {
		db.insert(purchase("GP1", "gem_60"));
		// A second row with order GP1 is ignored: the lookup by gem_60 below still finds GP1, and
		// only two rows exist.
		db.insert(purchase("GP1", "gem_300"));
		db.insert(purchase("GP2", "gem_300"));
		assertEquals("GP1", db.select(purchase("", "gem_60")).order);
		// An unknown sku gives a TransInf whose order is "", not null.
		assertEquals("", db.select(purchase("", "gem_999")).order);
		assertEquals(2, db.select().size());
		// Removal matches on the order alone; the empty sku does not matter.
		db.remove(purchase("GP1", ""));
		List<TransInf> left = db.select();
		assertEquals(1, left.size());
		assertEquals("GP2", left.get(0).order);
	}

	@Test
	public void myCardOrdersAreKeptOncePerOrder() {
		db.insert(myCard("MC1", "AUTH1"));
		// The duplicate MC1 is dropped, so AUTH1 stays as its auth code.
		db.insert(myCard("MC1", "AUTH2"));
		db.insert(myCard("MC2", "AUTH3"));
		assertEquals(2, db.selectMycardList().size());
		assertEquals("AUTH1", db.selectMycardList().get(0).mycardauth);
		db.removeMyCard(myCard("MC1", ""));
		assertEquals("MC2", db.selectMycardList().get(0).order);
		assertEquals(1, db.selectMycardList().size());
	}

	@Test
	public void firstDeviceIdIsKept() {
		assertEquals("356938035643809", db.isInsertDeviceId("356938035643809"));
		// The second id is not stored; the call returns the id that was stored first.
		assertEquals("356938035643809", db.isInsertDeviceId("9774d56d682e549c"));
	}

	@Test
	public void accountsAreKeptOnceAndRemovedById() {
		db.insertAccount("{\"accountid\":\"100001\",\"accountName\":\"user100001\"}");
		// The same accountid again is ignored, leaving two accounts.
		db.insertAccount("{\"accountid\":\"100001\",\"accountName\":\"again\"}");
		db.insertAccount("{\"accountid\":\"100002\",\"accountName\":\"user100002\"}");
		assertEquals(2, db.selectAccount().size());
		// removeAccount returns the JSON strings of the accounts that remain.
		List<String> left = db.removeAccount("100001");
		assertEquals(Arrays.asList("{\"accountid\":\"100002\",\"accountName\":\"user100002\"}"), left);
	}
}
