package com.gardenor.ecare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardenor.ecare.AppTestBase;
import com.gardenor.ecare.extra.login.LoginActivity;
import com.gardenor.location.extra.GlobalParams;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void savedAccountLogsInAndOpensTheMap() {
		String phone = newAccount(newPhone(), "secret1");
		saveAccount(phone, "secret1");
		startApp();
		MyMainActivity main = next(MyMainActivity.class);
		assertTrue(GlobalParams.isLogin);
		assertEquals(32, GlobalParams.userkey.length());
	}

	@Test
	public void theMapLoadsTheWatchList() {
		String imei = newImei();
		loggedInWithWatch(imei);
		assertEquals(imei + "01", GlobalParams.terminalList.get(0).terminalid);
	}
}
