/*
 * Shows the wallpaper settings screen, built from an XML preference resource and kept in a named
 * shared-preferences file, with a banner and an interstitial ad. Tapping the folder entry opens
 * CustomGalleryActivity with the current folder list. Its result is a comma-joined "path" string,
 * which is saved under the folder key and split back into the array used for the next launch. The
 * activity registers itself as a preference listener in onCreate and unregisters in onDestroy.
 */
package com.renlevo.photoanimatedallpapers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;

import com.renlevo.photoanimatedallpapers.utils.AdMobUtils;

public class GalleryWallpaperSettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String TRANSITION_KEY = "transition";
	public static final String SHUFFLE_KEY = "shuffle";
	public static final String TIMER_KEY = "timer";
	public static final String CLICK_TO_CHANGE_KEY = "clickToChange";
	public static final String FOLDER_KEY = "folder";
	public static final String STRETCHING_KEY = "stretching";
	public static final String TRIM_KEY = "trim";
	public static final String ROTATE_KEY = "rotate";
	public static final String SCROLLING_KEY = "scrolling";
	public static final String IS_MOUNTED = "isMounted";

	public static final int NO_TRANSITION = 0;
	public static final int FADE_TRANSITION = 1;
	public static final int FILL_TRANSITION = 2;
	public static final int SLIDE_RIGHT_TRANSITION = 3;
	public static final int SLIDE_LEFT_TRANSITION = 4;
	public static final int SLIDE_UP_TRANSITION = 5;
	public static final int SLIDE_DOWN_TRANSITION = 6;
	public static final int RANDOM_TRANSITION = 7;

	private ListPreference folders;
	private AdMobUtils ad;
	// selected folder paths, comma separated in the "folder" preference
	String[] separated = new String[0];

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Every read and write here goes to this named file rather than the default preferences,
		// so other code must open it by the same name.
		getPreferenceManager().setSharedPreferencesName(
				"com.apptera.photowallanimatedwallpapers");
		addPreferencesFromResource(R.xml.wallpaper_settings);
		setContentView(R.layout.setting_layout);

		this.getListView().setBackgroundColor(Color.WHITE);
		this.getListView().setCacheColorHint(Color.WHITE);
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// Falls back to "/" when nothing is saved, giving a one-element array; a stored "a,b"
		// gives two entries.
		separated = getPreferenceManager().getSharedPreferences().getString(
				"folder", "/").split(",");
		ad = new AdMobUtils(this);
		ad.loadBanner(R.id.adView);
		// Set to false before loading so the interstitial shows as soon as it loads; left unset,
		// the load callback would unbox null.
		ad.setInterstitialVisible(false);
		ad.loadInterstitial();
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// The folder entry opens the photo picker with the current selection; its result comes
		// back with request code 2.
		if (FOLDER_KEY.equals(preference.getKey())) {
			startActivityForResult(new Intent(this, CustomGalleryActivity.class)
					.putExtra(FOLDER_KEY, separated), 2);
			return true;
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result code is not checked, so the request code alone selects this branch.
		if (requestCode == 2) {
			try {
				String path = intent.getStringExtra("path");

				// Updating the array together with the stored string keeps the next picker launch
				// in step with the saved selection.
				separated = path.split(",");
				getPreferenceManager().getSharedPreferences().edit()
						.putString(FOLDER_KEY, path).commit();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private class BasicDialogPreference extends DialogPreference {

		public BasicDialogPreference(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
		}

		public BasicDialogPreference(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}

}
