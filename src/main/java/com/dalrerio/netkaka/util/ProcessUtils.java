/*
 * Lists the running apps and the installed apps that hold the INTERNET permission, and turns the
 * apps marked for mobile data or WiFi into iptables rules. getRunProcess fills both lists and the
 * UI sets marks on their items. applyIptablesRules reads those marks from the shared instance in
 * Global, saves them as uid strings in preferences, and writes a shell script that runs through
 * su. assertBinaries has to copy the bundled iptables into the files directory first, because the
 * rule scripts call it by that path. forceKillProcess works on the running list, so it sees only
 * what the last getRunProcess loaded.
 */
package com.dalrerio.netkaka.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.model.Consts;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.model.ProcessItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Running apps and the per-app firewall. The firewall keeps its rules in the iptables chain
 * CHAIN, filled by a script that runs through su with the app's own copy of iptables.
 */
public class ProcessUtils {
	/**
	 * Name of the chain that is hooked into OUTPUT; every rule the scripts add or flush lives in
	 * this chain.
	 */
	private static final String CHAIN = "netkaka";
	/**
	 * File name under getFilesDir() for the bundled iptables copy; assertBinaries writes it and
	 * iptablesPath points at it.
	 */
	private static final String IPTABLES = "iptables_g1";
	private static final String SCRIPT = "netkaka_rules.sh";
	private static final String PREF_ENABLED = "Enabled";

	private final Context m_context;
	/**
	 * Replaced as a whole by getRunProcess, both sorted by name so rows keep their order.
	 */
	private List<ProcessItem> m_lstRunning = new ArrayList<ProcessItem>();
	/**
	 * Installed apps that hold INTERNET; each item carries the data and WiFi marks that
	 * applyIptablesRules saves.
	 */
	private List<ProcessItem> m_lstInstalled = new ArrayList<ProcessItem>();

	public ProcessUtils(Context context) {
		m_context = context;
	}

	/**
	 * Returns the live list, not a copy, so force-stop marks that callers set on its items are
	 * what forceKillProcess later reads.
	 */
	public List<ProcessItem> getProcessRunningItems() {
		return m_lstRunning;
	}

	public List<ProcessItem> getProcessItems() {
		return m_lstInstalled;
	}

	/**
	 * Reloads the running apps and the installed apps that may use the network.
	 */
	public void getRunProcess() {
		PackageManager pm = m_context.getPackageManager();
		ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);

		// Both lists are built in locals and assigned only at the end, so the fields keep the old
		// lists until both new ones are sorted.
		List<ProcessItem> lstRunning = new ArrayList<ProcessItem>();
		// Packages already seen. A process whose package was already added is skipped, so an app
		// with several processes gives one row. The same set is used below to mark installed apps
		// as running.
		Set<String> setPackages = new HashSet<String>();
		List<ActivityManager.RunningAppProcessInfo> lstProcess = am.getRunningAppProcesses();
		if (lstProcess != null) {
			for (ActivityManager.RunningAppProcessInfo info : lstProcess) {
				// Takes the first package of the process, or the process name when pkgList is null
				// or empty.
				String strPackage = (info.pkgList != null && info.pkgList.length > 0) ? info.pkgList[0] : info.processName;
				if (!setPackages.add(strPackage)) {
					continue;
				}
				try {
					// A package that PackageManager cannot find throws NameNotFoundException and
					// is dropped with no row.
					ProcessItem item = newItem(pm, pm.getApplicationInfo(strPackage, 0));
					item.setIsrunning(true);
					lstRunning.add(item);
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}

		// Marks come from the saved uid strings, not from the current lists, so marks changed
		// since the last applyIptablesRules are lost on reload.
		Set<Integer> setData = loadUids(m_context, Consts.PREF_DATA_UIDS);
		Set<Integer> setWifi = loadUids(m_context, Consts.PREF_WIFI_UIDS);
		List<ProcessItem> lstInstalled = new ArrayList<ProcessItem>();
		for (ApplicationInfo appInfo : pm.getInstalledApplications(0)) {
			if (pm.checkPermission(android.Manifest.permission.INTERNET, appInfo.packageName) != PackageManager.PERMISSION_GRANTED) {
				continue;
			}
			ProcessItem item = newItem(pm, appInfo);
			// Marks are stored per uid, so apps that share a uid all get the same marks.
			item.setSelected_data(setData.contains(appInfo.uid));
			item.setSelected_wifi(setWifi.contains(appInfo.uid));
			item.setIsrunning(setPackages.contains(appInfo.packageName));
			lstInstalled.add(item);
		}

		// Sorts by label ignoring case, then by package name, so two apps with the same label keep
		// a fixed order.
		Comparator<ProcessItem> byName = new Comparator<ProcessItem>() {
			public int compare(ProcessItem a, ProcessItem b) {
				int nRet = a.getName().compareToIgnoreCase(b.getName());
				return nRet != 0 ? nRet : a.getPackageName().compareTo(b.getPackageName());
			}
		};
		Collections.sort(lstRunning, byName);
		Collections.sort(lstInstalled, byName);
		m_lstRunning = lstRunning;
		m_lstInstalled = lstInstalled;
	}

	private static ProcessItem newItem(PackageManager pm, ApplicationInfo appInfo) {
		ProcessItem item = new ProcessItem();
		item.setName(appInfo.loadLabel(pm).toString());
		item.setUid(appInfo.uid);
		item.setIcon(appInfo.loadIcon(pm));
		item.setPackageName(appInfo.packageName);
		return item;
	}

	/**
	 * Stops the running apps still marked for force stop, never this app itself.
	 */
	public void forceKillProcess() {
		ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ProcessItem item : m_lstRunning) {
			if (item.isForceStop() && !item.getPackageName().equals(m_context.getPackageName())) {
				am.killBackgroundProcesses(item.getPackageName());
			}
		}
	}

	/**
	 * Only reads the stored flag, which defaults to false; neither this method nor setEnabled
	 * applies or purges rules.
	 */
	public static boolean isEnabled(Context context) {
		return context.getSharedPreferences(Consts.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PREF_ENABLED, false);
	}

	public static void setEnabled(Context context, boolean bEnabled) {
		context.getSharedPreferences(Consts.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(PREF_ENABLED, bEnabled).commit();
	}

	/**
	 * Saves the checked uids, then refills the chain: blacklist refuses the checked apps on their
	 * interfaces, whitelist lets only them through.
	 */
	public static boolean applyIptablesRules(Context context, boolean showErrors) {
		// With no ProcessUtils loaded, the saved uids stay as they are and the rules are rebuilt
		// from them.
		if (Global.m_processUtils != null) {
			Set<Integer> setData = new HashSet<Integer>();
			Set<Integer> setWifi = new HashSet<Integer>();
			for (ProcessItem item : Global.m_processUtils.getProcessItems()) {
				if (item.isSelected_data()) {
					setData.add(item.getUid());
				}
				if (item.isSelected_wifi()) {
					setWifi.add(item.getUid());
				}
			}
			context.getSharedPreferences(Consts.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(Consts.PREF_DATA_UIDS, joinUids(setData))
				.putString(Consts.PREF_WIFI_UIDS, joinUids(setWifi)).commit();
		}

		// Block mode is read from a different preferences file than the uids; any value other than
		// "whitelist", including a missing one, means blacklist.
		boolean bWhitelist = "whitelist".equals(context.getSharedPreferences("NetKaKaWallPrefs", Context.MODE_PRIVATE).getString("BlockMode", "blacklist"));
		String ipt = iptablesPath(context);
		StringBuilder script = new StringBuilder();
		// The order matters. First create the chain, hiding the error if it already exists. Then
		// remove an old OUTPUT jump so a repeat apply does not add a second one, and insert the
		// jump at the top of OUTPUT. Last, flush the old rules. The insert and flush end the
		// script with exit 1 or 2, which runScript treats as failure.
		script.append(ipt).append(" -N ").append(CHAIN).append(" 2>/dev/null\n");
		script.append(ipt).append(" -D OUTPUT -j ").append(CHAIN).append(" 2>/dev/null\n");
		script.append(ipt).append(" -I OUTPUT -j ").append(CHAIN).append(" || exit 1\n");
		script.append(ipt).append(" -F ").append(CHAIN).append(" || exit 2\n");
		// Rules are built from the uids just saved, so both branches above end up using the same
		// source.
		appendRules(script, ipt, DeviceEnum.RMNET0.deviceIds, loadUids(context, Consts.PREF_DATA_UIDS), bWhitelist);
		appendRules(script, ipt, DeviceEnum.WIFI0.deviceIds, loadUids(context, Consts.PREF_WIFI_UIDS), bWhitelist);
		return runScript(context, script.toString(), showErrors);
	}

	/**
	 * For each interface, adds one rule per uid, then in whitelist mode a final REJECT for that
	 * interface. Example: interfaces a and b, uid 10050, whitelist: the rules are a RETURN 10050,
	 * a REJECT, b RETURN 10050, b REJECT, so only 10050 gets through on a and b. In whitelist mode
	 * with no uids, each interface gets only the REJECT.
	 */
	private static void appendRules(StringBuilder script, String ipt, String[] interfaces, Set<Integer> uids, boolean bWhitelist) {
		for (String strInterface : interfaces) {
			for (Integer uid : uids) {
				script.append(ipt).append(" -A ").append(CHAIN).append(" -o ").append(strInterface)
					.append(" -m owner --uid-owner ").append(uid).append(bWhitelist ? " -j RETURN" : " -j REJECT").append(" || exit 3\n");
			}
			if (bWhitelist) {
				script.append(ipt).append(" -A ").append(CHAIN).append(" -o ").append(strInterface).append(" -j REJECT || exit 3\n");
			}
		}
	}

	/**
	 * Flushes the chain but leaves the chain and the OUTPUT jump in place, so the empty chain lets
	 * all traffic through.
	 */
	public static boolean purgeIptables(Context context, boolean showErrors) {
		return runScript(context, iptablesPath(context) + " -F " + CHAIN + "\n", showErrors);
	}

	public static boolean hasRootAccess(Context context, boolean showErrors) {
		try {
			// A nonzero exit, or su failing to start, counts as no root access.
			if (runAsRoot("exit 0").exitCode == 0) {
				return true;
			}
		} catch (IOException e) {
		}
		if (showErrors) {
			Toast.makeText(context, R.string.mode_has_not_root, Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * Installs raw/iptables_g1 as the app's iptables, with the run bit, when it is missing or
	 * differs.
	 */
	public static boolean assertBinaries(Context context, boolean showErrors) {
		File file = new File(context.getFilesDir(), IPTABLES);
		try {
			// The whole resource and the whole installed file are read into memory and compared
			// byte by byte; when they are equal, nothing is written.
			byte[] data = readAll(context.getResources().openRawResource(R.raw.iptables_g1));
			if (!file.exists() || !Arrays.equals(data, readAll(new FileInputStream(file)))) {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			// canExecute is checked first, so setExecutable runs only when the bit is missing; if
			// setting the bit fails, the method returns false.
			if (file.canExecute() || file.setExecutable(true)) {
				return true;
			}
		} catch (IOException e) {
		}
		if (showErrors) {
			Toast.makeText(context, context.getString(R.string.rules_apply_fail) + ": " + file, Toast.LENGTH_LONG).show();
		}
		return false;
	}

	private static String iptablesPath(Context context) {
		return new File(context.getFilesDir(), IPTABLES).getAbsolutePath();
	}

	/**
	 * Parses a uid string such as "10050|10061" into {10050, 10061}. Empty pieces are skipped, so
	 * a missing key gives an empty set.
	 */
	private static Set<Integer> loadUids(Context context, String key) {
		Set<Integer> uids = new HashSet<Integer>();
		String strUids = context.getSharedPreferences(Consts.PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
		for (String strUid : strUids.split("\\|")) {
			if (strUid.length() > 0) {
				uids.add(Integer.valueOf(strUid));
			}
		}
		return uids;
	}

	/**
	 * The inverse of loadUids: {10050, 10061} becomes "10050|10061", in set iteration order, with
	 * no separator before the first uid.
	 */
	private static String joinUids(Set<Integer> uids) {
		StringBuilder sb = new StringBuilder();
		for (Integer uid : uids) {
			sb.append(sb.length() > 0 ? "|" : "").append(uid);
		}
		return sb.toString();
	}

	/**
	 * Writes the script to a file and runs it with sh under su, so the whole multi-line script
	 * runs in one shell. The output of a failed run, or the exception message, goes into the
	 * toast.
	 */
	private static boolean runScript(Context context, String script, boolean showErrors) {
		String strOutput;
		try {
			File file = new File(context.getFilesDir(), SCRIPT);
			FileWriter writer = new FileWriter(file);
			try {
				writer.write(script);
			} finally {
				writer.close();
			}
			RootResult result = runAsRoot("sh " + file.getAbsolutePath());
			if (result.exitCode == 0) {
				return true;
			}
			strOutput = result.output;
		} catch (IOException e) {
			strOutput = e.getMessage();
		}
		if (showErrors) {
			Toast.makeText(context, context.getString(R.string.rules_apply_fail) + ": " + strOutput, Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * Exit code and combined stdout and stderr of one su call.
	 */
	private static class RootResult {
		int exitCode;
		String output;
	}

	private static RootResult runAsRoot(String command) throws IOException {
		ProcessBuilder builder = new ProcessBuilder("su", "-c", command);
		// stderr is merged into stdout, so one full read drains both streams before waitFor.
		builder.redirectErrorStream(true);
		Process process = builder.start();
		RootResult result = new RootResult();
		result.output = new String(readAll(process.getInputStream()), "UTF-8");
		try {
			result.exitCode = process.waitFor();
		} catch (InterruptedException e) {
			// An interrupt is reported as IOException, so callers treat it as a failed command.
			throw new IOException(e);
		}
		return result;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads until read returns -1; the finally block closes the stream on success and on
			// error.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
