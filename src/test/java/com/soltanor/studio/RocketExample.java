package com.soltanor.studio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The program's start: it does the part of the Play Store and of the game's Unity scripts, and no more.
// Run it with: mvn -q test -Dtest=RocketExample -Dreferrer=...
@RunWith(RobolectricTestRunner.class)
public class RocketExample
{
	@Test
	public void run() throws Exception
	{
		// The Play Store: the install-referrer broadcast, through the application context.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		// The referrer comes from the -Dreferrer property; when it is not given, the extra is
		// null.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", System.getProperty("referrer")));
		// Idling the main looper delivers the broadcast to the receiver, so the calls below see
		// what it stored.
		shadowOf(Looper.getMainLooper()).idle();

		// The Unity scripts: the calls, on the game's Activity.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String packageName = activity.getPackageName();
		System.out.println("getReferer: " + RocketReferralReceiver.getReferer(activity));
		System.out.println("getCPNameFromReferer: " + RocketUtils.getCPNameFromReferer(activity));
		System.out.println("getCPFromRawFile: " + RocketUtils.getCPFromRawFile(activity, null));
		System.out.println("getDeviceID: " + RocketReferralReceiver.getDeviceID(activity));
		System.out.println("id: " + RocketReferralReceiver.id(activity));
		System.out.println("getSysId: " + RocketUtils.getSysId(activity));
		System.out.println("getAccountName: " + RocketUtils.getAccountName(activity));
		System.out.println("getLanguage: " + RocketUtils.getLanguage(activity));
		System.out.println("getCountry: " + RocketUtils.getCountry(activity));
		System.out.println("getVersionName: " + RocketUtils.getVersionName(activity, packageName));
		System.out.println("getVersionCode: " + RocketUtils.getVersionCode(activity, packageName));
		RocketUtils.share(activity, "Space Shooter", "I just beat level 3 in Space Shooter 2!", "Share your score");
		// The share call starts a chooser, and the share intent itself is carried in its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		System.out.println("share: " + chooser.getStringExtra(Intent.EXTRA_TITLE) + " / " + shared.getStringExtra(Intent.EXTRA_TEXT));

		// Let the receiver's install report go out before the run ends.
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			// Only threads started after the snapshot are joined, such as the receiver's report,
			// so threads the runner already had are left alone.
			if (!before.contains(thread))
			{
				// Each join waits at most 30 seconds, so a report that hangs delays the run but
				// does not stall it.
				thread.join(30000);
			}
		}
	}
}
