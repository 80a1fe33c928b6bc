package com.renlevo.photoanimatedallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start (not a test): runs the app in Robolectric as a phone would and writes what it shows
 * to target/run. -Dphotos=DIR is the phone's storage, -Dsettings=key=value,... are tapped in the
 * settings screen, -Dseconds=N (default 15) is how long the wallpaper runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private static final File OUT = new File("target/run");

	private static void write(Bitmap picture, String name) throws Exception {
		System.out.println("wrote " + WallpaperHost.save(picture, new File(OUT, name)));
	}

	private static Bitmap window(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		return picture;
	}

	@Test
	public void run() throws Exception {
		OUT.mkdirs();
		// Old frames are deleted first, so a shorter run leaves none behind from before.
		for (File old : OUT.listFiles()) {
			old.delete();
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// listFiles gives null for anything but a readable directory, and then no photos are
		// copied.
		File[] photos = new File(System.getProperty("photos", "-")).listFiles();
		for (int i = 0; photos != null && i < photos.length; i++) {
			// Only the top level is copied, straight into the storage root.
			Files.copy(photos[i].toPath(),
					new File(Environment.getExternalStorageDirectory(), photos[i].getName())
							.toPath());
		}

		// the wallpaper chooser opens the settings
		GalleryWallpaperSettings settings = Robolectric.setupActivity(GalleryWallpaperSettings.class);
		write(window(settings), "settings.png");
		CustomGalleryActivity picker = GalleryWallpaperSettingsTest.openPicker(settings);
		write(window(picker), "picker.png");
		GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
		// Every photo found is picked.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			grid.performItemClick(null, i, i);
		}
		GalleryWallpaperSettingsTest.confirm(settings, picker);

		for (String setting : System.getProperty("settings", "").split(",")) {
			if (setting.isEmpty()) {
				continue;
			}
			// Each setting must have the form key=value; one without "=" throws here.
			String key = setting.split("=")[0];
			String value = setting.split("=")[1];
			Preference preference = settings.findPreference(key);
			if (preference instanceof ListPreference) {
				GalleryWallpaperSettingsTest.tap(settings, key);
				AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
				// findIndexOfValue gives -1 for a value the list does not offer.
				int index = ((ListPreference) preference).findIndexOfValue(value);
				dialog.getListView().performItemClick(null, index, index);
				// The preference closes its dialog through a post on the dialog's window, which
				// Robolectric never attaches; the preference hears of the dismissal on the looper.
				dialog.dismiss();
				shadowOf(Looper.getMainLooper()).idle();
			} else if (((CheckBoxPreference) preference).isChecked() != Boolean.parseBoolean(value)) {
				GalleryWallpaperSettingsTest.tap(settings, key);
			}
		}
		// The host is built after the settings are set, since the engine reads them when it is
		// built.
		WallpaperHost host = new WallpaperHost();
		host.start();
		// The wallpaper runs on the main looper's clock for the given seconds, not in real time.
		shadowOf(Looper.getMainLooper()).idleFor(
				Duration.ofSeconds(Long.parseLong(System.getProperty("seconds", "15"))));
		for (int i = 0; i < host.frames.size(); i++) {
			// Three-digit numbers keep up to 1000 frame files in order when sorted by name.
			write(host.frames.get(i), String.format("frame-%03d.png", i));
		}
	}
}
