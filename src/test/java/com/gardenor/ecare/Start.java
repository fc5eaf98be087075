package com.gardenor.ecare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: the stand-in server, then the app from its launcher (MyApplication, then
 * SplashActivity), following the screens it opens by itself; prints the screen it reaches and its texts.
 * With -Decare.user=PHONE -Decare.password=PASSWORD it first registers that account on the server,
 * through the app's own requests, and starts with it saved, as after a login.
 */
public class Start extends AppTestBase {

	@Test
	public void run() {
		String user = System.getProperty("ecare.user");
		if (user != null) {
			String password = System.getProperty("ecare.password", "123456");
			saveAccount(newAccount(user, password), password);
		}
		Activity screen = startApp();
		Intent next;
		while ((next = nextStarted(3000)) != null) screen = launch(next);
		idleFor(3000);
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : texts(screen.getWindow().getDecorView())) System.out.println("  " + text);
	}

	private static Intent nextStarted(long millis) {
		for (long waited = 0; waited < millis; waited += 50) {
			runServices();
			idleFor(50);
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null) return i;
		}
		return null;
	}
}
