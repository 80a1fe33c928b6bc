package com.renlevo.photoanimatedallpapers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

/**
 * Bitmap operations the wallpaper engine uses to fit a photo to the screen.
 */
public class BitmapHelper {

	// how far each colour channel may stray from the edge's colour and still count as border
	private static final int TOLERANCE = 24;

	/**
	 * The three helpers below differ only in the flags they pass to sizeTrimmable.
	 */
	public static float sizeTrimmableLeft(Bitmap b) {
		return sizeTrimmable(b, false, false);
	}

	public static float sizeTrimmableRight(Bitmap b) {
		return sizeTrimmable(b, false, true);
	}

	public static float sizeTrimmableTop(Bitmap b) {
		return sizeTrimmable(b, true, false);
	}

	public static float sizeTrimmableBottom(Bitmap b) {
		return sizeTrimmable(b, true, true);
	}

	/**
	 * Gives the fraction of the columns (or rows) from one edge whose pixels all match the colour
	 * of that edge's first pixel. Each side scans short of the middle, so two opposite sides
	 * always leave at least one line of a photo that is one colour all over.
	 */
	private static float sizeTrimmable(Bitmap b, boolean rows, boolean fromEnd) {
		int lines = rows ? b.getHeight() : b.getWidth();
		int length = rows ? b.getWidth() : b.getHeight();
		// The reference colour is the edge's first pixel: the leftmost one of a row edge, or the
		// topmost one of a column edge.
		int edge = fromEnd ? lines - 1 : 0;
		int colour = rows ? b.getPixel(0, edge) : b.getPixel(edge, 0);
		int count = 0;
		// At most (lines - 1) / 2 lines are counted. A 100-pixel width allows 49 columns, giving
		// 0.49, and a 50-pixel height allows 24 rows, giving 0.48.
		for (; count < (lines - 1) / 2; count++) {
			int line = fromEnd ? lines - 1 - count : count;
			for (int i = 0; i < length; i++) {
				int pixel = rows ? b.getPixel(i, line) : b.getPixel(line, i);
				if (Math.abs(Color.red(pixel) - Color.red(colour)) > TOLERANCE
						|| Math.abs(Color.green(pixel) - Color.green(colour)) > TOLERANCE
						|| Math.abs(Color.blue(pixel) - Color.blue(colour)) > TOLERANCE) {
					// The first line with any pixel outside the tolerance ends the scan, and the
					// lines before it are the border.
					return (float) count / lines;
				}
			}
		}
		return (float) count / lines;
	}

	public static Bitmap doRotate(Bitmap b, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A quarter turn swaps the width and the height.
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
	}

	public static Bitmap doTrim(Bitmap b, int left, int right, int top, int bottom) {
		// left + right must stay below the width, and top + bottom below the height, or
		// createBitmap throws.
		return Bitmap.createBitmap(b, left, top, b.getWidth() - left - right,
				b.getHeight() - top - bottom);
	}

	public static Bitmap doScale(Bitmap b, float factor) {
		return Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * factor),
				Math.round(b.getHeight() * factor), true);
	}
}
