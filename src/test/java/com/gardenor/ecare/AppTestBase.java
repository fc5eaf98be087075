package com.gardenor.ecare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.ecare.activity.MyMainActivity;
import com.gardenor.ecare.activity.SplashActivity;
import com.gardenor.ecare.extra.net.AddTerminalParams;
import com.gardenor.ecare.extra.net.LoginParams;
import com.gardenor.ecare.extra.net.LoginResult;
import com.gardenor.ecare.extra.net.GetValidCodeParams;
import com.gardenor.ecare.extra.net.RegisterParams;
import com.gardenor.ecare.extra.push.MainService;
import com.gardenor.ecare.resideMenu.MenuItem;
import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.NetUtils;
import com.gardenor.location.extra.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server: helpers to start it from its launcher,
 * follow the screens it opens, wait for the server's replies and read what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

	protected StubServer server;

	/** The services the app started, as the system keeps them: one instance per class. */
	private static final Map<String, Service> services = new HashMap<String, Service>();

	/** The screens the test started, in order. */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() {
		server = StubServer.startDefault();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		services.clear();
		// each test is a new start of the app: the app's process-wide state as a new process has it
		GlobalParams.userkey = null;
		GlobalParams.userid = null;
		GlobalParams.selectedTerminal = null;
		GlobalParams.terminalList = null;
		GlobalParams.isInfoModified = false;
		GlobalParams.isListModified = false;
		GlobalParams.isLogin = false;
		GlobalParams.ipUpdated = true;
		GlobalParams.changeAccount = true;
		GlobalParams.dict.clear();
		GlobalParams.configs.clear();
		MenuItem.can_start_animation = true;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				service(MainService.class).onBind(new Intent(app, MainService.class)));
	}

	/** The running instance of a service, created as the system would on its first start or bind. */
	@SuppressWarnings("unchecked")
	protected static <T extends Service> T service(Class<T> cls) {
		Service s = services.get(cls.getName());
		if (s == null) {
			s = Robolectric.buildService(cls).create().get();
			services.put(cls.getName(), s);
		}
		return (T) s;
	}

	/** Hands the intents that the app passed to startService to the services, as the system does. */
	@SuppressWarnings("unchecked")
	protected static void runServices() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				service((Class<? extends Service>) Class.forName(i.getComponent().getClassName())).onStartCommand(i, 0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Idles the main looper, moving its clock on, until the condition holds (20 s of real time at most). */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Moves the main looper's clock on by the given time. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Ends the screens the test started, so that no late reply reaches them during the next test. */
	@After
	public void endScreens() {
		for (ActivityController<?> screen : screens) screen.close();
		screens.clear();
	}

	/** Builds and shows an activity the way the system would for this intent; the test ends it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> ActivityController<T> build(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> screen = Robolectric.buildActivity(cls, intent);
			screens.add(screen);
			return screen.setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static <T extends Activity> T launch(Intent intent) {
		return AppTestBase.<T>build(intent).get();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Waits for the next screen the app starts (from any activity) and shows it. */
	protected static <T extends Activity> T next(Class<T> expected) {
		final Intent[] started = new Intent[1];
		waitUntil("a started " + expected.getSimpleName(), () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) {
				started[0] = i;
			}
			return started[0] != null;
		});
		return launch(started[0]);
	}

	/** The app from its launcher: the splash screen. */
	protected static SplashActivity startApp() {
		return launch(SplashActivity.class);
	}

	/** A finger put down and lifted on a view (the app's dialog buttons act on touches, not clicks). */
	protected static void touch(View v) {
		touch(v, 1, 1);
	}

	protected static void touch(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The text the app's own toast (a ToastPage view) shows last, or null. */
	protected static String lastToast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null || t.getView() == null) return null;
		return String.join(" ", texts(t.getView()));
	}

	/** Every TextView's text under a view, in layout order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** A phone number no test has used in this run. */
	protected static String newPhone() {
		return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
	}

	/** Registers an account on the server through the app's own requests, as the register wizard sends them. */
	protected String newAccount(String phone, String password) {
		String reply = NetUtils.loadData(RuntimeEnvironment.getApplication(), new GetValidCodeParams(phone));
		assertTrue(reply, NetUtils.firstParse(reply) == 0);
		Matcher m = Pattern.compile("\\d{6}").matcher(server.lastSms(phone));
		assertTrue(m.find());
		reply = NetUtils.loadData(RuntimeEnvironment.getApplication(), new RegisterParams(phone, password, m.group()));
		assertTrue(reply, NetUtils.firstParse(reply) == 0);
		return phone;
	}

	/** Saves an account as the login screens do after a login, so that the splash screen logs in by itself. */
	protected static void saveAccount(String phone, String password) {
		LoginResult login = NetUtils.secondParse(LoginResult.class,
				NetUtils.loadData(RuntimeEnvironment.getApplication(), new LoginParams(phone, password)));
		SPUtils.saveString(RuntimeEnvironment.getApplication(), "username", phone);
		SPUtils.saveString(RuntimeEnvironment.getApplication(), "password", password);
		SPUtils.saveString(RuntimeEnvironment.getApplication(), "userkey", login.userkey);
		SPUtils.saveString(RuntimeEnvironment.getApplication(), "userid", login.userid);
		SPUtils.saveBoolean(RuntimeEnvironment.getApplication(), "showguide", false);
	}

	/** Adds a watch (by its 15-digit imei) to an account through the app's own request; returns its terminal id. */
	protected String addWatch(String phone, String password, String imei, String name) {
		LoginResult login = NetUtils.secondParse(LoginResult.class,
				NetUtils.loadData(RuntimeEnvironment.getApplication(), new LoginParams(phone, password)));
		String reply = NetUtils.loadData(RuntimeEnvironment.getApplication(),
				new AddTerminalParams(imei, login.userkey, login.userid, name, "17056" + imei.substring(9)));
		assertTrue(reply, NetUtils.firstParse(reply) == 0);
		return imei + "01";
	}

	/** A 15-digit watch id no test has used in this run. */
	protected static String newImei() {
		return "86" + newPhone().substring(1) + "001";
	}

	/**
	 * A new account with one watch, saved so that the app logs in by itself: the app from its
	 * launcher to the map screen, once the map has loaded the watch list.
	 */
	protected MyMainActivity loggedInWithWatch(String imei) {
		String phone = newAccount(newPhone(), "secret1");
		addWatch(phone, "secret1", imei, "Tom");
		saveAccount(phone, "secret1");
		startApp();
		MyMainActivity main = next(MyMainActivity.class);
		waitUntil("the watch list", () -> GlobalParams.terminalList != null && !GlobalParams.terminalList.isEmpty()
				&& GlobalParams.dict.containsKey(imei + "01"));
		return main;
	}
}
