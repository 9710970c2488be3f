/*
 * Walks the six More-menu entries in order, clicking each list position and checking its effect.
 * Position 0 is a feedback dialog. Its OK writes nothing while the opinion is empty. Once text is
 * entered, it writes the trimmed contact, a colon and the opinion to Collector's comment file,
 * shows a toast and closes the dialog. Positions 1, 2, 3 and 5 start intents: the report screen,
 * wireless settings, a chooser wrapping a text share, and the about screen. Position 4 stores help
 * HTML in Global, and the help page is then built by hand from the started intent.
 */
package com.dalrerio.netkaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.ui.AboutActivity;
import com.dalrerio.netkaka.ui.MainActivity;
import com.dalrerio.netkaka.ui.ReportActivity;
import com.dalrerio.netkaka.ui.WebActivity;
import com.gfan.sdk.statistics.Collector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.Device;

/** J15: each entry of the More tab does its action; feedback reaches Collector only with text. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	@Test
	public void menuEntriesDoTheirActions() throws Exception {
		Device.boot();
		MainActivity main = Device.launch();
		Activity more = SettingsTest.tab(main, R.id.NavigateBarItem_More);
		ListView menu = (ListView) more.findViewById(R.id.more_listView_menu);
		// Six entries, matching the positions 0 to 5 clicked below.
		assertEquals(6, menu.getAdapter().getCount());

		menu.performItemClick(null, 0, 0);
		Dialog feedback = ShadowDialog.getLatestDialog();
		File comments = new File(main.getFilesDir(), Collector.COMMENT_FILE);
		// With the opinion empty, OK writes no file and leaves the field's hint telling the user
		// to enter an opinion.
		feedback.findViewById(R.id.feekback_ok).performClick();
		assertFalse(comments.exists());
		assertEquals("请先写下您的意见", ((EditText) feedback.findViewById(R.id.feekback_edit_bug_opinion)).getHint().toString());
		((EditText) feedback.findViewById(R.id.feekback_edit_bug_opinion)).setText("提醒太晚");
		((EditText) feedback.findViewById(R.id.feekback_edit_relation)).setText(" 13800000000 ");
		feedback.findViewById(R.id.feekback_ok).performClick();
		// The write and the toast are posted, so the looper must run before the file is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The contact typed as " 13800000000 " is stored without its spaces, in front of the
		// opinion.
		assertEquals("13800000000: 提醒太晚\n", new String(Files.readAllBytes(comments.toPath()), "UTF-8"));
		assertEquals("反馈已发送，谢谢！", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isShowing());

		menu.performItemClick(null, 1, 0);
		assertEquals(ReportActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		menu.performItemClick(null, 2, 0);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(more).getNextStartedActivity().getAction());
		menu.performItemClick(null, 3, 0);
		// The share entry starts a chooser, so the ACTION_SEND intent sits in the chooser's
		// EXTRA_INTENT.
		Intent share = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(more.getString(R.string.about_btn_recommendation_sms_text), share.getStringExtra(Intent.EXTRA_TEXT));

		menu.performItemClick(null, 4, 0);
		Intent help = shadowOf(more).getNextStartedActivity();
		// The help HTML is set in Global before the web activity reads it.
		assertTrue(Global.getWebViewParam().strDataString.contains("<h3>"));
		// Robolectric only records started activities, so the web page is built here from the same
		// intent.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, help).setup().get();
		WebView page = (WebView) web.findViewById(R.id.webview_web_control);
		assertTrue(shadowOf(page).getLastLoadData().data.contains("<h3>"));
		// Robolectric loads no page, so this plays the WebView: a start for each load and reload, one finish.
		WebViewClient client = shadowOf(page).getWebViewClient();
		for (int i = 0; i < 3; i++) {
			client.onPageStarted(page, "about:blank", null);
		}
		client.onPageFinished(page, "about:blank");
		// After the single finish, every dialog shown during the test, loading dialogs included,
		// must be closed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}

		menu.performItemClick(null, 5, 0);
		assertEquals(AboutActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}
}
