/*
 * Checks the values that the MovieAnimation subclasses show over time for clips given as JSON.
 * Each test builds a MovieClip with clip and wraps it in one animation. It then lets watch run the
 * animation on its own thread while sampling one getter, and compares the list of changes with the
 * expected sequence. Frames of a replacement are told apart by the resource name at the end of the
 * shadow bitmap's description.
 */
package com.norlelio.livewallpaper.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.util.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MovieAnimationTest
{
	/**
	 * The JSON uses org.json's lenient syntax, with unquoted keys and names, and the clip gets the
	 * Robolectric application as its context.
	 */
	private static MovieClip clip(String json) throws Exception
	{
		return new MovieClip(new JSONObject(json), RuntimeEnvironment.getApplication(), new Logger("test"));
	}

	/**
	 * Runs the animation on its own thread, as MovieClip does, and lists each value that it shows
	 * in turn; every value lasts the clip's delay of 100 ms.
	 */
	private static List<Object> watch(MovieAnimation animation, Callable<Object> value) throws Exception
	{
		List<Object> shown = new ArrayList<>();
		Thread thread = new Thread(animation);
		thread.start();
		for (int i = 0; i < 10000; i++)
		{
			// Liveness is read before the value, so the sample taken after the thread is seen dead
			// is its final value.
			boolean ended = !thread.isAlive();
			Object now = value.call();
			// Only changes are kept, so a value held for the 100 ms delay appears once under 1 ms
			// sampling; two successive steps with equal values would show as one entry.
			if (shown.isEmpty() || !now.equals(shown.get(shown.size() - 1)))
				shown.add(now);
			if (ended)
				break;
			Thread.sleep(1);
		}
		// These fail if the loop of 10000 samples, about ten seconds, ran out before the thread
		// ended.
		assertFalse(thread.isAlive());
		assertTrue(animation.isFinished());
		return shown;
	}

	@Test
	public void alphaStepsBetweenItsBoundsAndEndsAfterRepeatCountPlusOneBounces() throws Exception
	{
		AlphaAnimation alpha = new AlphaAnimation(clip("{image: clip_alpha, effect: 4, delay: 100, "
				+ "alphaFrom: 255, alphaTo: 0, alphaInc: 5, repeatCount: 1}"));
		// The step is 51, that is (255 - 0) / 5: the value goes down to 0 and back up to 255.
		assertEquals(Arrays.asList(255, 204, 153, 102, 51, 0, 51, 102, 153, 204, 255), watch(alpha, alpha::getAlpha));
	}

	@Test
	public void hidingTogglesRepeatCountTimesTwoPlusOneTimes() throws Exception
	{
		HidingAnimation hiding = new HidingAnimation(clip("{image: clip_hiding, effect: 3, delay: 100, repeatCount: 2}"));
		assertEquals(Arrays.asList(true, false, true, false, true, false), watch(hiding, hiding::isVisible));
	}

	@Test
	public void rotationSwingsBetweenMinusAndPlusAngleTo() throws Exception
	{
		RotationAnimation rotation = new RotationAnimation(clip("{image: clip_rotation, effect: 1, delay: 100, "
				+ "angleTo: 30, angleInc: 10, repeatCount: 1}"));
		assertEquals(Arrays.asList(0f, 10f, 20f, 30f, 20f, 10f, 0f, -10f, -20f, -30f, -20f, -10f),
				watch(rotation, rotation::getAngle));
	}

	@Test
	public void replacementWalksTheFramesBackOrWrapsToTheFirst() throws Exception
	{
		String json = "{image: clip_frame, effect: 2, delay: 100, imageCount: 3, repeatCount: 1, rotation: ";
		// With rotation 1 the frames go up to 3 and back down to 1; with rotation 0 they wrap to
		// the first after the last and stop.
		ReplacementAnimation back = new ReplacementAnimation(clip(json + "1}"));
		assertEquals(Arrays.asList("clip_frame1", "clip_frame2", "clip_frame3", "clip_frame2", "clip_frame1"),
				watch(back, () -> name(back)));
		ReplacementAnimation wrap = new ReplacementAnimation(clip(json + "0}"));
		assertEquals(Arrays.asList("clip_frame1", "clip_frame2", "clip_frame3", "clip_frame1"), watch(wrap, () -> name(wrap)));
	}

	private static String name(MovieAnimation animation)
	{
		// The description ends in the resource path, and the part after the last slash is the
		// name, e.g. clip_frame2.
		String description = shadowOf(animation.getBitmap()).getDescription();
		return description.substring(description.lastIndexOf('/') + 1);
	}
}
