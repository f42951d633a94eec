/*
 * Stores two sub-unit rows through the adapter on Robolectric's application, then checks lookup by
 * key, fetch, delete and the remaining count, all on one open connection.
 */
package com.obvito.WebEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // Controller compiles once the passcode package exists
public class UnitRdsSubDbAdapterTest {

    @Test
    public void storesListsAndFindsSubUnitsOfAGroup() {
        UnitRdsSubDbAdapter db = new UnitRdsSubDbAdapter(RuntimeEnvironment.getApplication()).open();
        db.createNote("10.0.0.5", "Lobby", "8016", "admin", "pw", "NVR", "site1", "SER-1", "4", "", "", "0", "7", "0", "1");
        db.createNote("10.0.0.6", "Gate", "8016", "admin", "pw", "NVR", "site2", "SER-2", "8", "", "", "0", "9", "0", "0");

        assertEquals("Gate", db.getUnitName("SER-2", 1));
        assertEquals("Lobby", db.getUnitName("10.0.0.5", 2));
        assertNull(db.getUnitName("SER-3", 1));

        // "7" was the thirteenth createNote value of Lobby only, so one row matches, and after
        // deleting it one of the two rows is left.
        Cursor c = db.fetchNote("7");
        assertEquals(1, c.getCount());
        c.close();
        db.deleteNote("7");
        c = db.fetchAllNotes();
        assertEquals(1, c.getCount());
        c.close();
        db.close();
    }
}
