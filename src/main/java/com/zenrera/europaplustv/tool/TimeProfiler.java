/*
 * Measures wall-clock milliseconds between startProfiling and stopProfiling; elapsedSeconds
 * truncates, so 1999 ms reports 1.
 */
package com.zenrera.europaplustv.tool;

public class TimeProfiler
{
	private long mStartTime;
	private long mEndTime;
	private long mElapsedTime;
	
	/**
	 * The elapsed value only changes when stopProfiling runs.
	 */
	public void startProfiling(boolean resetTimer)
	{
		if(resetTimer)
			resetTimer();
		mStartTime = System.currentTimeMillis();
		mEndTime = 0;
	}
	
	public void stopProfiling()
	{
		mEndTime = System.currentTimeMillis();
		mElapsedTime = mEndTime - mStartTime;
	}
	
	public long elapsedTime()
	{
		return mElapsedTime;
	}
	
	public long elapsedSeconds()
	{
		return mElapsedTime / 1000;
	}
	
	public void resetTimer()
	{
		mElapsedTime = 0;
	}
}
