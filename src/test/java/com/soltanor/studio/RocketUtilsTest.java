/*
 * Tests each RocketUtils helper against an unstarted Robolectric activity. Before each call the
 * test sets shadow state, such as the telephony device id, the account list or the locale
 * qualifiers, and then asserts the returned value. The tests also cover fallbacks: "" and 0 for
 * unknown packages, "Unknown" with no Google account, and "" before any referrer is stored.
 */
package com.soltanor.studio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RocketUtilsTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();

	@Test
	public void getCPFromRawFileReadsTheAsset()
	{
		// A null or empty path both read the default asset, which holds "direct"; a path that
		// doesn't exist gives "" instead of throwing.
		assertEquals("direct", RocketUtils.getCPFromRawFile(activity, null));
		assertEquals("direct", RocketUtils.getCPFromRawFile((Context) activity, ""));
		assertEquals("", RocketUtils.getCPFromRawFile(activity, "raw/missing"));
	}

	@Test
	public void getCPNameFromRefererGivesTheStoredReferrer()
	{
		// Before any broadcast this helper returns "", unlike getReferer, which returns "others".
		assertEquals("", RocketUtils.getCPNameFromReferer(activity));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=partner"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=partner", RocketUtils.getCPNameFromReferer(activity));
	}

	@Test
	public void getSysIdJoinsDeviceIdAndModel()
	{
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		// The id is "android-", the telephony device id, "-" and Build.MODEL, so this device id
		// gives "android-356938035643809-" followed by the model.
		assertEquals("android-356938035643809-" + Build.MODEL, RocketUtils.getSysId(activity));
	}

	@Test
	public void getAccountNameTakesTheFirstGoogleAccount()
	{
		// With no accounts the result is "Unknown"; accounts of other types are skipped, and of
		// the two com.google accounts the one added first wins.
		assertEquals("Unknown", RocketUtils.getAccountName(activity));
		AccountManager accounts = AccountManager.get(activity);
		shadowOf(accounts).addAccount(new Account("player@mail.example", "com.other"));
		shadowOf(accounts).addAccount(new Account("first@gmail.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("second@gmail.com", "com.google"));
		assertEquals("first@gmail.com", RocketUtils.getAccountName(activity));
	}

	/**
	 * The fr-rCA qualifier sets the locale to French (Canada), so the language is "fr" and the
	 * country "CA".
	 */
	@Test
	@Config(qualifiers = "fr-rCA")
	public void languageAndCountryFollowTheLocale()
	{
		assertEquals("fr", RocketUtils.getLanguage(activity));
		assertEquals("CA", RocketUtils.getCountry(activity));
	}

	@Test
	public void versionsOfInstalledAndUnknownPackages()
	{
		assertEquals("com.game.space.shooter2", activity.getPackageName());
		assertEquals("1.0", RocketUtils.getVersionName(activity, activity.getPackageName()));
		assertEquals(1, RocketUtils.getVersionCode(activity, activity.getPackageName()));
		// An uninstalled package gives "" for the name and 0 for the code rather than an
		// exception.
		assertEquals("", RocketUtils.getVersionName(activity, "com.not.installed"));
		assertEquals(0, RocketUtils.getVersionCode(activity, "com.not.installed"));
	}

	@Test
	public void shareOpensAChooserWithPlainText()
	{
		RocketUtils.share(activity, "Subject", "Play with me", "Share via");
		// share starts a chooser rather than the send intent itself, so the ACTION_SEND intent is
		// read back from the chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", inner.getType());
		assertEquals("Subject", inner.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Play with me", inner.getStringExtra(Intent.EXTRA_TEXT));
	}
}
