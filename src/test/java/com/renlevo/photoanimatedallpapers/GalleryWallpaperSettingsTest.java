/*
 * Drives the settings screen in Robolectric: its list of preferences, the values it stores, the ad
 * views after a failed load, and the round trip through the photo picker. The static helpers tap,
 * openPicker and confirm are also used by Start. Robolectric does not carry a result from one
 * activity to another, so confirm hands the picker's result to the settings itself.
 */
package com.renlevo.photoanimatedallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.renlevo.photoanimatedallpapers.utils.AdMobUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryWallpaperSettingsTest {

	/**
	 * Both the count and the keys are checked, so a preference added to the screen must be added
	 * here too.
	 */
	private static final String[] KEYS = { "folder", "transition", "timer", "shuffle",
			"clickToChange", "stretching", "trim", "rotate", "scrolling" };

	/**
	 * Reads straight from the file, so the test sees what the settings screen committed rather
	 * than what it shows.
	 */
	private final SharedPreferences stored = RuntimeEnvironment.getApplication()
			.getSharedPreferences("com.apptera.photowallanimatedwallpapers", Context.MODE_PRIVATE);

	/** Taps the entry of the given key in the settings list. */
	static void tap(GalleryWallpaperSettings settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every entry whose key matches is clicked.
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void listsEveryPreferenceAndStoresThemInTheNamedFile() {
		GalleryWallpaperSettings settings = Robolectric.setupActivity(GalleryWallpaperSettings.class);
		assertEquals(KEYS.length, settings.getListView().getAdapter().getCount());
		for (String key : KEYS) {
			assertNotNull(key, settings.findPreference(key));
		}
		tap(settings, "shuffle");
		// The fallback of true makes this fail unless a false was actually stored, so one tap must
		// turn shuffle off.
		assertFalse(stored.getBoolean("shuffle", true));
	}

	@Test
	public void hidesTheFailedBannerAndCountsTheFailedInterstitialAsDone() throws Exception {
		GalleryWallpaperSettings settings = Robolectric.setupActivity(GalleryWallpaperSettings.class);
		// Runs the posted ad loads, which fail with a network error.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, settings.findViewById(R.id.adView).getVisibility());
		// Reads the field by its name, so renaming the settings' ad field breaks this test.
		AdMobUtils ad = ReflectionHelpers.getField(settings, "ad");
		assertTrue(ad.isLoadAds());
	}

	/** Taps "folder" and opens the picker that the settings started for a result. */
	static CustomGalleryActivity openPicker(GalleryWallpaperSettings settings) {
		tap(settings, "folder");
		ShadowActivity.IntentForResult started = shadowOf(settings)
				.getNextStartedActivityForResult();
		assertEquals(2, started.requestCode);
		return Robolectric.buildActivity(CustomGalleryActivity.class, started.intent).setup()
				.get();
	}

	/** Taps the picker's button and hands its result back to the settings as Android does. */
	static void confirm(GalleryWallpaperSettings settings, CustomGalleryActivity picker) {
		picker.findViewById(R.id.btnGalleryOk).performClick();
		// receiveResult finds the request by the intent the picker was started with, so the
		// settings get request code 2 together with the picker's result code and data.
		shadowOf(settings).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	private static void pick(GalleryWallpaperSettings settings, int... positions) {
		CustomGalleryActivity picker = openPicker(settings);
		GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
		// notes.txt is left out and c.jpeg at the storage root counts, which gives three.
		assertEquals(3, grid.getAdapter().getCount());
		for (int position : positions) {
			// Each click toggles, so a position given twice ends up unpicked.
			grid.performItemClick(null, position, position);
		}
		confirm(settings, picker);
	}

	@Test
	public void folderPicksPhotosOnStorageAndKeepsTheOldSelectionWhenNoneArePicked()
			throws Exception {
		File a = WallpaperHost.photo("DCIM/a.jpg", 40, 30, Color.RED);
		WallpaperHost.photo("DCIM/notes.txt", 40, 30, Color.BLACK);
		File b = WallpaperHost.photo("Pictures/b.png", 30, 40, Color.BLUE);
		WallpaperHost.photo("c.jpeg", 30, 30, Color.GREEN);
		GalleryWallpaperSettings settings = Robolectric.setupActivity(GalleryWallpaperSettings.class);

		pick(settings);
		// With nothing picked the picker sends no path, and folder stays unwritten.
		assertFalse(stored.contains("folder"));

		pick(settings, 0, 1);
		// The order is a then b because the picker joins paths in sorted grid order.
		assertEquals(a + "," + b, stored.getString("folder", null));
		// both start picked: a tap on the first leaves the second
		pick(settings, 0);
		assertEquals(b.toString(), stored.getString("folder", null));
	}
}
