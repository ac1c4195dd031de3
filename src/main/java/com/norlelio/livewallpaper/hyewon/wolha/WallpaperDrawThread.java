/*
 * Renders the wallpaper on its own thread. Each pass locks the surface canvas, draws a screen-wide
 * slice of the background starting at leftPosition, draws every movie clip on top using its
 * animation state, and posts the canvas. After a pass the thread waits on its own monitor unless a
 * clip animation is still running; pause, wake, onTouch, redraw and setOffset notify it, and quit
 * ends it. The clip animations run on their own threads and are only read here, so each frame
 * shows whatever state they have reached. Clips are parsed once, from the movieclips string
 * resource, at construction.
 */
package com.norlelio.livewallpaper.hyewon.wolha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.norlelio.livewallpaper.animation.AlphaAnimation;
import com.norlelio.livewallpaper.animation.HidingAnimation;
import com.norlelio.livewallpaper.animation.MovieClip;
import com.norlelio.livewallpaper.animation.RotationAnimation;
import com.norlelio.livewallpaper.hyewon.wolha.global.Application;
import com.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main Class about Drawing.
 */
public final class WallpaperDrawThread extends Thread
{
	/**
	 * Also used as the lock held around each drawing pass.
	 */
	private SurfaceHolder surfaceHolder;

	private long lastFrameTime;

	private Logger logger;

	/**
	 * Cleared by quit; the loop exits after the pass in progress.
	 */
	private boolean running;

	/**
	 * True means the thread waits after the current pass. Each pass sets it to true, and
	 * drawMovieClips clears it while any clip animation is running.
	 */
	private boolean idle;

	private Bitmap background;

	/**
	 * X offset, in background pixels, of the slice shown on screen; scrollTo sets it.
	 */
	private int leftPosition;

	/**
	 * Vertical offset in canvas pixels, applied to the background and to every clip.
	 */
	private int topPosition;

	/**
	 * Guarded by its own monitor; onTouch fills it and each pass empties it.
	 */
	private List<TouchEvent> touchEvents;

	private Context context;

	private List<MovieClip> movieClips;

	@SuppressWarnings("deprecation")
	public WallpaperDrawThread (SurfaceHolder surfaceHolder, Application application)
	{
		this.surfaceHolder = surfaceHolder;
		this.context = application.getApplicationContext();
		this.idle = true;
		this.running = true;
		this.touchEvents = new ArrayList<TouchEvent>();
		
		logger = new Logger("LIVEWP");

		this.background = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg1);
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();		
		// Centers the screen on the background: a 960-pixel background on a 480-pixel display
		// starts at 240.
		this.leftPosition = (this.background.getWidth() - display.getWidth()) / 2;
		
		DisplayMetrics outMetrics = new DisplayMetrics ();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
		// Fixed offsets per density bucket; any other density uses the medium value of 25.
		switch(outMetrics.densityDpi){
        case DisplayMetrics.DENSITY_LOW:
        	this.topPosition = 19;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
        	this.topPosition = 25;
            break;
        case DisplayMetrics.DENSITY_HIGH:
        	this.topPosition = 38;
            break;  
        default:
        	this.topPosition = 25;
            break;
		}
		
		loadMovieClips();
	}

	/**
	 * Draws each clip at its left and top, shifted left by the scroll offset and down by the top
	 * offset, using the clip's effect to choose how.
	 */
	private void drawMovieClips(Canvas canvas, int canvasWidth, int leftPosition,
			int topPosition)
	{
		int runningSize = 0;
		for (MovieClip movieClip : movieClips)
		{
			// A clip passes if its left edge lies inside the visible span or its right edge (left
			// plus bitmap width) is past the slice's left edge; a clip lying wholly left of the
			// slice is skipped.
			if ((movieClip.getLeft() >= leftPosition && leftPosition + canvasWidth >= movieClip.getLeft() ) ||
					movieClip.getLeft() + movieClip.getWidth() > leftPosition)
			{
				// getAnimation starts the clip's thread on first use, so the first pass starts
				// every clip that passes the test.
				Bitmap bitmap = movieClip.getAnimation().getBitmap();

				if (bitmap != null)
				{
					if (movieClip.getEffect() == MovieClip.EFFECT_ROTATION)
					{
						if (!movieClip.getAnimation().isFinished())
						{
							canvas.save(Canvas.MATRIX_SAVE_FLAG);
							// The pivot is the clip's x and y, measured from the clip's drawn
							// top-left corner.
							canvas.rotate(((RotationAnimation) movieClip.getAnimation()).getAngle(),
									movieClip.getLeft() - leftPosition + movieClip.getX(), movieClip.getTop() + topPosition + movieClip.getY());
							canvas.drawBitmap(bitmap, movieClip.getLeft() - leftPosition, movieClip.getTop() + topPosition, null);
							canvas.restore();
						}
						else
						{
							// Once the rotation has ended, the clip is drawn upright.
							canvas.drawBitmap(bitmap, movieClip.getLeft() - leftPosition, movieClip.getTop() + topPosition, null);
						}
					}
					else if (movieClip.getEffect() == MovieClip.EFFECT_HIDING)
					{
						if (((HidingAnimation) movieClip.getAnimation()).isVisible())
							canvas.drawBitmap(bitmap, movieClip.getLeft() - leftPosition, movieClip.getTop() + topPosition, null);
					}
					else if (movieClip.getEffect() == MovieClip.EFFECT_ALPHA)
					{
						// The Paint carries the animation's current alpha, from 0 (clear) to 255
						// (opaque).
						Paint paint = new Paint ();
						paint.setAlpha(((AlphaAnimation)movieClip.getAnimation()).getAlpha());
						canvas.drawBitmap(bitmap, movieClip.getLeft() - leftPosition, movieClip.getTop() 
								+ topPosition, paint);
					}
					else
					{
						canvas.drawBitmap(bitmap, movieClip.getLeft() - leftPosition, movieClip.getTop() + topPosition, null);
					}
					if (!movieClip.getAnimation().isFinished())
						runningSize++;
				}
			}
		}
		
		// Any running animation keeps the loop drawing instead of waiting, so the animations keep
		// moving on screen.
		if (runningSize > 0)
		{
			idle = false;
		}
	}

	/**
	 * A JSON error stops the loop at the failing entry; the clips parsed before it are kept.
	 */
	private void loadMovieClips ()
	{
		movieClips = new ArrayList<MovieClip>();

		String strMovieClps = context.getResources().getString(R.string.movieclips);

		try {
			JSONArray jArray = new JSONArray(strMovieClps);

			int size = jArray.length();

			for (int i=0; i<size; i++)
			{
				JSONObject jObj = jArray.getJSONObject(i);

				MovieClip movieClip = new MovieClip(jObj, context, this.logger);
				movieClips.add(movieClip);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only finished animations are restarted, so a touch during an animation does not start a
	 * second thread for the same clip.
	 */
	private void startMovieClips ()
	{
		for (MovieClip movieClip : movieClips)
		{
			if (this.background.getWidth() > leftPosition)
				if (movieClip.getAnimation().isFinished())
					movieClip.startAnimation();
		}
	}

	/**
	 * Notifies even though idle is true, so a waiting thread runs one more pass and then waits
	 * again unless a clip is still running.
	 */
	public final void pause()
	{
		idle = true;
		synchronized (this)
		{
			this.notify(); // wake up...
		}
	}

	/**
	 * There is no notify here, so the new offset shows on the next pass after a wake.
	 */
	public final void scrollTo(int xOffset)
	{
		this.leftPosition = xOffset;
		this.idle = false;
	}

	private int offsetX;
	private int offsetY;
	/**
	 * Wakes the thread without clearing idle, which gives one pass and then another wait.
	 */
	public final void setOffset(int xOffset, int yOffset)
	{
		this.offsetX = xOffset;
		this.offsetY = yOffset;
		synchronized (this)
		{
			this.notify();
		}
	}

	/**
	 * The touch is queued and the clips are restarted under the queue's lock, then the thread is
	 * woken to draw them.
	 */
	public final void onTouch(MotionEvent e)
	{
		synchronized (touchEvents)
		{
			logger.debug("doTouchEvent(event)");
			touchEvents.add(new TouchEvent(this, (int)e.getX(), (int)e.getY()));

			this.startMovieClips();
		}

		this.idle = false;
		synchronized (this)
		{
			this.notify(); // wake up...
		}
	}

	public final void wake()
	{
		idle = false;
		synchronized (this)
		{
			this.notify(); // wake up...
		}
	}

	/**
	 * The notify lets a waiting thread see running as false and leave the loop.
	 */
	public final void quit()
	{
		running = false;
		synchronized (this)
		{
			this.notify(); // wake up...
		}
	}

	public final void redraw()
	{
		this.startMovieClips();
		
		idle = false;
		synchronized (this)
		{
			this.notify();
		}
	}

	@Override
	public final void run()
	{
		Canvas c = null;
		while (running)
		{
			try
			{
				// Locks the whole surface; a null canvas skips the drawing, and only a non-null
				// canvas is posted in finally.
				c = surfaceHolder.lockCanvas(null);
				synchronized (surfaceHolder)
				{
					long currentTime = System.currentTimeMillis(); // get current time.
					
					synchronized (touchEvents)
					{
						if(touchEvents.size() > 0)
						{
							touchEvents.clear();
						}
					}
					
					// Idle is set first so that only a running clip, found in drawMovieClips, can
					// keep the loop going without a wake.
					this.idle = true; // initialize to stay this view draw.
					if(c != null)
					{
						c.drawColor(Color.BLACK);
						
						WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
						// The slice height is clamped to the display height.
						int bmHeight = this.background.getHeight() < display.getHeight() ? this.background.getHeight() : display.getHeight();
						
						Bitmap bitmapPartial;
						try
						{
							// createBitmap throws IllegalArgumentException when the slice runs
							// past the background, for example when leftPosition plus the display
							// width is more than the background width; the catch then draws a
							// centered error message.
							bitmapPartial = Bitmap.createBitmap(this.background, leftPosition, 0, display.getWidth(), bmHeight);
							c.drawBitmap(bitmapPartial, 0, topPosition, null);
							// Frees the copied slice each pass so the copies do not pile up.
							bitmapPartial.recycle();
						}
						catch (IllegalArgumentException iae)
						{
							logger.error("doDraw(canvas)");
							logger.debug("Bitmap bmpPartial = Bitmap.createBitmap(" +
									"bmWholeBackground," +
									" leftPosition=%d," +
									" 0," +
									" display.getWidth()=%d," +
									" display.getHeight()=%d" +
									");", leftPosition, display.getWidth(), display.getHeight());
							String text = this.context.getString(R.string.error_not_supported_size);

				            Paint myPaint = new Paint();
				            myPaint.setAntiAlias(true);
				            myPaint.setColor(Color.WHITE);
				            myPaint.setStyle(Paint.Style.FILL);
				            myPaint.setTypeface(Typeface.DEFAULT_BOLD);

				            float scale = this.context.getResources().getDisplayMetrics().density;
				            // Converts 15 dp to pixels, rounded: a density of 1.5 gives 23.
				            int fontSize = (int) (15.0f * scale + 0.5f);
				            
				            myPaint.setTextSize(fontSize);
				            
				            // Centers the text by starting at half the display width minus half
				            // the text width.
				            float textAlign = display.getWidth() / 2;
							Rect textBounds = new Rect();
							myPaint.getTextBounds(text, 0, text.length(), textBounds);
							textAlign -= textBounds.width() / 2;
							
							c.drawText(text, textAlign, (display.getHeight() / 2),myPaint);
						}
					
						this.drawMovieClips(c, display.getWidth(), leftPosition, topPosition);

					}
					this.lastFrameTime = currentTime;
				}
			}
			finally
			{
				if (c != null)
					surfaceHolder.unlockCanvasAndPost(c);
			}

			// Waits only when idle and still running; any notify wakes it for another pass, and
			// exceptions from wait are ignored.
			synchronized(this)
			{
				if(this.idle && running)
				{
					try
					{
						this.wait(); // sleep!
					}
					catch(Exception e)
					{
					}
				}
			}
		}
	}
}
