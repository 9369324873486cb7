/*
 * Stopwatch for logging elapsed time. start resets the lap count and both reference times; each
 * lap records seconds since start and since the previous lap; logTime writes the count and both
 * values, prefixed with the bracketed suffix when one was given. Calling lap before start measures
 * from time zero.
 */
package net.elleria.camilibrary;

import android.os.Debug;
import android.util.Log;

public class CLTick
{
	private int mCount;
	private float mTotal;
	private float mLap;
	private long mTickS;
	private long mTickL;
	private String mTag;
	private String mPost;

	public CLTick(String tag)
	{
		mTag = tag;
		mPost = null;
	}
	
	public CLTick(String tag, String suffix)
	{
		mTag = tag;
		mPost = suffix;
	}

	public void start()
	{
		mCount = 0;
		mTotal = 0.0f;
		mLap = 0.0f;
		mTickL = mTickS = System.currentTimeMillis();
	}

	public float totalTime()
	{
		return mTotal;
	}
	
	public float lapTime()
	{
		return mLap;
	}

	public void lap()
	{
		long nTick = System.currentTimeMillis();
		++mCount;

		// Millisecond differences become seconds: started at 1000 and lapped at 3500 gives 2.5.
		mTotal = (float) ((nTick - mTickS) / 1000.0);
		mLap = (float) ((nTick - mTickL) / 1000.0);
		// Moves the lap reference forward so the next lap measures only the new interval.
		mTickL = nTick;
	}

	public void logTime()
	{
		String strLog = String.format("%d times : total = %.3f, this = %.3f", mCount, mTotal, mLap);
		if ( mPost == null )
			Log.i(mTag, strLog);
		else
			Log.i(mTag, String.format("[%s] %s", mPost, strLog));
	}

	public void lapLogTime()
	{
		lap();
		logTime();
	}

	public void printMemoryInfo()
	{
		long lHeapSize = 0;
		long lHeapAlloc = 0;
		long lMemTotal = 0;
		long lMemUsed = 0;

		// On failure the zeros set above are still logged.
		try {
			lHeapSize = Debug.getNativeHeapSize();
			lHeapAlloc = Debug.getNativeHeapAllocatedSize();
			lMemTotal = Runtime.getRuntime().totalMemory();
			lMemUsed = lMemTotal - Runtime.getRuntime().freeMemory();
		} catch (Exception e) {
		}
	
		Log.i(mTag, "[Memory Info] : Heap = " + convertSize(lHeapSize) + " / " + convertSize(lHeapAlloc) +
				", Dalvik = " + convertSize(lMemTotal) + " / " + convertSize(lMemUsed));
	}
	
	private String convertSize(long size)
	{
		if ( size > 1048576L )
			return String.format("%.2fM", (float) size / 1048576.0f);
	
		if ( size > 1024L )
			return String.format("%.2fK", (float) size / 1024.0f);
	
		return String.format("%d", size);
	}
}
