package com.android.RemoteIME;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on: addresses, resolutions and the saved servers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void addressesAreCheckedAndTheirSegmentSkipsTheOwn() {
		// .253 is accepted and .254 is refused; an address with three parts is refused.
		assertEquals("10.0.0.253", new IP("10.0.0.253").getIp());
		assertNull(new IP("10.0.0.254").getIp());
		assertNull(new IP("10.0.0").getIp());
		List<String> segment = new IP("10.1.2.3").getSegmentIps();
		// The segment runs from .2 to .254 without the device's own address: 253 addresses minus
		// one gives 252.
		assertEquals(252, segment.size());
		assertEquals("10.1.2.2", segment.get(0));
		assertFalse(segment.contains("10.1.2.3"));
		assertEquals("10.1.2.254", segment.get(251));
	}

	@Test
	public void aResolutionThatIsNotWidthByHeightFallsBackTo800x600() {
		Service parsed = new Service("10.0.0.2", "1024x768", Service.SERVER_IDLE, Service.TRUE);
		assertEquals(1024, parsed.getWidth());
		assertEquals(768, parsed.getHeigt());
		assertTrue(parsed.getMark());
		// A resolution with no x in it, or with a side of zero, becomes 800x600.
		assertEquals("800x600", new Service("10.0.0.2", "1024", Service.SERVER_IDLE, Service.FALSE).getResolution());
		assertEquals("800x600", new Service("10.0.0.2", 0, 720, Service.SERVER_IDLE, Service.FALSE).getResolution());
	}

	@Test
	public void savedServersAreUpdatedMarkedAndDeletedByAddress() {
		DataBases db = new DataBases(RuntimeEnvironment.getApplication());
		db.save(new Service("10.0.0.2", 1280, 720, Service.SERVER_IDLE, Service.FALSE));
		db.save(new Service("10.0.0.3", 1280, 720, Service.SERVER_USED, Service.FALSE));
		// update finds the row by its address and replaces the state and the mark.
		db.update(new Service("10.0.0.3", "1280x720", Service.SERVER_CONNECTED, Service.TRUE));
		assertEquals(Service.SERVER_CONNECTED, db.getData("10.0.0.3").getConnected());
		assertEquals(1, db.getMarkDatas().size());
		assertEquals("10.0.0.3", db.getMarkDatas().get(0).getIp());
		// delete takes a column and a value; here the column is the address.
		db.delete(DBOpenHelper.IP, "10.0.0.3");
		assertNull(db.getData("10.0.0.3"));
		assertEquals(1, db.getDatas().size());
		db.deleteAll();
		assertEquals(0, db.getDatas().size());
	}
}
