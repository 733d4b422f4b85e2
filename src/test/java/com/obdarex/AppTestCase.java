package com.obdarex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.obdarex.common.Constant;
import com.obdarex.db.DBInstance;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.util.ToastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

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

	/** Runs background work and the main looper until neither has anything left to do. */
	protected void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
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
