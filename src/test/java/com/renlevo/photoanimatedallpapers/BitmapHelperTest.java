package com.renlevo.photoanimatedallpapers;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapHelperTest {

	private static Bitmap bitmap(int background, int colour, int left, int top, int right,
			int bottom) {
		// The bitmap is 100 x 50, so the side fractions are per 100 columns and the top and bottom
		// fractions per 50 rows. drawRect leaves out its right and bottom edges.
		Bitmap b = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		b.eraseColor(background);
		Paint paint = new Paint();
		paint.setColor(colour);
		new Canvas(b).drawRect(left, top, right, bottom, paint);
		return b;
	}

	@Test
	public void trimFractionsCountOnlyPlainBorderLines() {
		// white round a photo: 10 columns left, 20 right, 5 rows top, 10 bottom; an off-white
		// patch in the left border still counts as border
		Bitmap bordered = bitmap(Color.WHITE, Color.RED, 10, 5, 80, 40);
		// 0xF0 is 15 below white's 0xFF in each channel, which is inside the tolerance of 24.
		bordered.setPixel(3, 20, 0xFFF0F0F0);
		assertEquals(0.1f, BitmapHelper.sizeTrimmableLeft(bordered), 0.001f);
		// The red ends at x 80, leaving columns 80 to 99: 20 of 100.
		assertEquals(0.2f, BitmapHelper.sizeTrimmableRight(bordered), 0.001f);
		assertEquals(0.1f, BitmapHelper.sizeTrimmableTop(bordered), 0.001f);
		// The red ends at y 40, leaving rows 40 to 49: 10 of 50.
		assertEquals(0.2f, BitmapHelper.sizeTrimmableBottom(bordered), 0.001f);

		// red and blue quarters, crosswise: no edge is plain
		Bitmap borderless = bitmap(Color.BLUE, Color.RED, 0, 0, 50, 25);
		// A red bitmap drawn at (50, 25) covers the bottom right quarter, so every edge line
		// changes colour partway along.
		new Canvas(borderless).drawBitmap(bitmap(Color.RED, Color.RED, 0, 0, 0, 0), 50, 25, null);
		assertEquals(0f, BitmapHelper.sizeTrimmableLeft(borderless), 0f);
		assertEquals(0f, BitmapHelper.sizeTrimmableRight(borderless), 0f);
		assertEquals(0f, BitmapHelper.sizeTrimmableTop(borderless), 0f);
		assertEquals(0f, BitmapHelper.sizeTrimmableBottom(borderless), 0f);

		// one colour all over: each side stops short of the middle, so something is left
		Bitmap plain = bitmap(Color.GRAY, Color.GRAY, 0, 0, 0, 0);
		// (100 - 1) / 2 = 49 columns of 100, and (50 - 1) / 2 = 24 rows of 50.
		assertEquals(0.49f, BitmapHelper.sizeTrimmableLeft(plain), 0.001f);
		assertEquals(0.48f, BitmapHelper.sizeTrimmableBottom(plain), 0.001f);
	}
}
