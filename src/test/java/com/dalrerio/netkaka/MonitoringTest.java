/*
 * Tests the monitoring tab against a faked device. Setup installs three packages, two of which
 * request and hold INTERNET and one of which does not. It gives the ActivityManager shadow a list
 * of running processes, launches the main activity, waits for the shared process scan to finish
 * and opens the tab. The tests then tap row marks and the operator button. They check the rows,
 * the package the shadow was asked to kill, and the iptables.log file that the iptables stub in
 * the files directory appends its commands to. Global.m_processUtils is static state shared with
 * the app, so it is cleared before each launch.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrerio.netkaka.model.Consts;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.model.ProcessItem;
import com.dalrerio.netkaka.ui.MainActivity;
import com.dalrerio.netkaka.ui.ProcessListActivity;
import com.dalrerio.netkaka.util.ProcessUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

/** J14: the monitoring tab lists running apps, stops the marked ones and filters apps by uid. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
	/**
	 * The Robolectric application, and the monitoring tab activity that openTab finds through the
	 * bottom bar.
	 */
	private Application app;
	private ProcessListActivity list;

	/**
	 * Registers a package with the shadow PackageManager under the given uid; the uid is what the
	 * firewall rules later match on. When internet is false, both permission arrays stay null, so
	 * the package requests nothing.
	 */
	private void install(String packageName, String label, int uid, boolean internet) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.uid = uid;
		if (internet) {
			info.requestedPermissions = new String[] { android.Manifest.permission.INTERNET };
			info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		}
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Builds a running-process entry whose process name and only package are the given name, with
	 * pid fixed at 1.
	 */
	private static ActivityManager.RunningAppProcessInfo process(String packageName) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(packageName, 1, new String[] { packageName });
		return info;
	}

	/**
	 * Waits through Until.dialogsClosed, then moves the main looper 200 ms of fake time ahead so
	 * that delayed posts from the tab also run.
	 */
	private void settle() throws InterruptedException {
		Until.dialogsClosed(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/**
	 * Looks up the adapter on every call instead of caching it, so callers see whichever adapter
	 * the list holds after a reload replaces it.
	 */
	private ListAdapter rows() {
		return ((ListView) list.findViewById(R.id.process_listview)).getAdapter();
	}

	/**
	 * Builds a fresh row view for the position through the adapter and clicks its check image; the
	 * mark depends on the adapter's listener, not on the row being on screen.
	 */
	private void tapCheck(int position) {
		ListView view = (ListView) list.findViewById(R.id.process_listview);
		rows().getView(position, null, view).findViewById(R.id.item_check).performClick();
	}

	private String iptablesLog() throws Exception {
		// Read as UTF-8 text so that tests can search for whole iptables command lines.
		return new String(Files.readAllBytes(new File(app.getFilesDir(), "iptables.log").toPath()), "UTF-8");
	}

	@Before
	public void openTab() throws Exception {
		// Device.boot runs before the application is fetched, so the packages and processes below
		// land on the booted device.
		Device.boot();
		app = RuntimeEnvironment.getApplication();
		// Clearing the helper makes the wait below see the scan started by this launch, not one
		// left over from an earlier test.
		Global.m_processUtils = null;
		install("com.example.alpha", "Alpha", 10051, true);
		install("com.example.bravo", "Bravo", 10052, true);
		install("com.example.offline", "Offline", 10053, false);
		// Bravo is listed before Alpha here; the assertions at 110 and 111 show that the app puts
		// Alpha first on its own.
		List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		running.add(process("com.example.bravo"));
		running.add(process(app.getPackageName()));
		running.add(process("com.example.alpha"));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(running);

		MainActivity main = Device.launch();
		// The scan runs after launch; it is done once the helper exists and its init flag is false
		// again.
		Until.until(() -> Global.m_processUtils != null && !Global.m_bProcessUtilsInit);
		list = (ProcessListActivity) SettingsTest.tab(main, R.id.NavigateBarItem_monitoring);
		// Lets the tab finish any loading dialog and posted work before a test reads its rows.
		settle();
	}

	@Test
	public void listsRunningAppsAndStopsOnlyMarkedOnes() throws Exception {
		// Three rows, one per running process: Alpha, Bravo and this app itself. Offline is
		// installed but not running.
		assertEquals(3, rows().getCount());
		assertEquals("Alpha", Global.m_processUtils.getProcessRunningItems().get(0).getName());
		assertEquals("Bravo", Global.m_processUtils.getProcessRunningItems().get(1).getName());
		// Row 1 is Bravo, so Bravo is the marked row and Alpha stays unmarked.
		tapCheck(1);
		// Asked for Bravo's row twice, as between measure and layout, the list shows it unmarked.
		ListView view = (ListView) list.findViewById(R.id.process_listview);
		rows().getView(1, null, view);
		View row = rows().getView(1, null, view);
		assertEquals("Bravo", ((TextView) row.findViewById(R.id.item_text)).getText().toString());
		// The marked state is read from the resource id the check image was created from.
		assertEquals(R.drawable.green_ball_check, shadowOf(((ImageView) row.findViewById(R.id.item_check)).getDrawable()).getCreatedFromResId());
		// The device ends Alpha's process once it is stopped.
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// This must be set before the button is pressed, because the reload after stopping reads
		// the process list again.
		shadowOf(am).setProcesses(Arrays.asList(process("com.example.bravo"), process(app.getPackageName())));
		list.findViewById(R.id.btn_process_operator).performClick();
		// Alpha, the unmarked row, is the package passed to killBackgroundProcesses.
		assertEquals("com.example.alpha", shadowOf(am).getBackgroundPackage());

		// A layout pass after the reload and before the new list is set.
		Until.until(() -> Global.m_processUtils.getProcessRunningItems().size() == 2 && !Global.m_bProcessUtilsInit);
		// A forced measure and layout while the new data is loaded but not yet shown in the list.
		view.requestLayout();
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		settle();
		// Only Bravo and this app remain, and Bravo is now first.
		assertEquals(2, rows().getCount());
		assertEquals("Bravo", ((ProcessItem) rows().getItem(0)).getName());
	}

	@Test
	public void dataWallRefusesCheckedAppOnMobileInterfaces() throws Exception {
		// Turns the firewall on; the switch text and ProcessUtils.isEnabled both follow it.
		list.findViewById(R.id.btn_wall_switch).performClick();
		settle();
		assertTrue(ProcessUtils.isEnabled(app));
		assertEquals("防火墙：开", ((TextView) list.findViewById(R.id.btn_wall_switch_text)).getText().toString());
		// Picks the mobile-data wall; all three running apps are still listed.
		list.findViewById(R.id.process_list_wall).performClick();
		assertEquals(3, rows().getCount());
		// Marks Alpha, uid 10051, so it is the only uid that gets rules.
		tapCheck(0);
		list.findViewById(R.id.btn_process_operator).performClick();
		settle();
		assertEquals("规则已应用", ShadowToast.getTextOfLatestToast());
		String log = iptablesLog();
		// In the default mode, a marked uid gets one REJECT line per mobile interface, rmnet0 and
		// pdp0 here. Bravo's uid 10052 appears nowhere.
		assertTrue(log, log.contains("-A netkaka -o rmnet0 -m owner --uid-owner 10051 -j REJECT"));
		assertTrue(log, log.contains("-A netkaka -o pdp0 -m owner --uid-owner 10051 -j REJECT"));
		assertFalse(log, log.contains("10052"));
		// The marked uids are also saved, as text, under the data-uid preference.
		assertEquals("10051", app.getSharedPreferences(Consts.PREFS_NAME, Context.MODE_PRIVATE).getString(Consts.PREF_DATA_UIDS, ""));
	}

	@Test
	public void whitelistLetsOnlyCheckedAppsThroughAndSwitchingOffPurges() throws Exception {
		// Whitelist mode is set through the shared preferences before the wall is switched on, so
		// the rules are built in that mode.
		app.getSharedPreferences("NetKaKaWallPrefs", Context.MODE_PRIVATE).edit().putString("BlockMode", "whitelist").commit();
		list.findViewById(R.id.btn_wall_switch).performClick();
		settle();
		// Picks the Wi-Fi wall, whose rules go on eth0.
		list.findViewById(R.id.process_list_wifi_wall).performClick();
		tapCheck(1);
		list.findViewById(R.id.btn_process_operator).performClick();
		settle();
		String log = iptablesLog();
		// In whitelist mode, the marked uid gets a RETURN that must come directly before the
		// catch-all REJECT on eth0. With the REJECT first, the uid would be refused too.
		assertTrue(log, log.contains("-A netkaka -o eth0 -m owner --uid-owner 10052 -j RETURN\n-A netkaka -o eth0 -j REJECT"));
		assertFalse(log, log.contains("10051"));

		// Switching off flushes the netkaka chain as the last logged command and disables the
		// operator button.
		list.findViewById(R.id.btn_wall_switch).performClick();
		settle();
		assertFalse(ProcessUtils.isEnabled(app));
		assertTrue(iptablesLog().endsWith("-F netkaka\n"));
		assertEquals("防火墙已关闭", ShadowToast.getTextOfLatestToast());
		assertEquals("防火墙：关", ((TextView) list.findViewById(R.id.btn_wall_switch_text)).getText().toString());
		assertFalse(list.findViewById(R.id.btn_process_operator).isEnabled());
	}

	@Test
	public void missingIptablesFailsTheRulesAndIsReinstalled() throws Exception {
		File iptables = new File(app.getFilesDir(), "iptables_g1");
		// Deleting the iptables binary from the files directory makes applying the rules fail with
		// a toast.
		assertTrue(iptables.delete());
		list.findViewById(R.id.process_list_wall).performClick();
		list.findViewById(R.id.btn_process_operator).performClick();
		settle();
		assertEquals("规则应用失败", ShadowToast.getTextOfLatestToast());

		// A stub that only exits with status 1 is put back in place of the binary.
		Files.write(iptables.toPath(), "#!/bin/sh\nexit 1\n".getBytes("UTF-8"));
		// assertBinaries returns true, replaces the stub with a script that logs to iptables.log,
		// and marks it executable.
		assertTrue(ProcessUtils.assertBinaries(app, false));
		assertTrue(new String(Files.readAllBytes(iptables.toPath()), "UTF-8").contains("iptables.log"));
		assertTrue(iptables.canExecute());
	}
}
