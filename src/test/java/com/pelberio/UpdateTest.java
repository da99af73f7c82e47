/*
 * Drives the More tab's About dialog against a local update server to check that an update is
 * offered only when the server reports a higher version. Accepting the offer shows a progress
 * dialog, downloads the package, and leads to an install intent whose file holds exactly the
 * served bytes. askUpdate opens About, checks its title and presses its negative button to start
 * the version check. The test then reads the newest dialog to see what followed. It ends by
 * checking the help dialog's title and text.
 */
package com.pelberio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelberio.host.Host;
import com.pelberio.host.UpdateServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/** Job 23: More → About → update: a newer version is offered, downloaded and handed to the installer. */
	@Test
	public void aboutUpdateOffersNewerVersionOnlyAndHelpShowsText() throws Exception {
		// The apk bytes below are what both servers hand out, so the downloaded file can later be
		// compared byte for byte.
		MoreActivity more = (MoreActivity) App.start(0).tab("more_tab", null);
		byte[] apk = "PK\3\4 newer build".getBytes("UTF-8");
		try (UpdateServer server = new UpdateServer(1, apk)) { // the manifest's versionCode
			AlertDialog about = askUpdate(more);
			// No newer dialog appeared, so when the versions are equal the About dialog stays the
			// latest and no offer is made.
			assertSame(about, ShadowAlertDialog.getLatestAlertDialog());
		}
		// Version 2 is above the manifest's 1, so this time the check must produce an offer titled
		// with R.string.update.
		try (UpdateServer server = new UpdateServer(2, apk)) {
			askUpdate(more);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(more.getString(R.string.update), shadowOf(offer).getTitle());
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs pending work so the progress dialog opened by the positive click exists before
			// it is read.
			Host.idle(0);
			AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(progress.findViewById(R.id.progress));
			// Blocks until the download finishes and closes the progress dialog, within the limit
			// passed to Host.until.
			Host.until(() -> !progress.isShowing(), 15000);
		}
		Intent install = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Reads the file the intent's URI points at; equal bytes show the download was stored
		// unchanged.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		more.findViewById(R.id.button5).performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.getString(R.string.seclist_help), shadowOf(help).getTitle());
		TextView text = (TextView) ((ViewGroup) shadowOf(help).getView()).getChildAt(0);
		assertEquals(more.getString(R.string.helptext), text.getText().toString());
	}

	/**
	 * The negative button of About is what starts the update check; idling afterwards lets the
	 * check's result dialog be shown before the caller reads it.
	 */
	static AlertDialog askUpdate(MoreActivity more) {
		more.findViewById(R.id.button4).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SmartHomeII v1.0", shadowOf(about).getTitle());
		about.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle(0);
		return about;
	}
}
