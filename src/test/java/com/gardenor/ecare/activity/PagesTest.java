/*
 * Opens the app's web and info pages the way a user reaches them and checks what each one loads or
 * shows. Web pages are checked by the URL their WebView last loaded, read through Robolectric's
 * shadow. Bundled pages are also opened from the assets, which throws if the file is absent. find
 * searches a view tree depth first for the first visible view of a given class.
 */
package com.gardenor.ecare.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ecare.AppTestBase;
import com.gardenor.ecare.extra.login.LoginActivity;
import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.SPUtils;
import com.gardenor.location.view.NetErrorPage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class PagesTest extends AppTestBase {

	@Test
	public void theAgreementOpensFromTheRegisterWizard() throws IOException {
		// With showguide false, the first screen after start is expected to be the login screen.
		SPUtils.saveBoolean(RuntimeEnvironment.getApplication(), "showguide", false);
		startApp();
		next(LoginActivity.class).findViewById(R.id.rigister_tv).performClick();
		next(com.gardenor.ecare.extra.register.RegisterActivity.class).findViewById(R.id.agreement_tv).performClick();
		AgreementActivity page = next(AgreementActivity.class);
		assertEquals("file:///android_asset/agreement2.html", loaded(page, R.id.agreement_webview));
		// open throws IOException when the asset does not exist, and the stream is closed at once.
		page.getAssets().open("agreement2.html").close();
	}

	@Test
	public void theNetworkWarningOpensFromTheMapsErrorBar() throws IOException {
		final MyMainActivity main = loggedInWithWatch(newImei());
		Context app = RuntimeEnvironment.getApplication();
		// Removing the active network and sending the connectivity broadcast makes the main screen
		// show its network error bar.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil("the error bar", () -> find(main.getWindow().getDecorView(), NetErrorPage.class) != null);
		find(main.getWindow().getDecorView(), NetErrorPage.class).performClick();
		NetWorkWarningActivity page = next(NetWorkWarningActivity.class);
		assertEquals("file:///android_asset/network_warning.htm", loaded(page, R.id.agreement_webview));
		assertEquals(string(R.string.app_no_connection), ((TextView) page.findViewById(R.id.title_bar_title_tv)).getText().toString());
		page.getAssets().open("network_warning.htm").close();
	}

	@Test
	public void theOnlineServiceChatNamesTheUser() {
		// The chat address comes from a system property. It carries type=4 before any login, and
		// type=3 with the user's phone once logged in.
		String chat = System.getProperty("ecare.chat.url");
		assertEquals(chat + "?type=4", loaded(launch(OnlineServiceActivity.class), R.id.webview));
		String phone = newAccount(newPhone(), "secret1");
		saveAccount(phone, "secret1");
		startApp();
		next(MyMainActivity.class);
		assertEquals(chat + "?type=3&userid=" + phone, loaded(launch(OnlineServiceActivity.class), R.id.webview));
	}

	@Test
	public void serviceRenewShowsTheEndOfTheWatchsService() {
		String imei = newImei();
		loggedInWithWatch(imei);
		ServiceRenewActivity page = launch(new Intent(RuntimeEnvironment.getApplication(), ServiceRenewActivity.class)
				.putExtra("terminalid", imei + "01"));
		// The service end is one year from today, in the page's year, month and day pattern.
		assertEquals("Tom的服务截至" + LocalDate.now().plusYears(1).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")),
				((TextView) page.findViewById(R.id.ServiceText)).getText().toString());
	}

	@Test
	public void theSimBalanceComesFromTheBalanceService() {
		// 15 digits (newImei gives 14), so that addWatch gives the watch an 11-digit 17056 number
		String imei = newImei();
		MyMainActivity main = loggedInWithWatch(imei);
		server.report("{\"imei\":\"" + imei + "\",\"type\":\"balance\",\"balance\":1234,\"mobile\":\""
				+ GlobalParams.dict.get(imei + "01").mobile + "\"}");
		ListView menu = (ListView) main.findViewById(R.id.menuList);
		// Menu position 7 opens the balance page. The reported 1234 shows as ￥12.34, that is,
		// divided by 100.
		menu.performItemClick(null, 7, 7);
		final QueryPhoneChangeActivity page = next(QueryPhoneChangeActivity.class);
		final TextView balance = (TextView) page.findViewById(R.id.tv_query_phone_change);
		waitUntil("the balance", () -> "￥12.34".equals(balance.getText().toString()));
	}

	private static String loaded(Activity a, int webView) {
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	private static View find(View v, Class<? extends View> cls) {
		// A view of the class counts only if it is itself visible, but the children of a hidden
		// view are still searched. Returns null when no view matches.
		if (cls.isInstance(v) && v.getVisibility() == View.VISIBLE) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), cls);
				if (f != null) return f;
			}
		return null;
	}
}
