/*
 * Writes two keys through the DAO the factory hands out, overwrites one of them, closes the
 * factory's database and reads the keys back through a new SystemDAO over a new DatabaseHelper. A
 * key that was never set must read as null, both before any write and after reopening.
 */
package com.velneria.valnedor.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valnedor.sg.eightdayseat.AppRun;

/** The system settings (the splash keeps its last housekeeping time there) stay in the database. */
@RunWith(RobolectricTestRunner.class)
public class SystemDAOTest {

	/** The database is closed below: the app's start-up list load must be done with it first. */
	@Before
	public void startDone() throws Exception {
		AppRun.startListsLoaded();
	}

	@Test
	public void valuesAreReplacedInPlaceAndSurviveReopening() {
		Context app = RuntimeEnvironment.getApplication();
		SystemDAO dao = (SystemDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.SYSTEM, app);
		assertNull(dao.getValue(SystemDAO.KEY_LASTHOUSEKEEPING));

		dao.setValue(SystemDAO.KEY_LASTHOUSEKEEPING, "1000");
		dao.setValue("OTHER", "x");
		// Setting the same key twice must leave only the latest value, which the read of 2000
		// after reopening checks.
		dao.setValue(SystemDAO.KEY_LASTHOUSEKEEPING, "2000");
		DAOFactory.getInstance().close();

		// This is built directly rather than through DAOFactory, so the reads go through a new
		// helper and the values must come from the stored database.
		SystemDAO reopened = new SystemDAO(app, new DatabaseHelper(app));
		assertEquals("2000", reopened.getValue(SystemDAO.KEY_LASTHOUSEKEEPING));
		assertEquals("x", reopened.getValue("OTHER"));
		assertNull(reopened.getValue("MISSING"));
	}
}
