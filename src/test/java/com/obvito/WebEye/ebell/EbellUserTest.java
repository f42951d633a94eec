/*
 * Walks an installer through a store's user management. The installer opens the store from the
 * list and passes the SMS check started with context "ADMIN", then adds a user, edits it and
 * deletes it, with the server's accounts checked after each step.
 */
package com.obvito.WebEye.ebell;

import static com.obvito.WebEye.RoboHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.obvito.WebEye.BrandingRunner;
import com.obvito.WebEye.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.rest.EbellServer;

/** E7 a store's app users: reached from the store after an SMS check, added, edited, deleted. */
@RunWith(BrandingRunner.class)
@BrandingRunner.Branding("WG_EBELL")
public class EbellUserTest extends EbellAppTest {
	@Test
	public void usersAreAddedEditedAndDeleted() {
		click(signIn(INSTALLER, INSTALLER_PW).findViewById(R.id.layoutSearch));
		EbellSuperList stores = follow(EbellSuperList.class);
		await("the stores", () -> EbellStoreTest.rows(stores) == 1);
		ListView view = stores.findViewById(R.id.listview);
		view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
		// The user-info button leads first to the SMS check, not to the user list.
		click(follow(EbellSuperListDetail.class).findViewById(R.id.btnUserInfo));
		Intent sms = next(EbellSmsAuth.class);
		assertEquals("ADMIN", sms.getStringExtra("context"));
		// The SMS screen is launched from the captured intent. Only after verification does the
		// user list follow, showing the owner alone.
		verifyBySms(launch(EbellSmsAuth.class, sms));
		EbellUserCareList users = follow(EbellUserCareList.class);
		await("the store's users", () -> EbellStoreTest.rows(users) == 1);
		assertEquals(OWNER, EbellStoreTest.column(users, 0, R.id.FirstText));

		click(users.findViewById(R.id.btnAddUser));
		EbellUserCareListDetail user = follow(EbellUserCareListDetail.class);
		type(user.findViewById(R.id.edtUserid), "clerk1");
		type(user.findViewById(R.id.edtUserPw), "Clerk#2468");
		type(user.findViewById(R.id.edtUserName), "Park Clerk");
		type(user.findViewById(R.id.edtUserPhone), "010-7000-8000");
		// The saved account must have admin false after this click, so the switch starts checked.
		click(user.findViewById(R.id.switchAdminYN));
		click(user.findViewById(R.id.btnSave));
		// Saving is asynchronous, so the test waits until the server holds the account.
		await("the new user", () -> server.account("clerk1") != null);
		EbellServer.Account clerk = server.account("clerk1");
		assertEquals(STORE, clerk.store);
		assertEquals("Clerk#2468", clerk.password);
		assertFalse(clerk.admin);

		// saved, the screen edits the user
		await("the user read back", () -> !user.findViewById(R.id.edtUserid).isEnabled());
		type(user.findViewById(R.id.edtUserName), "Park Senior");
		click(user.findViewById(R.id.btnSave));
		// This polls the Account fetched earlier, so the edit must update that same server record.
		await("the edit", () -> clerk.name.equals("Park Senior"));

		// Deleting asks for confirmation. Once accepted, the account is gone and the list is back
		// to the owner's one row.
		click(user.findViewById(R.id.btnDelete));
		confirm();
		EbellUserCareList after = follow(EbellUserCareList.class);
		assertNull(server.account("clerk1"));
		await("the list without the user", () -> EbellStoreTest.rows(after) == 1);
	}
}
