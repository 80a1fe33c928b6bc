/*
 * Turns a double tap into a faded image change on the wallpaper engine, but only when that engine
 * allows click-to-change.
 */
package com.renlevo.photoanimatedallpapers;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DoubleTapGestureListener extends
		GestureDetector.SimpleOnGestureListener {
	private final GalleryWallpaper.GalleryEngine galleryEngine;

	public DoubleTapGestureListener(GalleryWallpaper.GalleryEngine galleryEngine) {
		this.galleryEngine = galleryEngine;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (galleryEngine.allowClickToChange()) {
			galleryEngine.showfadeoutImage();
		}

		// Returns true even when ignored, so every double tap counts as consumed.
		return true;
	}
}
