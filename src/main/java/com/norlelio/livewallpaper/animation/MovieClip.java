/*
 * Holds one animated clip parsed from a JSON object: its placement, timing, effect settings and
 * first bitmap. getAnimation lazily builds the runnable that matches the effect code and starts it
 * on a new thread. The animation classes read their settings back through the getters while they
 * run.
 */
package com.norlelio.livewallpaper.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class about Movie clip.
 */
public final class MovieClip {
	private int x;
	private int y;
	private int left;
	private int top;
	private int delay;

	private int effect;

	private String imageName;
	private int imageCount;

	private Bitmap bitmap;

	private Context context;
	private Logger logger;

	private int action;

	private double angleTo;
	private double angleInc;

	private int rotation;

	private int repeatCount;

	private int alphaTo;
	private int alphaFrom;
	private int alphaInc;

	/**
	 * Null until the first getAnimation or startAnimation call; after that it holds the most
	 * recently started animation.
	 */
	private MovieAnimation animation;
	
	public MovieClip (JSONObject jsonObj, Context context, Logger logger)
	{
		this.context = context;
		this.logger = logger;

		try {
			imageName = jsonObj.has("image") ? jsonObj.getString("image") : "";
			// Missing position keys fall back to -1000; the alpha keys and delay fall back to -1.
			left = jsonObj.has("left") ? jsonObj.getInt("left") : -1000;
			top = jsonObj.has("top") ? jsonObj.getInt("top") : -1000;
			effect = jsonObj.has("effect") ? jsonObj.getInt("effect") : -1;

			action = jsonObj.has("action") ? jsonObj.getInt("action") : -1;

			delay = jsonObj.has("delay") ? jsonObj.getInt("delay") : -1;
			
			// A missing repeatCount means one repeat.
			repeatCount = jsonObj.has("repeatCount") ? jsonObj.getInt("repeatCount"): 1;

			imageCount = jsonObj.has("imageCount") ? jsonObj.getInt("imageCount") : -1;

			// A clip with numbered frames starts on its first frame, image1.
			String imageNameDisp = "";
			if (imageCount > 0)
				imageNameDisp = imageName + 1;
			else
				imageNameDisp = imageName;

			logger.debug("imageName: %s", imageNameDisp);

			// The drawable is looked up by name in this app's package, so the image value must
			// match a drawable resource name.
			int bitmapID = context.getResources().getIdentifier(imageNameDisp, "drawable", context.getPackageName());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize=1;
			options.inDither = true;
			options.inPurgeable = true;
			bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapID, options);

			x = jsonObj.has("x") ? jsonObj.getInt("x") : -1000;
			y = jsonObj.has("y") ? jsonObj.getInt("y") : -1000;

			// Any nonzero rotation makes ReplacementAnimation play its frames forward and then
			// backward; 0 makes it restart from frame 1.
			rotation = jsonObj.has("rotation") ? jsonObj.getInt("rotation") : 1;

			angleTo = jsonObj.has("angleTo") ? jsonObj.getDouble("angleTo") : -1;
			angleInc = jsonObj.has("angleInc") ? jsonObj.getDouble("angleInc") : -1;

			alphaFrom = jsonObj.has("alphaFrom") ? jsonObj.getInt("alphaFrom") : -1;
			alphaTo = jsonObj.has("alphaTo") ? jsonObj.getInt("alphaTo") : -1;
			alphaInc = jsonObj.has("alphaInc") ? jsonObj.getInt("alphaInc") : -1;

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any effect code not listed below, including the -1 default, gets a frame
	 * ReplacementAnimation. Each call creates a new animation and a new thread and replaces the
	 * field.
	 */
	public final void startAnimation ()
	{
		if (effect == MovieClip.EFFECT_ROTATION)
			animation = new RotationAnimation(this);
		else if (effect == MovieClip.EFFECT_HIDING)
			animation = new HidingAnimation(this);
		else if (effect == MovieClip.EFFECT_ALPHA)
			animation = new AlphaAnimation(this);
		else
			animation = new ReplacementAnimation(this);

		new Thread(animation).start();
	}

	public final MovieAnimation getAnimation ()
	{
		// The first call both creates and starts the animation, so the first time a clip is drawn
		// its thread starts.
		if (animation == null)
			startAnimation();

		return animation;
	}

	public final static int EFFECT_ROTATION = 1;
	public final static int EFFECT_HIDING = 3;
	public final static int EFFECT_ALPHA = 4;

	public final int getWidth ()
	{
		// Returns 0 when no bitmap was decoded, so visibility checks still work.
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public final Context getContext()
	{
		return context;
	}

	public final Logger getLogger()
	{
		return logger;
	}

	public final int getEffect ()
	{
		return effect;
	}

	public final int getRotation()
	{
		return rotation;
	}

	public final double getAngleTo ()
	{
		return angleTo;
	}

	public final double getAngleInc ()
	{
		return angleInc;
	}

	public final int getDelay ()
	{
		return delay;
	}

	public final int getX ()
	{
		return x;
	}

	public final int getY ()
	{
		return y;
	}

	public final Bitmap getBitmap()
	{
		return bitmap;
	}

	public final int getLeft ()
	{
		return left;
	}

	public final int getTop ()
	{
		return top;
	}

	public final int getImageCount ()
	{
		return imageCount;
	}

	public final String getImageName ()
	{
		return imageName;
	}
	
	public final int getRepeatCount ()
	{
		return repeatCount;
	}

	public final int getAlphaFrom ()
	{
		return alphaFrom;
	}

	public final int getAlphaTo ()
	{
		return alphaTo;
	}

	public final int getAlphaInc ()
	{
		return alphaInc;
	}
}
