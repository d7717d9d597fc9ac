/*
 * Plays a frame-by-frame animation on an ImageView from an array of drawable resource ids with
 * per-frame delays, posting each step on a Handler. On API 11 and above it allocates one mutable
 * bitmap sized like the first frame and decodes each frame into it through inBitmap. If a decode
 * yields null, it switches to setImageResource for the remaining frames. start posts a
 * self-reposting task; stop only clears a flag, and the task notices it at its next run, calls the
 * listener and stops reposting.
 */
package com.obsalin.watch2.Iflytek.OurUtility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class OurFrameAnimation
{
	
	private SoftReference<ImageView> softReferenceImageView;
	/**
	 * Starts at -1 so the first increment shows frame 0.
	 */
	private int index;
	private Handler handler;
	private boolean shouldRun;
	/**
	 * Set only by the task itself, so it trails start and stop by up to one step.
	 */
	private boolean isRunning;
	private OnAnimationStoppedListener onAnimationStoppedListener;
	private int[] frames;
	private int[] durations;
	private Bitmap bitmap = null;
	private BitmapFactory.Options bitmapOptions;
	
	/**
	 * @param imageView The ImageView object to play animation
	 * @param frames the array of frames to play
	 * @param interval the millis seconds between two frames
	 */
	public OurFrameAnimation(ImageView imageView, int[] frames, int interval, OnAnimationStoppedListener onAnimationStoppedListener)
	{
		this.softReferenceImageView = new SoftReference<ImageView>(imageView);
		this.frames = frames;
		this.durations = new int[frames.length];
		for(int i = 0; i < durations.length; i++)
		{
			durations[i] = interval;
		}
		this.onAnimationStoppedListener = onAnimationStoppedListener;
		handler = new Handler();
		this.index = -1;
		this.shouldRun = false;
		this.isRunning = false;
		// The first frame's drawable is cast to BitmapDrawable, so it must be a bitmap resource;
		// its width, height and config shape the reused buffer.
		imageView.setImageResource(this.frames[0]);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			Bitmap dummy = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			int width = dummy.getWidth();
			int height = dummy.getHeight();
			Bitmap.Config config = dummy.getConfig();
			bitmap = Bitmap.createBitmap(width, height, config);
			bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inBitmap = bitmap; // setting inBitmap
			bitmapOptions.inMutable = true;
			bitmapOptions.inSampleSize = 1;
		}

	}
	
	/**
	 * Warning: make sure frames.length == durations.length
	 * @param imageView 
	 * @param frames
	 * @param durations
	 * @param onAnimationStoppedListener
	 */
	public OurFrameAnimation(ImageView imageView, int[] frames, int[] durations, OnAnimationStoppedListener onAnimationStoppedListener)
	{
		this.softReferenceImageView = new SoftReference<ImageView>(imageView);
		this.frames = frames;
		this.durations = durations;
		this.onAnimationStoppedListener = onAnimationStoppedListener;
		handler = new Handler();
		this.index = -1;
		this.shouldRun = false;
		this.isRunning = false;
		imageView.setImageResource(this.frames[0]);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			Bitmap dummy = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			int width = dummy.getWidth();
			int height = dummy.getHeight();
			Bitmap.Config config = dummy.getConfig();
			bitmap = Bitmap.createBitmap(width, height, config);
			bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inBitmap = bitmap; // setting inBitmap
			bitmapOptions.inMutable = true;
			bitmapOptions.inSampleSize = 1;
		}

	}
	
	public synchronized void start()
	{
		if (!shouldRun)
		{
			shouldRun = true;
			handler.removeCallbacksAndMessages(null);
			Runnable animationTask = new Runnable()
			{
				
				@Override
				public void run()
				{
					ImageView imageView = softReferenceImageView.get();
					if (!shouldRun || imageView == null)
					{
						isRunning = false;
						if (onAnimationStoppedListener != null)
						{
							onAnimationStoppedListener.onAnimationStop();
						}
						
						return;
					}
					isRunning = true;
					index++;
					if (index >= frames.length)
					{
						index = 0;
					}
					// The next step is scheduled before this frame is drawn, so decode time does
					// not add to the delay. The delay used is the one for the frame being shown
					// now.
					handler.postDelayed(this, durations[index]);
					// A hidden view still advances the index but skips decoding and drawing.
					if (imageView.isShown())
					{
						int frameRes = frames[index];
						if (bitmap != null)
						{
							Bitmap resultBitmap = null;
							try
							{
								resultBitmap = BitmapFactory.decodeResource(imageView.getResources(), frameRes, bitmapOptions);
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							if (resultBitmap != null)
							{
								imageView.setImageBitmap(resultBitmap);
							} else {
								// On a null decode, the frame is set from its resource and the
								// shared buffer is recycled and dropped, so later frames take the
								// plain setImageResource branch.
								imageView.setImageResource(frameRes);
								bitmap.recycle();
								bitmap = null;
							}
						} else {
							imageView.setImageResource(frameRes);
						}

					}
				}

			};
			handler.post(animationTask);
		}
	}

	/**
	 * Stops the animation at its next frame; the frame index is kept.
	 */
	public synchronized void stop()
	{
		shouldRun = false;
	}

	/**
	 * Resets the frame index to -1 and starts the animation,
	 * or keeps it running if it is still running.
	 */
	public synchronized void restart()
	{
		// The next step then shows frame 0. If a task is still looping, setting shouldRun keeps it
		// going without posting a second task.
		index = -1;
		if (!isRunning())
		{
			start();
		} else {
			shouldRun = true;
		}
	}
	
	public boolean isRunning()
	{
		return isRunning;
	}
	
	public static interface OnAnimationStoppedListener
	{
		public void onAnimationStop();
	}

}
