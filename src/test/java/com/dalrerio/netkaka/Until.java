package com.dalrerio.netkaka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for the app's worker threads: runs the main looper until a condition holds (10 s at most). */
final class Until {
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Until at least that many dialogs have been shown and all of them are closed again. */
	static void dialogsClosed(int shown) throws InterruptedException {
		until(() -> {
			if (ShadowDialog.getShownDialogs().size() < shown) {
				return false;
			}
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}
}
