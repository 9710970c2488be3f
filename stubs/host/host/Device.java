/*
 * The host's part of the device, for the tests and the start. Robolectric is the device; this does
 * what a phone does and Robolectric does not: it turns off the sdk-sandbox flag that makes
 * LocalActivityManager (the tabs of MainActivity) throw under SDK 35, registers the telephony
 * provider stand-in, gives the device an uptime (a phone has been on for a while), and creates and
 * starts the services that the app asks for, idling the main looper in between.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.dalrerio.netkaka.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public final class Device {
	private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

	/** Before the app runs: the flag, the telephony provider and a day of uptime. */
	public static void boot() throws Exception {
		Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) field.get(null));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		field.set(null, flags);
		Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
		ShadowSystemClock.advanceBy(Duration.ofDays(1));
	}

	/** Starts the launcher activity as the home screen does, and what it asks for. */
	public static MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		run();
		return activity;
	}

	/** Idles the main looper and starts each service asked for, until nothing is left to do. */
	@SuppressWarnings("unchecked")
	public static void run() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = SERVICES.get(name);
			if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
				try {
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				SERVICES.put(name, service);
			}
			service.withIntent(intent).startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
