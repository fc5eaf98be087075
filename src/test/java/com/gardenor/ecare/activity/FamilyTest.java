/*
 * Drives the family-members screen, and the watch settings screen it leads to, with Robolectric
 * clicks and dialogs, and checks both what the screens show and what the test server reports
 * afterwards. Each test gets a fresh watch id and a second account from openFamily. Most steps are
 * asynchronous, so the tests poll with waitUntil instead of asserting at once. GlobalParams is
 * read as the app's shared state: dict and configs keyed by the watch id plus "01", and
 * terminalList. Server state is checked with raw JSON requests, and users logs in as the member to
 * get that account's own key.
 */
package com.gardenor.ecare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ecare.AppTestBase;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Family members from the side menu, and the watch settings below them. */
public class FamilyTest extends AppTestBase {

	@Test
	public void membersAreListedAddedEditedAndHandedTheAdmin() {
		String imei = newImei();
		String member = newAccount(newPhone(), "secret2");
		NewFamilySettingActivity f = openFamily(imei, member);
		// The right title-bar icon opens the add dialog, and the latest dialog is taken straight
		// after the click, so it is the one just shown.
		f.findViewById(R.id.title_bar_right_iv).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.myEdit1)).setText("奶奶");
		((EditText) add.findViewById(R.id.myEdit2)).setText("13800000003");
		touch(add.findViewById(R.id.sureBtn));
		// The count text was 14 when openFamily returned and drops to 13 once the added number is
		// saved, which tells the test the add has reached the list.
		waitUntil("the number added", () -> "13".equals(text(f, R.id.family_count_tv)));
		ListView rows = (ListView) f.findViewById(R.id.family_listview);
		// containsAll ignores order. The added number shows as the watch name, the R.string.de
		// text and the typed relation, with the number on its own. The failure message prints
		// every row text.
		assertTrue(texts(rows).toString(), texts(rows).containsAll(Arrays.asList(string(R.string.me), string(R.string.admin), member,
				string(R.string.backup_admin), "Tom" + string(R.string.de) + "奶奶", "13800000003", string(R.string.others))));

		// the owner names the member's relation: the owner's own relation stays
		String own = GlobalParams.dict.get(imei + "01").relation;
		// The listener is called directly with a null view for row 2. Its dialog's second button
		// leads to the relation editor here, and its first button leads to the admin hand-over
		// further down.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 0);
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2));
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.myEdit)).setText("妈妈");
		touch(edit.findViewById(R.id.sureBtn));
		waitUntil("the relation shown", () -> texts(rows).contains("Tom" + string(R.string.de) + "妈妈"));
		// Editing the member's relation must leave the relation in the watch's own dict entry as
		// it was before the edit.
		assertEquals(own, GlobalParams.dict.get(imei + "01").relation);

		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 0);
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1));
		// The hand-over asks for confirmation before it is sent.
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn));
		// The first terminal's isowner falls to 0 once the logged-in owner has given the admin
		// away.
		waitUntil("the admin handed over", () -> GlobalParams.terminalList.get(0).isowner == 0);
		// In the server's list, ":1" after a phone marks the owner, so the member now holds it.
		assertTrue(users(member, imei).contains(member + ":1"));
	}

	@Test
	public void watchSettingsTurnOffAddingAndDeleteAfterHandingOver() {
		String imei = newImei();
		String member = newAccount(newPhone(), "secret2");
		NewFamilySettingActivity f = openFamily(imei, member);
		// The second right icon opens the watch settings screen.
		f.findViewById(R.id.title_bar_right_iv2).performClick();
		NewTerminalSettingActivity2 s = next(NewTerminalSettingActivity2.class);
		// Waiting until the switch shows the permit text first makes the click below turn adding
		// off, instead of racing the screen's load.
		waitUntil("the switch", () -> string(R.string.permit).equals(text(s, R.id.cb_desc_tv)));
		s.findViewById(R.id.sms_setting_cb).performClick();
		waitUntil("adding turned off", () -> string(R.string.not_permit).equals(text(s, R.id.cb_desc_tv)));
		// The server is asked with the owner's key. A confirmstate of 0 matches the not-permit
		// text now shown.
		assertEquals(0, JsonParser.parseString(server.request("{\"cmd\":\"terminalconfig\",\"userkey\":\"" + GlobalParams.userkey
				+ "\",\"terminalid\":\"" + imei + "01\"}")).getAsJsonObject().getAsJsonObject("result").get("confirmstate").getAsInt());

		s.findViewById(R.id.delete_terminal_rl).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview)).performItemClick(null, 0, 0);
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn));
		waitUntil("the watch deleted", s::isFinishing);
		// Robolectric does not hand the settings screen's result back by itself, so its result
		// code and intent are fed to the family screen, which then finishes too.
		shadowOf(f).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertTrue(f.isFinishing());
		// After the owner deletes the watch, the member is the only user left and is listed as
		// owner.
		assertEquals("[\"" + member + ":1\"]", users(member, imei));
	}

	/** The watch's owner (logged in) with a second account following it: family members from the side menu. */
	private NewFamilySettingActivity openFamily(String imei, String member) {
		// The logged-in owner follows the watch first. Then the second account adds the same watch
		// under the name Tom.
		MyMainActivity main = loggedInWithWatch(imei);
		addWatch(member, "secret2", imei, "Tom");
		((ListView) main.findViewById(R.id.menuList)).performItemClick(null, 2, 2);
		NewFamilySettingActivity f = next(NewFamilySettingActivity.class);
		// Both the member count and the watch's configs entry must be loaded before a test acts on
		// the screen.
		waitUntil("the members", () -> "14".equals(text(f, R.id.family_count_tv)) && GlobalParams.configs.containsKey(imei + "01"));
		return f;
	}

	/** The watch's users as the server lists them to the member ("phone:1" for the owner). */
	private String users(String member, String imei) {
		// The member's own key is used, so the query still works after the owner has deleted the
		// watch in the second test.
		String key = JsonParser.parseString(server.request("{\"cmd\":\"login\",\"username\":\"" + member + "\",\"userpwd\":\"secret2\"}"))
				.getAsJsonObject().getAsJsonObject("result").get("userkey").getAsString();
		// Returns the terminaluserlist JSON array as text, such as ["<member>:1"], so callers can
		// compare it as a string.
		return JsonParser.parseString(server.request("{\"cmd\":\"getalluserterminal\",\"userkey\":\"" + key + "\",\"terminalid\":\""
				+ imei + "01\"}")).getAsJsonObject().getAsJsonObject("result").get("terminaluserlist").toString();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The dialogs' buttons act on the finger lifting. */
}
