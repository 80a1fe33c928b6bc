package com.renlevo.photoanimatedallpapers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the "isMounted" setting, which the wallpaper reads to tell a missing SD card from an
 * empty selection, in step with the system's media broadcasts.
 */
public class MountReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any action other than ACTION_MEDIA_MOUNTED stores false. commit writes before returning,
		// so the wallpaper reads the new value at once.
		context.getSharedPreferences(GalleryWallpaper.GalleryEngine.SHARED_PREFS_NAME,
				Context.MODE_PRIVATE).edit()
				.putBoolean(GalleryWallpaperSettings.IS_MOUNTED,
						Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()))
				.commit();
	}
}
