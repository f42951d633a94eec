/*
 * Runs a full backup and restore through the two screens. Units are stored with UnitDbAdapter, and
 * UnitListBackup writes them to a zip file that the test hands back as the CREATE_DOCUMENT result.
 * The table is then changed, and UnitListRestore reads the same file back as the GET_CONTENT
 * result. Once its confirm dialog is accepted, it opens StartTabView. Comparing units() before and
 * after checks that the restore replaced the changed table with exactly the saved rows; the stored
 * password must not appear in the zipped JSON.
 */
package com.obvito.WebEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/** U15 and U16: the unit list saved by UnitListBackup and put back by UnitListRestore. */
@RunWith(RobolectricTestRunner.class)
public class UnitBackupRestoreTest extends UnitsAppTest {

	/** The fields a backup keeps, one line per stored unit. */
	private static List<String> units(Context c) {
		UnitDbAdapter db = new UnitDbAdapter(c).open();
		Cursor cur = db.fetchAllNotes();
		List<String> list = new ArrayList<>();
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext())
			list.add(cur.getString(1) + "|" + cur.getString(2) + "|" + cur.getString(3) + "|" + cur.getString(4) + "|"
					+ cur.getString(5) + "|" + cur.getString(8) + "|" + cur.getString(11) + "|" + cur.getString(12) + "|"
					+ cur.getString(13) + "|" + cur.getString(15));
		cur.close();
		db.close();
		return list;
	}

	@Test
	public void backupThenRestoreGivesBackTheSameList() throws Exception {
		UnitDbAdapter db = new UnitDbAdapter(context).open();
		// Two units on different discovery paths: a tcp unit whose password holds '$' characters,
		// and a 'wrs' unit with server and group filled in and an empty password.
		db.createNote("127.0.0.1", "Shop", "8016", "admin", "pa$$word", "DVR-4", "Shop", "SN0001", "4", "", "", "tcp",
				"0", "1", "1", "1.0.0", "", "false", "127.0.0.1", "0");
		db.createNote("mycam.to", "Home", "80", "user", "", "", "", "", "0", "mycam.to", "G1", "wrs",
				"1", "1", "0", "", "", "false", "0", "0");
		db.close();
		List<String> before = units(context);
		// The same file serves as the save target of the backup and the source of the restore.
		File file = new File(context.getCacheDir(), "units.zip");

		UnitListBackup backup = launch(UnitListBackup.class, null);
		backup.findViewById(R.id.btn_backup).performClick();
		Intent save = shadowOf(backup).getNextStartedActivity();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
		// Feeds the file URI back as the document picker's result; the screen then writes the
		// backup and finishes on its own.
		shadowOf(backup).receiveResult(save, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertTrue(backup.isFinishing());
		// The backup is a zip whose content unzips to JSON text holding the alias.
		String json = Utility.ZipUtils.unzip(new FileInputStream(file));
		assertTrue(json.contains("\"Shop\""));
		// The stored password must not appear in clear text in the backup.
		assertFalse(json.contains("pa$$word"));

		// Changes the table between backup and restore: it removes the row with id 1 (the first
		// one inserted) and adds Other, so an untouched table could not pass the final comparison.
		db.open();
		db.deleteNote("1");
		db.createNote("10.1.1.1", "Other", "80", "a", "b", "", "", "", "0", "", "", "tcp", "0", "1", "1", "", "", "false", "0", "0");
		db.close();

		UnitListRestore restore = launch(UnitListRestore.class, null);
		restore.findViewById(R.id.btn_restore).performClick();
		Intent open = shadowOf(restore).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, open.getAction());
		shadowOf(restore).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirmation posted before the next activity and the table are
		// checked.
		idle();
		assertEquals(StartTabView.class.getName(), shadowOf(restore).getNextStartedActivity().getComponent().getClassName());
		// Equal ordered lists mean Other is gone and both saved rows are back, with the same
		// content and order.
		assertEquals(before, units(context));
	}
}
