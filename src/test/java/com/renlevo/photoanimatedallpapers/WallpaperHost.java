package com.renlevo.photoanimatedallpapers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import sun.misc.Unsafe;

/**
 * Does for the wallpaper what the phone's wallpaper host does and Robolectric does not: a
 * screen-sized surface that keeps every posted frame, the desired size, visibility and onCreate.
 */
class WallpaperHost extends Surface {

	final List<Bitmap> frames = new ArrayList<Bitmap>();
	final GalleryWallpaper.GalleryEngine engine;
	private final Bitmap screen;

	/** Builds the engine on mounted storage; it reads the settings stored before this. */
	WallpaperHost() {
		// Storage must be mounted before the engine is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		engine = (GalleryWallpaper.GalleryEngine) Robolectric.setupService(GalleryWallpaper.class)
				.onCreateEngine();
		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// The screen is a single bitmap the size of the display.
		screen = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
	}

	/** Attaches the engine to this surface, makes it visible and calls onCreate. */
	GalleryWallpaper.GalleryEngine start() throws Exception {
		BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		// The holder hands out this surface, so the engine's canvas draws into the screen bitmap.
		holder.mSurface = this;
		holder.setSurfaceFrameSize(screen.getWidth(), screen.getHeight());
		// These are private Engine fields, and isVisible() reads mReportedVisible.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		ReflectionHelpers.setField(engine, "mReportedVisible", true);
		// allocateInstance makes the wrapper without running its constructor.
		Unsafe unsafe = ReflectionHelpers.getStaticField(Unsafe.class, "theUnsafe");
		Object wrapper = unsafe.allocateInstance(
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		// The engine's desired minimum width and height are read from these fields.
		ReflectionHelpers.setField(wrapper, "mReqWidth", screen.getWidth());
		ReflectionHelpers.setField(wrapper, "mReqHeight", screen.getHeight());
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		// onCreate comes last, once the surface and the fields above are in place.
		engine.onCreate(holder);
		return engine;
	}

	Bitmap lastFrame() {
		// Throws if nothing has been drawn yet.
		return frames.get(frames.size() - 1);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public Canvas lockCanvas(Rect inOutDirty) {
		// The dirty rectangle is ignored and every frame draws over the same bitmap, so anything a
		// frame leaves undrawn stays from the frame before.
		return new Canvas(screen);
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		// Each post stores a copy, because the screen bitmap is drawn over again.
		frames.add(screen.copy(Bitmap.Config.ARGB_8888, false));
	}

	/** Writes a photo as a PNG file on the emulated external storage. */
	static File photo(String name, Bitmap bitmap) throws Exception {
		return save(bitmap, new File(Environment.getExternalStorageDirectory(), name));
	}

	static File save(Bitmap bitmap, File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG keeps the colours exact, and the quality value does not apply to it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** A photo of one colour. */
	static File photo(String name, int width, int height, int colour) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return photo(name, bitmap);
	}
}
