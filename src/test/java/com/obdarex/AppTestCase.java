package com.obdarex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.obdarex.common.Constant;
import com.obdarex.data.MyLocation;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.db.DBInstance;
import com.obdarex.puma.LoginActivity;
import com.obdarex.puma.MainMenuActivity;
import com.obdarex.puma.R;
import com.obdarex.puma.SplashActivity;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.taskmanager.TaskStateManager;
import com.obdarex.util.ToastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;

import stubs.server.PumaServer;

/**
 * Base of the app's tests: the stand-in server on this machine, the app pointed at it, the app's
 * process-wide state cleared, and background work run step by step.
 */
@RunWith(PumaTestRunner.class)
public abstract class AppTestCase {
	protected static final String HOST = System.getProperty("stub.host", "127.0.0.1");

	protected PumaServer server;
	protected PausedExecutorService background;

	@Before
	public void setUpApp() throws Exception {
		server = PumaServer.start(HOST);
		server.reset();
		System.setProperty("puma.server", HOST);
		setStatic(DBInstance.class, "INSTANCE", null);
		setStatic(AccountManager.class, "INSTANCE", null);
		setStatic(ToastManager.class, "TOAST", null);
		setStatic(MyLocation.class, "INSTANCE", null);
		setStatic(TaskStateManager.class, "lmReceiveTask", new ArrayList<TaskDetailInfo>());
		setStatic(TaskStateManager.class, "lmSendTask", new ArrayList<TaskDetailInfo>());
		OpenHelperManager.setHelper(null);
		setStatic(OpenHelperManager.class, "instanceCount", 0);
		Constant.PRINTCOUNT = 10;
		Constant.UPLOAD_KEY = "";
		Constant.UPLOAD_URL = "";
		Constant.IS_HAVE_IMG = 0;
		Constant.IS_HAVE_IMG_MAKER = 0;
		Constant.IS_NEED_PWD = 0;
		Constant.EXCEPTION_DISTANCE = 500;
		Constant.DEPT_INFO_LIST = null;
		Constant.UNREAD_COUNT = 0;
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void tearDownApp() {
		background.shutdownNow();
	}

	/** Starts the app as the launcher does and returns the login screen that the splash opens. */
	protected LoginActivity startLogin() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		settle();
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();
	}

	/** Fills in the login screen and presses login; returns the main menu it opens, or null. */
	protected MainMenuActivity login(LoginActivity login, String jobNum, String password, String plate) {
		((EditText) login.findViewById(R.id.l_et_username)).setText(jobNum);
		((EditText) login.findViewById(R.id.l_et_password)).setText(password);
		((EditText) login.findViewById(R.id.l_et_carnumber)).setText(plate);
		login.findViewById(R.id.l_iv_login).performClick();
		settle();
		Intent next = shadowOf(login).getNextStartedActivity();
		return next == null ? null : Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
	}

	/** The main menu of the seeded driver 10001 with plate 粤A12345 (nothing remembered). */
	protected MainMenuActivity loginToMenu() {
		return login(startLogin(), "10001", "123456", "粤A12345");
	}

	/** Logs in with the phone allowed to locate itself, opens the menu button's screen and lets it load. */
	protected <T extends Activity> T fromMenu(int button, Class<T> type) {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		MainMenuActivity menu = loginToMenu();
		menu.findViewById(button).performClick();
		T screen = next(menu, type);
		settle();
		return screen;
	}

	/** Runs background work and the main looper until neither has anything left to do. */
	protected void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	protected void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	/** Clicks the view's child and lets what it starts finish. */
	protected void click(View view, int id) {
		view.findViewById(id).performClick();
		settle();
	}

	/** The activity that from started last, which must be of type, created and shown. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** What from started last, which must be an activity of type. */
	protected Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The phone's GPS reports this position. */
	protected void locate(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		settle();
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static Object get(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}
