package com.renlevo.photoanimatedallpapers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.File;
import java.util.Random;

import static com.renlevo.photoanimatedallpapers.GalleryWallpaperSettings.NO_TRANSITION;
import static com.renlevo.photoanimatedallpapers.GalleryWallpaperSettings.FADE_TRANSITION;
import static com.renlevo.photoanimatedallpapers.GalleryWallpaperSettings.FILL_TRANSITION;
import static com.renlevo.photoanimatedallpapers.GalleryWallpaperSettings.SLIDE_RIGHT_TRANSITION;
import static com.renlevo.photoanimatedallpapers.GalleryWallpaperSettings.SLIDE_LEFT_TRANSITION;
import static com.renlevo.photoanimatedallpapers.GalleryWallpaperSettings.SLIDE_UP_TRANSITION;
import static com.renlevo.photoanimatedallpapers.GalleryWallpaperSettings.SLIDE_DOWN_TRANSITION;
import static com.renlevo.photoanimatedallpapers.GalleryWallpaperSettings.RANDOM_TRANSITION;

public class GalleryWallpaper extends WallpaperService {
	
	@Override
	public void onCreate() {
		super.onCreate();        // for the activity life cycle

	}

	@Override
    public void onDestroy() {	
		super.onDestroy();
	}
	
	@Override
	public Engine onCreateEngine() {
		return new GalleryEngine();
	}
	
	public class GalleryEngine extends Engine implements OnSharedPreferenceChangeListener {
        
		private static final String TAG = "GalleryEngine";
		public static final String SHARED_PREFS_NAME = "com.apptera.photowallanimatedwallpapers";
	
		private int desiredMinimumWidth;

		private final Handler handler = new Handler();
				
		/**
		 * Objects to create the animation
		 */
		private final Random randGen = new Random();
		
		private final Runnable animate = new Runnable() {
			public void run() {
				showNewImage();
			}
		};
		
		private final Runnable outanimate = new Runnable() {
			public void run() {
				showfadeoutImage();
			}
		};

		/**
		 * Information about the currently drawn image
		 */
		private int screenHeight,screenWidth;
		/**
		 * Read once when the engine is built; drawBitmap and drawTextHelper later use this same
		 * Rect as the base for their destination rectangles.
		 */
		private Rect surfaceFrame = getSurfaceHolder().getSurfaceFrame();
		private final BitmapFactory.Options options = new BitmapFactory.Options();
		private final BitmapFactory.Options optionsScale = new BitmapFactory.Options();
		private Bitmap currentBitmap = null;
		private File currentFile = null;
		private long timer = 5000; // Every 5 seconds
		private long timeStarted = 0;
		private final Paint noImagesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Boolean isRandom = false;

		/**
		 * Our preferences
		 */
		private boolean isRotate,isScrolling,isStretch,isTrim,isMounted,isShuffle;
		private File[] images;
		private float xOffset;
		private float xOffsetStep;
		private int xPixelOffset;

		private boolean imageIsSetup = false; // Whether the image has been
												// rotated/stretched/trimmed
												// yet
		
		// Keep track of the current transition
		public int transition;
		 int i=0;
		 int x;
		 int y;
		 /**
		  * Pool of transition codes used in random mode; codes 1 to 6 match the branches in
		  * drawBitmap, showNewImage and showfadeoutImage.
		  */
		 int randomTransitions[] = {FADE_TRANSITION, FILL_TRANSITION, SLIDE_RIGHT_TRANSITION,
				SLIDE_UP_TRANSITION, SLIDE_DOWN_TRANSITION, SLIDE_LEFT_TRANSITION};
		

		// preferences
		SharedPreferences sp;   
		/*
		 * Construct the engine and register for preference change events
		 */
		public GalleryEngine() {
			super();
			
			// Setup the image painter
			imagePaint.setAlpha(180);
	
			// options for image loading
			options.inTempStorage = new byte[16 * 1024];
			// Both decode option sets share one 16 KB scratch buffer, so only one decode may run
			// at a time; all decodes here happen on the handler thread.
			optionsScale.inTempStorage = options.inTempStorage;
			
			// The fallback decode keeps every fourth pixel in each direction, so a 4000x3000 image
			// loads as 1000x750, one sixteenth of the memory.
			optionsScale.inSampleSize = 4;
		
			
			// Configure the text painter
			noImagesPaint.setTextAlign(Align.CENTER);
			noImagesPaint.setColor(Color.GRAY);
			noImagesPaint.setTextSize(24);
			
			// Calling onSharedPreferenceChanged manually will reset all the
			// variables
			SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME,
					MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
			// Passing a null key loads every preference at once, so the fields hold valid values
			// before the first frame is drawn.
			onSharedPreferenceChanged(prefs, null);
			setTouchEventsEnabled(true);
			doubleTapDetector = new GestureDetector(
					new DoubleTapGestureListener(this));
			
			// Screen size must be known before drawBitmap runs, because it uses screenWidth and
			// screenHeight for the visible area.
			getScreenSize();

			
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.service.wallpaper.WallpaperService.Engine#onSurfaceDestroyed
		 * (android.view.SurfaceHolder)
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			//Stop the animation when changing the wallpaper
			handler.removeCallbacks(fadeAnimate);
			handler.removeCallbacks(fadeoutAnimate);
			handler.removeCallbacks(fillAnimate);
			handler.removeCallbacks(animate);
		}

		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// The pixel offset is stored negated, so a launcher scroll to the right moves the
			// image left; the redraw is skipped when nothing changed.
			if (this.xPixelOffset != xPixelOffset * -1
					|| this.xOffset != xOffset
					|| this.xOffsetStep != xOffsetStep) {
				this.xPixelOffset = xPixelOffset * -1;
				this.xOffset = xOffset;
				this.xOffsetStep = xOffsetStep;
				//Redraw the bitmap to the new position

				//ANIMATION
				dx = xPixelOffset;
			
					drawBitmap(currentBitmap);
				
			}
		}

		float dx = 0;
		
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE)
					.unregisterOnSharedPreferenceChangeListener(this);
			//Stop the animation when changing the wallpaper
			handler.removeCallbacks(fadeAnimate);
			handler.removeCallbacks(fadeoutAnimate);
			handler.removeCallbacks(fillAnimate);
			handler.removeCallbacks(animate);
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.service.wallpaper.WallpaperService.Engine#onCreate(android
		 * .view.SurfaceHolder)
		 */
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			//To get the initial width of the desktop
			desiredMinimumWidth = getDesiredMinimumWidth();	
			showfadeoutImage();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.service.wallpaper.WallpaperService.Engine#onVisibilityChanged
		 * (boolean)
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			getScreenSize();
			if (visible) {
				if (currentFile != null
						&& (systemTime() - timeStarted) + 100 < timer) {
					// The bitmap may have been recycled while hidden, or may not have decoded, so it
					// is decoded again and must be set up again on the next draw.
					if (currentBitmap == null || currentBitmap.isRecycled()) {
						currentBitmap = BitmapFactory.decodeFile(currentFile
								.getAbsolutePath());
						imageIsSetup = false;
					}
					drawBitmap(currentBitmap);
					handler.postDelayed(animate,
							timer - (systemTime() - timeStarted));
				} else
					showNewImage();
			} else {
				// While hidden, every pending animation step is dropped so no drawing is attempted
				// on an invisible surface.
				handler.removeCallbacks(fadeAnimate);
				handler.removeCallbacks(fadeoutAnimate);
				handler.removeCallbacks(fillAnimate);
				handler.removeCallbacks(animate);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.service.wallpaper.WallpaperService.Engine#onDesiredSizeChanged
		 * (int, int)
		 */
		@Override
		public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
			super.onDesiredSizeChanged(desiredWidth, desiredHeight);
			Log.v(TAG, "onDesiredSizeChanged");
			getScreenSize();
			desiredMinimumWidth = desiredWidth;

			drawBitmap(currentBitmap);
		}

		private void getScreenSize() {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display d = w.getDefaultDisplay();
			d.getMetrics(dm);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				screenWidth = dm.heightPixels;
				screenHeight = dm.widthPixels;
			}
			screenHeight = dm.heightPixels;
			screenWidth = dm.widthPixels;
		}

		/**
		 * Helper method that draws the given bitmap to the surface and clears
		 * the screen
		 * 
		 * @param b
		 *            the image to be drawn
		 */
		private void drawBitmap(Bitmap b) {
			/* The background bitmap is now the given bitmap */
			
			Rect rectOrigin =null,rectF = surfaceFrame,window=null,dstWindow=surfaceFrame;
			if (b == null) {
				Log.d("GalleryEngine", "b == null!");
			} else {

				SurfaceHolder holder = getSurfaceHolder();

				// Setup needed variables
				int width = desiredMinimumWidth;
				if (surfaceFrame == null) {
					Log.d("GalleryEngine", "surfaceFrame == null!");
				}
				if (!isScrolling) {
					width = screenWidth;
					xPixelOffset = 0;
				}
				// With a width of zero the ratio would be infinite, so nothing is drawn.
				if(width == 0){
					Log.d("GalleryEngine", "virtualWidth == 0 !!");
				}
				else{
				int height = screenHeight;
				Log.d("GalleryEngine", "width = " + width + " height = " + height);
				float ratio;

				// Rotation, trimming and stretching run once per image; afterwards currentBitmap
				// holds the prepared bitmap and imageIsSetup stays true until a new image loads.
				if (b == currentBitmap && !imageIsSetup) {
					System.gc();
				
					
					// Initial setup the image (only done once per image)
					ratio = (float) width / height;
					float bmpRatio = (float) b.getWidth() / b.getHeight();

					// If trimming is turned on, trim the bitmap
					if (isTrim) {

						Matrix matrix = new Matrix();
						// A thumbnail about 50 pixels wide is enough to find the borders; the trim
						// sizes come back as fractions and are scaled up by the full width or
						// height.
						float scaleX = 50f;
						scaleX = scaleX / b.getWidth();
						float scaleY = scaleX * bmpRatio;
						matrix.postScale(scaleX, scaleY);
						Bitmap scaledBitmap = Bitmap.createBitmap(b, 0, 0,
								b.getWidth(), b.getHeight(), matrix, true);

						int left = (int) (BitmapHelper
								.sizeTrimmableLeft(scaledBitmap) * b
								.getWidth());
						int right = (int) (BitmapHelper
								.sizeTrimmableRight(scaledBitmap) * b
								.getWidth());
						int top = (int) (BitmapHelper
								.sizeTrimmableTop(scaledBitmap) * b.getHeight());
						int bottom = (int) (BitmapHelper
								.sizeTrimmableBottom(scaledBitmap) * b
								.getHeight());
						scaledBitmap.recycle();

						int adjustedWidth = b.getWidth() - left - right;
						int adjustedHeight = b.getHeight() - top - bottom;
						bmpRatio = (float) adjustedWidth
								/ (float) adjustedHeight;
					}
					
					// If rotating is turned on, and the picture and screen ratios are misaligned, and rotating would help, rotate 
					if ((isRotate)
							&& ((ratio > 1 && bmpRatio < 1) || (ratio < 1 && bmpRatio > 1))) {
						b = BitmapHelper.doRotate(b, 90f);
						bmpRatio = (float) b.getWidth() / b.getHeight();
					}
					// If trimming is turned on, trim the bitmap
					if (isTrim) {

						Matrix matrix = new Matrix();
						float scaleX = 100;
						scaleX = scaleX / b.getWidth();
						float scaleY = scaleX * bmpRatio;
						matrix.postScale(scaleX, scaleY);
						Bitmap scaledBitmap = Bitmap.createBitmap(b, 0, 0,
								b.getWidth(), b.getHeight(), matrix, true);

						// Each border is trimmed 10 pixels less than measured, and any negative
						// result is clamped to zero below.
						int left = (int) (BitmapHelper
								.sizeTrimmableLeft(scaledBitmap) * b
								.getWidth()) - 10;
						int right = (int) (BitmapHelper
								.sizeTrimmableRight(scaledBitmap) * b
								.getWidth()) - 10;
						int top = (int) (BitmapHelper
								.sizeTrimmableTop(scaledBitmap) * b.getHeight()) - 10;
						int bottom = (int) (BitmapHelper
								.sizeTrimmableBottom(scaledBitmap) * b
								.getHeight()) - 10;
						scaledBitmap.recycle();
					
						if (left < 0)
							left = 0;
						if (right < 0)
							right = 0;
						if (top < 0)
							top = 0;
						if (bottom < 0)
							bottom = 0;
						int adjustedWidth;
						int adjustedHeight;
						// Gives back trimmed pixels one per side per step on the axis that is too
						// short, until the image ratio is within 0.01 of the screen ratio or that
						// axis has nothing left to give back.
						do {
							adjustedWidth = b.getWidth() - left - right;
							adjustedHeight = b.getHeight() - top - bottom;
							bmpRatio = (float) adjustedWidth
									/ (float) adjustedHeight;
							if ((left != 0 || right != 0 || top != 0 || bottom != 0)
									&& (Math.abs(ratio - bmpRatio) < 0.01))
								break;
							if (bmpRatio < ratio) {
								if (left != 0 || right != 0) {
									if (left != 0)
										left--;
									if (right != 0)
										right--;
								} else {
									break;
								}
							} else {
								if (top != 0 || bottom != 0) {
									if (top != 0)
										top--;
									if (bottom != 0)
										bottom--;
								} else {
									break;
								}
							}
						} while (true);

						b = BitmapHelper.doTrim(b, left, right, top, bottom);
					}
					// If stretching is turned on, stretch the bitmap to fill
					// screen

					if (isStretch) {
						Log.d("GalleryEngine", "pic dimensions: "
								+ b.getWidth() + "x" + b.getHeight());
						float factor;
						// If the vertical has to be stretched more, stretch the
						// vertical axis
						if ((float) height / b.getHeight() > (float) width / b.getWidth()) {
							factor = (float) height / (float) b.getHeight();
							Log.d("GalleryEngine", "vertical scale: " + factor);
						}
						// Otherwise stretch the horizontal axis
						else {
							factor = (float) width / (float) b.getWidth();
							Log.d("GalleryEngine", "horizontal scale: "
									+ factor);
						}
						b = BitmapHelper.doScale(b, factor);
					}

					imageIsSetup = true;
					currentBitmap = b;
					System.gc();
				}
			
				/*
				 * set the rect and rectorigin of image according to their
				 * transions. here x and y denotes height and width of that
				 * image.
				 */
				// Calculate the margins which need to be used

				int topMargin = (b.getHeight() - height) / 2;
				int leftMargin = xPixelOffset + (b.getWidth() - width) / 2;

				// For transitions 2 to 6, x and y are the sizes reached so far by the animation,
				// so the drawn part of the image grows from the centre, the left, the right, the
				// bottom or the top edge.
				if (transition == FILL_TRANSITION) {
					rectOrigin = new Rect(0, 0, b.getWidth(), b.getHeight());
					rectF = new Rect(surfaceFrame);
					rectF.top = -topMargin + b.getHeight()/2 - y;
					rectF.bottom = -topMargin + b.getHeight()/2 + y;
					rectF.left = -leftMargin + b.getWidth()/2 - x;
					rectF.right = -leftMargin + b.getWidth()/2 + x;

				} else if (transition == SLIDE_RIGHT_TRANSITION) {
					rectOrigin = new Rect(0, 0, x, b.getHeight());
					rectF = new Rect(surfaceFrame);
					rectF.top = -topMargin ;
					rectF.bottom = -topMargin + b.getHeight();
					rectF.left = -leftMargin ;
					rectF.right = -leftMargin + x;
					
				}else if (transition == SLIDE_LEFT_TRANSITION) {
					rectOrigin = new Rect(b.getWidth() - y, 0, b.getWidth(), b.getHeight());
					rectF = new Rect(surfaceFrame);
					rectF.top = -topMargin ;
					rectF.bottom = -topMargin + b.getHeight() ;
					rectF.left = -leftMargin + b.getWidth() - y;
					rectF.right = -leftMargin + b.getWidth();				
				}else if (transition == SLIDE_UP_TRANSITION) {
					rectOrigin = new Rect(0, b.getHeight() - y, b.getWidth(), b.getHeight());
					rectF = new Rect(surfaceFrame);
					rectF.top = -topMargin + b.getHeight() - y;
					rectF.bottom = -topMargin + b.getHeight() ;
					rectF.left = -leftMargin ;
					rectF.right = -leftMargin + b.getWidth();				
				}else if (transition == SLIDE_DOWN_TRANSITION) {
					rectOrigin = new Rect(0, 0, b.getWidth(), y);
					rectF = new Rect(surfaceFrame);
					rectF.top = -topMargin  ;
					rectF.bottom = -topMargin + y ;
					rectF.left = -leftMargin;
					rectF.right = -leftMargin + b.getWidth();				
				}else if(transition==FADE_TRANSITION)
				{
					// A bitmap at least as large as the screen is cropped to the screen through a
					// source rectangle; a smaller one is drawn whole into a centred destination
					// rectangle.
					if(b.getWidth()>=width&&b.getHeight()>=height)
					{
						leftMargin = xPixelOffset + (b.getWidth() - width) / 2;
						window = new Rect(leftMargin, topMargin, surfaceFrame.right
							+ leftMargin, b.getHeight() - topMargin);
					}
					else
					{
						leftMargin = xPixelOffset + (b.getWidth() - width) / 2;
					 dstWindow = new Rect(surfaceFrame);
					dstWindow.top = -topMargin;
					dstWindow.bottom = b.getHeight() - topMargin;
					dstWindow.left = -leftMargin;
					dstWindow.right = -leftMargin + b.getWidth();
					}
					
				}
				else
				{
					if(b.getWidth()>=width&&b.getHeight()>=height)
					{
						leftMargin = xPixelOffset + (b.getWidth() - width) / 2;
						window = new Rect(leftMargin, topMargin, surfaceFrame.right
							+ leftMargin, b.getHeight() - topMargin);
					}
					else
					{
						leftMargin = xPixelOffset + (b.getWidth() - width) / 2;
					 dstWindow = new Rect(surfaceFrame);
					dstWindow.top = -topMargin;
					dstWindow.bottom = b.getHeight() - topMargin;
					dstWindow.left = -leftMargin;
					dstWindow.right = -leftMargin + b.getWidth();
					}
				}
				// Draw
				Canvas c = null;
				// The canvas is always released in finally once it was locked, so an exception
				// while drawing cannot leave the surface locked.
				try {
					// Lock the canvas down to reserve it for a brief moment
					c = holder.lockCanvas();

					// Only work if a valid canvas could be retrieved
					if (c != null) {
						// If there are images, draw the background image
						if (b != null) {
							// Set the background to black
							c.drawColor(Color.BLACK);

							// Draw the background within the bitmap's borders
							// with the appropriate
							// offset
							
							
							//ANIMATION
								
							
							
							
							if(transition==FADE_TRANSITION)
								c.drawBitmap(b,window,dstWindow,imagePaint);
							else if(transition==FILL_TRANSITION){
								c.drawBitmap(b,rectOrigin,rectF,imagePaint);
								
							}
							else if(transition==SLIDE_RIGHT_TRANSITION){
								c.drawBitmap(b,rectOrigin,rectF,imagePaint);
							}
							else if(transition==SLIDE_LEFT_TRANSITION){
								c.drawBitmap(b,rectOrigin,rectF,imagePaint);
							}
							else if(transition==SLIDE_UP_TRANSITION){
								c.drawBitmap(b,rectOrigin,rectF,imagePaint);
							}
							else if(transition==SLIDE_DOWN_TRANSITION){
								c.drawBitmap(b,rectOrigin,rectF,imagePaint);
							}
							else
								c.drawBitmap(b,window,dstWindow,imagePaint);
							
							
							
						}
					}
				} finally {
					// Lock is released even if something could get thrown
					if (c != null)
						holder.unlockCanvasAndPost(c);
				}
				}
			}
		}

		/**
		 * Double tap gesture detector
		 */
		private final GestureDetector doubleTapDetector;

		/**
		 * Passes touch events on to the double tap gesture detector
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			doubleTapDetector.onTouchEvent(event);
		}

		/* *********** IMAGE HANDLING *********** */

		/**
		 * Transition to show the next image in the list.
		 */
		protected void showNewImage() {
	
			File image;
			if(isRandom
			)
			{
				
				
				Random rand = new Random();  
				int  no = rand.nextInt(5); // this will give  numbers between 0 and 4. 
				// Picks one of the directional transitions at random; the index runs from 1 to 5
				// of randomTransitions, so the first entry is never chosen by this line.
				transition=randomTransitions[no+1];
				
			
			}
			
		
			if (images == null || images.length == 0) {
				if (!isMounted) {
					drawTextHelper(getString(R.string.sd_card_not_available));
				} else {
					drawTextHelper(getString(R.string.no_images_found));
				}
			} else {
				if (isShuffle) {
					
					image = images[randGen.nextInt(images.length)];
					
				} else {
				
				
					// In order mode the next index is kept in the "your_prefs" file, so the
					// sequence survives restarts of the engine; past the end it wraps to 0.
					sp=getSharedPreferences("your_prefs",MODE_PRIVATE);
					int imageNo=sp.getInt("imageno",0);

				
					if(imageNo < images.length){
						image = images[imageNo];
					}
					else{
						
						
						sp = getSharedPreferences("your_prefs", MODE_PRIVATE);
						Editor ed = sp.edit();
						ed.putInt("imageno",0);
						ed.commit();
						imageNo = 0;
						image = images[imageNo];
					}
				
				
					sp=getSharedPreferences("your_prefs",MODE_PRIVATE);
					Editor ed=sp.edit();
					ed.putInt("imageno",imageNo+1);
					ed.commit();
					
				
				}
				// The old bitmap is recycled before the next decode so both images never sit in
				// memory together.
				if (currentBitmap != null)
					currentBitmap.recycle();
				currentBitmap = null;
				System.gc();

				try {
					currentFile = image;
					currentBitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), options);

					imageIsSetup = false;

					startTransition();

				} catch (OutOfMemoryError oom) {
					try {
						System.gc();

						Log.i(TAG, "Image too big, attempting to scale.");
						currentBitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), optionsScale);
						imageIsSetup = false;
						// The scaled image comes in with the chosen transition, so a fill
						// schedules the next image itself and a fade starts from nothing.
						startTransition();
						Log.i(TAG, "Scale successful.");
					} catch (OutOfMemoryError oom2) {
						/*
						 * In the unlikely event that the image is too big even
						 * after scaling, try a different one.
						 */
						
						Log.e(TAG, "Scale failed: " + image.getAbsolutePath());
						showNewImage();
						return;
					}
				}
			}

			// If the engine is visible, start the rotation
			if (isVisible()) {
				handler.removeCallbacks(animate);
				// Only fade and plain modes schedule the fade-out here; the fill transitions
				// schedule the next image themselves when they finish.
				if(transition==FADE_TRANSITION)
					handler.postDelayed(outanimate,timer);
				else if(transition==NO_TRANSITION)
				{
					handler.postDelayed(outanimate,timer);
				}
				timeStarted = systemTime();
			}
		}
		
		/**
		 * Brings currentBitmap in with the current transition: fade from nothing, fill or slide
		 * from nothing, or else a plain draw.
		 */
		private void startTransition() {
			switch (transition) {
			case FADE_TRANSITION:
				fadeTransition(currentBitmap, 0);
				break;
			case FILL_TRANSITION:
				
				x = 0;
				y = 0;
				
				fillTransition(currentBitmap);
				
				break;
			case SLIDE_RIGHT_TRANSITION:
				

				x = 0;
				y = 0;
				fillTransition(currentBitmap);
				
				break;
			case SLIDE_LEFT_TRANSITION:

				x = 0;
				y = 0;
				fillTransition(currentBitmap);
				
				break;
			case SLIDE_UP_TRANSITION:

				x = 0;
				y = 0;
				fillTransition(currentBitmap);
				
				break;
			case SLIDE_DOWN_TRANSITION:

				x = 0;
				y = 0; 
				fillTransition(currentBitmap);
				
				break;
			case NO_TRANSITION:				
			default:
				drawBitmap(currentBitmap);
			}
		}

		private final Runnable fadeAnimate = new Runnable() {
			public void run() {
				fadeTransition(currentBitmap, currentAlpha);
			}
		};

		private final Runnable fadeoutAnimate=new Runnable(){
		public void run(){
			fadeoutTransition(currentBitmap, currentFadeoutAlpha);

		}};
		private final Runnable fillAnimate = new Runnable() {
			public void run() {
				fillTransition(currentBitmap);
			}
		};

		protected void showfadeoutImage(){
			
			if(isRandom
					)
					{
						Random rand = new Random();  
						int  no = rand.nextInt(5); // this will give  numbers between 0 and 4. 
						transition=randomTransitions[no+1];
						
					
					}
			
			try {
			
				switch (transition) {
					case FADE_TRANSITION:
						fadeoutTransition(currentBitmap, 180);
						break;
					case FILL_TRANSITION:					
						x=0;
						y=0;
						
						showNewImage();
						break;
					case SLIDE_RIGHT_TRANSITION:
						x = 0;
						y = 0;
						showNewImage();
						break;
					case SLIDE_LEFT_TRANSITION:
						x = 0;
						y = 0;
						showNewImage();
						break;
					case SLIDE_UP_TRANSITION:
						x = 0;
						y = 0;
						showNewImage();
						break;
					case SLIDE_DOWN_TRANSITION:
						x = 0;
						y = 0;
						showNewImage();
						break;
					case NO_TRANSITION:
					default:
						showNewImage();
						handler.postDelayed(animate,
								timer);
						break;
				}
				}
				catch(Exception e)
				{
					
				}

			// If the engine is visible, start the rotation
			if (isVisible()) {
				handler.removeCallbacks(outanimate);
				
				timeStarted = systemTime();
			}
		}
		
		
		private void fadeoutTransition(Bitmap b, int alpha) {
			/*
			 * If the current alpha is greater than the limit, reduce it and
			 * redraw. Otherwise, start the image rotation timer.
			 */
				currentFadeoutAlpha = alpha;
				// Each step lowers alpha by 10, so starting from 180 the fade-out takes 18 frames;
				// at 0 the next image is requested.
				currentFadeoutAlpha = currentFadeoutAlpha - 10;
				if(currentFadeoutAlpha < 0)currentFadeoutAlpha=0;
				imagePaint.setAlpha(currentFadeoutAlpha);
				drawBitmap(b);
				handler.removeCallbacks(fadeoutAnimate);
				if (isVisible() && currentFadeoutAlpha > 0)
				handler.post(fadeoutAnimate);
				else
					handler.postDelayed(animate, 0);
			
		}
		
		private int currentAlpha = 0;
		private int currentFadeoutAlpha = 180;
		

		/**
		 * Fades the given bitmap in.
		 * 
		 * @param b
		 *            the bitmap to be shown
		 * @param alpha
		 *            the alpha with which to draw the image
		 */
		private void fadeTransition(Bitmap b, int alpha) {
			/*
			 * If the current alpha is below the limit, raise it and
			 * redraw.
			 */
				currentAlpha = alpha;
				// Each step raises alpha by 7 up to the cap of 180, so a fade-in from 0 takes 26
				// frames.
				currentAlpha = currentAlpha + 7;
				if(currentAlpha > 180)currentAlpha=180;
				imagePaint.setAlpha(currentAlpha);
				drawBitmap(b);
				handler.removeCallbacks(fadeAnimate);
				if (isVisible() && currentAlpha < 180)
					handler.post(fadeAnimate);
		}
		
		private void fillTransition(Bitmap b) {
			
			//ANIMATION
			x += 10;
			y += 10;
			drawBitmap(b);
			handler.removeCallbacks(fillAnimate);
			// A bitmap that failed to decode still moves on to the next image after the normal
			// delay.
			if (b == null)
			{
				handler.postDelayed(animate, timer);
				return;
			}
		
			
			if(transition==FILL_TRANSITION)
			{
				if ((isVisible()&&(x<b.getHeight()/2))||(y<b.getWidth()/2))
				{
					handler.post(fillAnimate);
					handler.removeCallbacks(animate);
				}
				else
				{
					handler.postDelayed(animate, timer);
				}
			}
			else{
				if ((isVisible()&&(x<b.getWidth()))||(y<b.getHeight()))
				{
					handler.post(fillAnimate);
					handler.removeCallbacks(animate);
				}
				else
				{
					handler.postDelayed(animate, timer);
				}
			}
		
			
		}

		
		
		/**
		 * Helper function that draws the given text to the center of the wallpaper
		 * 
		 * @param line Text to draw to the screen
		 */
		private void drawTextHelper(String line) {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					c.drawColor(Color.BLACK);
					c.drawText(line,
							surfaceFrame.right / 2,
							surfaceFrame.bottom / 2,
							noImagesPaint);
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}

		}

		private final Paint imagePaint = new Paint();

		private long systemTime() {
			// Uses the monotonic clock in milliseconds, so changes to the wall clock do not affect
			// the image timer.
			return System.nanoTime() / 1000000l;
		}

		/* *********** PREFERENCE HANDLING *********** */
		public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
				String keyChanged) {
			/*********** TIMER OPTIONS ***********/
			
			timer = Integer.valueOf(sharedPrefs.getString("timer", "5000"));
			isRotate = sharedPrefs.getBoolean("rotate", true);
			isShuffle=sharedPrefs.getBoolean("shuffle",true);
			isScrolling = sharedPrefs.getBoolean("scrolling", true);
			isStretch = sharedPrefs.getBoolean("stretching", false);
			isTrim = sharedPrefs.getBoolean("trim", true);
			allowClickToChange = sharedPrefs
					.getBoolean("clickToChange", false);

			/*********** FOLDER OPTIONS ***********/
			String state = Environment.getExternalStorageState();
			// Paths are kept in an array that is sized to the folder list once it is split.
			File[] folder;
			
			
			if (Environment.MEDIA_MOUNTED.equals(state)
					|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				
				// The folder preference is a comma-separated list of image paths; the value "/"
				// means none has been chosen and leaves an empty list.
				String arr = sharedPrefs.getString("folder", "/");
				if(!arr.equals("/")){
					// Let us unserialize the string
			        String[] separated = arr.split(","); 
					images = new File[separated.length];
					folder = new File[separated.length];
	
			        for ( int i = 0 ; i < separated.length ; i++ ){
				        folder[i] = new File(separated[i]);
				        Log.e("paTH : ", ""+folder[i]);
						images[i] = folder[i];
			        }
				}
				else{
					images = new File[0];
				}	
			}
			Log.e("length : ", ""+ (images == null ? 0 : images.length));
			isMounted = sharedPrefs.getBoolean("isMounted", true);

			
			
			/*********** TRANSITION OPTIONS ***********/
			/*
			 * Update the transition field to match the value of the transition
			 * spinner
			 */
			transition = Integer.valueOf(sharedPrefs.getString("transition", "0"));
			// The value 7 stands for random mode: isRandom makes showNewImage and
			// showfadeoutImage draw a new transition from randomTransitions before each image.
			if(transition==RANDOM_TRANSITION)
				isRandom=true;
			else
				isRandom=false;

			/* Reset the imagePaint based on the new transition */
			if (transition != FADE_TRANSITION) {
				imagePaint.setAlpha(180);
			}

		}

		private boolean allowClickToChange;

		public boolean allowClickToChange() {
			return allowClickToChange;
		}

		public String getSDCardPath() {
			File path = Environment.getExternalStorageDirectory();
			return path.getAbsolutePath();
		}

		
	}
}
