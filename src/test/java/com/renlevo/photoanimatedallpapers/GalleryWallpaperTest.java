/*
 * Runs the wallpaper engine inside WallpaperHost, which keeps every posted frame, and checks what
 * it draws. Each test stores its photos and settings first, because the host's engine reads them
 * when it starts. It then moves the main looper's clock with idle so that timers and transitions
 * run. Points such as 180, 320 and 355, 320 are read as the middle and the right edge of a 360 by
 * 640 screen, and colourAt rounds each channel so that translucent drawing compares as a plain
 * colour.
 */
package com.renlevo.photoanimatedallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GalleryWallpaperTest {

	private static final int RED = Color.RED, BLUE = Color.BLUE;
	/**
	 * This is the file the engine and MountReceiver read their settings from.
	 */
	private static final String SETTINGS = GalleryWallpaper.GalleryEngine.SHARED_PREFS_NAME;

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Stores the settings and a red and a blue portrait photo as the picked folder. */
	private static SharedPreferences.Editor twoPhotos(String transition) throws Exception {
		// Screen-sized portraits, so whichever photo is shown covers the middle point.
		File red = WallpaperHost.photo("red.png", 360, 640, RED);
		File blue = WallpaperHost.photo("blue.png", 360, 640, BLUE);
		// Shuffle off keeps the folder's order, red then blue. The timer is a string, the way list
		// preferences store their values.
		return prefs(SETTINGS).edit()
				.putString("folder", red + "," + blue).putString("transition", transition)
				.putString("timer", "3000").putBoolean("shuffle", false).putBoolean("trim", false);
	}

	/** The colour at a point with the engine's alpha of 180 taken off: each channel on or off. */
	private static int colourAt(Bitmap frame, int x, int y) {
		int pixel = frame.getPixel(x, y);
		// Red drawn at alpha 180 over black reads about 180 in red and 0 in the other channels,
		// which rounds to pure RED.
		return Color.rgb(Color.red(pixel) > 150 ? 255 : 0, Color.green(pixel) > 150 ? 255 : 0,
				Color.blue(pixel) > 150 ? 255 : 0);
	}

	private static void idle(long millis) {
		// Advances the looper clock and runs what falls due, so idle(3000) lets one three-second
		// timer fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void showsThePickedPhotosInOrderEveryTimer() throws Exception {
		twoPhotos("0").commit();
		WallpaperHost host = new WallpaperHost();
		host.start();
		assertEquals(RED, colourAt(host.lastFrame(), 180, 320));
		idle(3000);
		assertEquals(BLUE, colourAt(host.lastFrame(), 180, 320));
		// The engine keeps a position under imageno in a separate file, and after the first switch
		// it must read 2.
		assertEquals(2, prefs("your_prefs").getInt("imageno", 0));
		idle(3000);
		assertEquals(RED, colourAt(host.lastFrame(), 180, 320));

		// more than 200 picked photos
		StringBuilder folder = new StringBuilder();
		for (int i = 0; i < 201; i++) {
			// Only the first of the 201 photos is blue, so a blue start shows that the long list
			// begins at its first entry.
			folder.append(',').append(WallpaperHost.photo(i + ".png", 36, 64, i == 0 ? BLUE : RED));
		}
		// Clearing the stored position stops the earlier count from choosing the start photo.
		prefs("your_prefs").edit().clear().commit();
		prefs(SETTINGS).edit().putString("folder", folder.substring(1)).commit();
		WallpaperHost many = new WallpaperHost();
		many.start();
		assertEquals(BLUE, colourAt(many.lastFrame(), 180, 320));
	}

	@Test
	public void anUnreadablePhotoIsPassedOverAfterBeingHiddenAndShown() throws Exception {
		File broken = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
		// Text under a .jpg name, which no decoder can read.
		Files.write(broken.toPath(), "not a photo".getBytes());
		File red = WallpaperHost.photo("red.png", 360, 640, RED);
		prefs(SETTINGS).edit().putString("folder", broken + "," + red)
				.putString("timer", "3000").putBoolean("shuffle", false).commit();
		WallpaperHost host = new WallpaperHost();
		GalleryWallpaper.GalleryEngine engine = host.start();
		// After being hidden and shown, the engine is expected to pass over the broken file within
		// one timer and show red.
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		idle(3000);
		assertEquals(RED, colourAt(host.lastFrame(), 180, 320));
	}

	@Test
	public void fadeAndSlideDrawIntermediateFrames() throws Exception {
		twoPhotos("1").commit();
		WallpaperHost fade = new WallpaperHost();
		fade.start();
		idle(0);
		int first = Color.red(fade.frames.get(0).getPixel(180, 320));
		// The first frame's red must lie strictly between black and the final value, which proves
		// a fade step was drawn.
		assertTrue(first > 0 && first < Color.red(fade.lastFrame().getPixel(180, 320)));

		twoPhotos("3").commit();
		WallpaperHost slide = new WallpaperHost();
		slide.start();
		idle(0);
		// Transition "3" slides: halfway through, the blue photo covers the left edge while the
		// right edge is still black.
		Bitmap partly = slide.frames.get(slide.frames.size() / 2);
		assertEquals(BLUE, colourAt(partly, 5, 320));
		assertEquals(Color.BLACK, colourAt(partly, 355, 320));
		assertEquals(BLUE, colourAt(slide.lastFrame(), 355, 320));
	}

	@Test
	public void trimsThePlainBorderAndRotatesALandscapePhoto() throws Exception {
		// red on the left, green on the right, in a white border
		Bitmap photo = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(photo);
		Paint paint = new Paint();
		paint.setColor(RED);
		// Each border is 40 pixels, so sizeTrimmableLeft gives 40 / 640 = 0.0625 and
		// sizeTrimmableTop gives 40 / 360, about 0.11.
		canvas.drawRect(40, 40, 320, 320, paint);
		paint.setColor(Color.GREEN);
		canvas.drawRect(320, 40, 600, 320, paint);
		// Trim and rotate are left unset, so the engine's defaults must both trim and turn the
		// photo.
		prefs(SETTINGS).edit()
				.putString("folder", WallpaperHost.photo("landscape.png", photo).toString())
				.commit();
		WallpaperHost host = new WallpaperHost();
		host.start();
		Bitmap frame = host.lastFrame();
		// turned a quarter clockwise, the left half is on top
		assertEquals(RED, colourAt(frame, 180, 150));
		assertEquals(Color.GREEN, colourAt(frame, 180, 490));
		// uncut, the turned photo would fill the screen with its border at the edges
		assertEquals(Color.BLACK, colourAt(frame, 2, 320));
		assertEquals(Color.BLACK, colourAt(frame, 180, 2));
	}

	@Test
	public void stretchesASmallPhotoAndFollowsTheHomeScreensScrolling() throws Exception {
		// Scaled to the height, 400 becomes 640 and 300 becomes 480, which is wider than the 360
		// screen, so the corner is red.
		prefs(SETTINGS).edit()
				.putString("folder", WallpaperHost.photo("small.png", 300, 400, RED).toString())
				.putBoolean("trim", false).putBoolean("stretching", true).commit();
		WallpaperHost stretched = new WallpaperHost();
		stretched.start();
		// it needs more height than width, so it is scaled to the height and fills the screen
		assertEquals(RED, colourAt(stretched.lastFrame(), 2, 2));

		// a photo as wide as two screens, red on the left and blue on the right
		Bitmap wide = Bitmap.createBitmap(720, 640, Bitmap.Config.ARGB_8888);
		wide.eraseColor(BLUE);
		Paint paint = new Paint();
		paint.setColor(RED);
		new Canvas(wide).drawRect(0, 0, 360, 640, paint);
		prefs(SETTINGS).edit()
				.putString("folder", WallpaperHost.photo("wide.png", wide).toString())
				.putBoolean("stretching", false).putBoolean("rotate", false).commit();
		WallpaperHost host = new WallpaperHost();
		GalleryWallpaper.GalleryEngine engine = host.start();
		// Asks for a wallpaper two screens wide, the same as the photo's own width.
		engine.onDesiredSizeChanged(720, 640);
		assertEquals(RED, colourAt(host.lastFrame(), 180, 320));
		// An xPixels of -360 shifts the drawing one screen left, which brings the blue half to the
		// middle.
		engine.onOffsetsChanged(1f, 0f, 1f, 0f, -360, 0);
		assertEquals(BLUE, colourAt(host.lastFrame(), 180, 320));
	}

	private static void doubleTap(GalleryWallpaper.GalleryEngine engine) {
		long t = SystemClock.uptimeMillis();
		// Two 50 ms taps 150 ms apart, close enough together to count as a double tap.
		engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
		engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void doubleTapChangesThePhotoOnlyWithClickToChange() throws Exception {
		twoPhotos("0").putString("timer", "60000").commit();
		WallpaperHost host = new WallpaperHost();
		GalleryWallpaper.GalleryEngine engine = host.start();
		int drawn = host.frames.size();
		doubleTap(engine);
		// Without clickToChange the double tap must draw nothing new.
		assertEquals(drawn, host.frames.size());

		// This changes while the engine runs, so the engine must pick up settings changes live.
		prefs(SETTINGS).edit()
				.putBoolean("clickToChange", true).commit();
		doubleTap(engine);
		assertEquals(BLUE, colourAt(host.lastFrame(), 180, 320));
	}

	/** Whether the frame has anything but black where the engine centres its messages. */
	private static boolean hasText(Bitmap frame) {
		// A band of rows around row 320, checked across the full width.
		for (int y = 295; y < 325; y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				if (frame.getPixel(x, y) != Color.BLACK) {
					return true;
				}
			}
		}
		return false;
	}

	/** Hands a media broadcast to the receivers that the manifest declares for it. */
	private static void broadcast(String action) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action, Uri.fromFile(Environment.getExternalStorageDirectory()));
		// Receivers are looked up from the manifest and created by class name, as the system
		// would, so a receiver absent from the manifest never runs here.
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance())
					.onReceive(app, intent);
		}
	}

	@Test
	public void saysNoImagesFoundAndThenSdCardNotAvailable() throws Exception {
		WallpaperHost host = new WallpaperHost();
		host.start();
		Bitmap noImages = host.lastFrame();
		assertTrue(hasText(noImages));

		// The storage state changes before the broadcast, so anything that checks Environment
		// already sees the card gone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		broadcast(Intent.ACTION_MEDIA_UNMOUNTED);
		// Five seconds give the engine time to redraw after the unmount.
		idle(5000);
		SharedPreferences settings = prefs(SETTINGS);
		assertFalse(settings.getBoolean(GalleryWallpaperSettings.IS_MOUNTED, true));
		assertTrue(hasText(host.lastFrame()));
		assertFalse(noImages.sameAs(host.lastFrame()));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		broadcast(Intent.ACTION_MEDIA_MOUNTED);
		// The mounted broadcast must set the flag back, and the fallback of false makes this fail
		// unless true was written.
		assertTrue(settings.getBoolean(GalleryWallpaperSettings.IS_MOUNTED, false));
	}
}
