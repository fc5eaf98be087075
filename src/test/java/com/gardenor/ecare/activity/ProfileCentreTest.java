/*
 * Opens the watch's setting centre by tapping the selected watch in the side menu's gallery, then
 * drives its dialogs. The tests cover detail rows edited in place, a head picture from the album,
 * and the settings page's switches and commands. Each change is checked on the server afterwards
 * with ask, which here only swaps single quotes for double, so every query carries its own
 * userkey. openFromGallery waits for the watch's config before returning. edit fills a row
 * dialog's single text box and taps sure.
 */
package com.gardenor.ecare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ecare.AppTestBase;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.SPUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The watch's profile centre, opened from the side menu's gallery: its details and its settings page. */
public class ProfileCentreTest extends AppTestBase {

	@Test
	public void editedDetailsAreSavedOnBack() {
		String imei = newImei();
		TerminalSettingCenterActivity a = openFromGallery(loggedInWithWatch(imei));
		a.findViewById(R.id.birthday_rl).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, so month 4 is May, shown and saved as 2016-05-09.
		date.updateDate(2016, 4, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(50);
		a.findViewById(R.id.gender_rl).performClick();
		// Choosing girl is saved on the server as gender 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.setgender_girl_radio_btn).performClick();
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn));
		int cm = Math.round(7 * a.getResources().getDisplayMetrics().density); // the rulers' step: 7dp
		a.findViewById(R.id.height_rl).performClick();
		idleFor(50);
		// cm is one ruler step in pixels, 7 at density 1. The height ruler scrolls up 10 steps and
		// the weight ruler right 5, which the server later stores as height 150 and weight 45.
		ShadowDialog.getLatestDialog().findViewById(R.id.height_sv).scrollBy(0, -10 * cm);
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn));
		a.findViewById(R.id.weight_rl).performClick();
		idleFor(50);
		ShadowDialog.getLatestDialog().findViewById(R.id.weight_hsv).scrollBy(5 * cm, 0);
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn));
		// A mobile number that does not start with 17056 is refused with a toast while its dialog
		// stays open. The dialog is cancelled before the valid number is entered.
		edit(a, R.id.mobile_rl, "13912345678");
		assertEquals(string(R.string.phone_numer_must_17056), lastToast());
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn));
		edit(a, R.id.mobile_rl, "17056123456");
		edit(a, R.id.raletion_rl, "爸爸");
		edit(a, R.id.setting_center_name_edit_btn, "Jerry");
		assertEquals("2016-05-09 Jerry", text(a, R.id.birthday_tv) + " " + text(a, R.id.name_tv));

		// Back saves all the details at once and finishes the screen with the update toast.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil("the details saved", a::isFinishing);
		assertEquals(string(R.string.info_update_success), lastToast());
		JsonObject info = ask("{'cmd':'queryuserterminainfolist','userkey':'" + GlobalParams.userkey + "','userterminalid':'"
				+ GlobalParams.terminalList.get(0).userterminalid + "'}").getAsJsonArray("result").get(0).getAsJsonObject();
		// Gender, height and weight are printed as raw JSON numbers, and the rest as strings.
		assertEquals("2016-05-09 2 150 45 17056123456 爸爸 Jerry", info.get("birthday").getAsString() + " " + info.get("gender")
				+ " " + info.get("height") + " " + info.get("weight") + " " + info.get("mobile").getAsString() + " "
				+ info.get("relation").getAsString() + " " + info.get("name").getAsString());
	}

	@Test
	public void headPictureFromTheAlbumIsRoundedSavedAndUploaded() {
		TerminalSettingCenterActivity a = openFromGallery(loggedInWithWatch(newImei()));
		// The picture's path is kept in SPUtils under the watch's userterminalid followed by icon.
		String icon = GlobalParams.terminalList.get(0).userterminalid + "icon";
		a.findViewById(R.id.setting_center_head_iv).performClick();
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.button_album));
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The album pick asks the picker to crop and reads the bitmap back from the data extra,
		// which the 160 by 160 result supplies.
		assertEquals(Intent.ACTION_PICK + " true", pick.getAction() + " " + pick.getStringExtra("crop"));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
		// Once the upload is done, the preference holds the path of a non-empty file.
		waitUntil("the picture uploaded", () -> SPUtils.getString(a, icon, null) != null);
		assertTrue(new File(SPUtils.getString(a, icon, null)).length() > 0);
	}

	@Test
	public void settingsPageSwitchesSmsHandsAdminOverAndDeletes() {
		String imei = newImei();
		MyMainActivity main = loggedInWithWatch(imei);
		String member = newAccount(newPhone(), "secret2");
		addWatch(member, "secret2", imei, "Tom");
		TerminalSettingCenterActivity a = openFromGallery(main);
		// The third tab holds the settings page. Its QR code view may not exist until the page is
		// built, hence the null check.
		a.findViewById(R.id.setting_center_radiobtn_3).performClick();
		waitUntil("the QR code", () -> a.findViewById(R.id.qrcode_iv) != null
				&& ((ImageView) a.findViewById(R.id.qrcode_iv)).getDrawable() != null);

		a.findViewById(R.id.sms_setting_cb).performClick();
		waitUntil("the SMS switch on", () -> ((CheckBox) a.findViewById(R.id.sms_setting_cb)).isChecked());
		assertEquals(1, config(imei).get("smsopen").getAsInt());
		a.findViewById(R.id.silence_rl).performClick();
		Intent silence = shadowOf(a).getNextStartedActivity();
		assertEquals(SilenceActivity.class.getName() + " " + imei + "01",
				silence.getComponent().getClassName() + " " + silence.getStringExtra("terminalid"));
		a.findViewById(R.id.search_rl).performClick();
		a.findViewById(R.id.poweroff_rl).performClick();
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn));
		StringBuilder sent = new StringBuilder(); // the watch's reports fetch its commands once
		// Each poll reports for the watch and appends the reply, so commands fetched by earlier
		// polls are kept. The wait ends when shutdown has arrived, and search must be among the
		// collected replies too.
		waitUntil("the watch's commands", () -> sent.append(server.report("{\"imei\":\"" + imei + "\"}")).toString().contains("shutdown"));
		assertTrue(sent.toString(), sent.toString().contains("search"));

		a.findViewById(R.id.change_owner_rl).performClick();
		ListView users = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		// The first user the dialog lists takes over as admin. The change-owner row then hides and
		// the local watch entry's isowner becomes 0.
		users.performItemClick(null, 0, 0);
		waitUntil("the admin handed over", () -> a.findViewById(R.id.change_owner_rl).getVisibility() == View.GONE);
		assertEquals(0, GlobalParams.terminalList.get(0).isowner);
		// Deleting the watch, now as a plain member, finishes the screen and flags the watch list
		// as modified. The member is left as the watch's only user, listed as owner.
		a.findViewById(R.id.delete_terminal_rl).performClick();
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn));
		waitUntil("the watch deleted", a::isFinishing);
		assertTrue(GlobalParams.isListModified);
		assertEquals("[\"" + member + ":1\"]", allUsers(member, imei));
	}

	/** The watch's users as the server lists them for the member ("phone:1" for the owner). */
	private String allUsers(String member, String imei) {
		// Logs in as the member to get its own userkey, which the getalluserterminal query is then
		// sent with.
		String key = ask("{'cmd':'login','username':'" + member + "','userpwd':'secret2'}").getAsJsonObject("result").get("userkey")
				.getAsString();
		return ask("{'cmd':'getalluserterminal','userkey':'" + key + "','terminalid':'" + imei + "01'}").getAsJsonObject("result")
				.get("terminaluserlist").toString();
	}

	private JsonObject config(String imei) {
		return ask("{'cmd':'terminalconfig','userkey':'" + GlobalParams.userkey + "','terminalid':'" + imei + "01'}")
				.getAsJsonObject("result");
	}

	/** A tap on the centred watch in the side menu's gallery. */
	private static TerminalSettingCenterActivity openFromGallery(MyMainActivity main) {
		ViewGroup gallery = (ViewGroup) main.findViewById(R.id.residemenu_choose_terminal_gallery);
		// Child 1 of the gallery layout is its adapter view. The tap goes to that view's selected
		// item at its selected position.
		AdapterView<?> items = (AdapterView<?>) gallery.getChildAt(1);
		items.performItemClick(items.getSelectedView(), items.getSelectedItemPosition(), 0);
		TerminalSettingCenterActivity a = next(TerminalSettingCenterActivity.class);
		idleFor(1000); // the gate reopens a second after the animation
		// Returns only once the watch's config is in GlobalParams.configs under its terminalid.
		waitUntil("the config", () -> GlobalParams.configs.containsKey(GlobalParams.terminalList.get(0).terminalid));
		return a;
	}

	private static void edit(TerminalSettingCenterActivity a, int row, String value) {
		a.findViewById(row).performClick();
		// The dialog is taken right after the click. A refused value leaves this dialog open,
		// where the caller can still reach it through getLatestDialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.myEdit)).setText(value);
		touch(d.findViewById(R.id.sureBtn));
	}

	private static String text(TerminalSettingCenterActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JsonObject ask(String json) {
		// Nothing is added to the query, so the caller must put in any userkey itself.
		return JsonParser.parseString(server.request(json.replace('\'', '"'))).getAsJsonObject();
	}

	/** The dialogs' buttons act on the finger lifting. */
}
