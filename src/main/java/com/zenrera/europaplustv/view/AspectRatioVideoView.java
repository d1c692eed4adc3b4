/*
 * Extends VideoView to size itself against the video dimensions according to a display mode, and
 * optionally hands the player's release to a shared background thread. changeVideoSize and
 * setDisplayMode set mVideoWidth and mVideoHeight and request a layout, and onMeasure reads them.
 * When background release is enabled, stopPlayback uses reflection to replace VideoView's private
 * player with a wrapper, and the wrapper's release posts the real release to the looper thread of
 * MediaPlayerReleaser. start and pause report to an optional listener.
 */
package com.zenrera.europaplustv.view;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.zenrera.common.tools.Log;

import java.lang.reflect.Field;

public class AspectRatioVideoView extends VideoView {
	// ================================ 本类对外接口 ================================
    public void changeVideoSize(int width,  int height) {
        // Also fixes the surface buffer at this size.
        mVideoWidth = width;
        mVideoHeight = height;
        SurfaceHolder holder = getHolder();
        holder.setFixedSize(width, height);

        requestLayout();
        invalidate();
    }

    /**
     * @param    mode    refer to {@link DisplayMode}
     */
	public void setDisplayMode(DisplayMode mode) {
		mDisplayMode = mode;
		
		// 更新xml传入的宽高
		this.mVideoWidth = this.getMeasuredWidth();
		this.mVideoHeight = this.getMeasuredHeight();
		
		if (mode == DisplayMode.ORIGINAL) {
			mVideoWidth = 0;
			mVideoHeight = 0;
		}

		requestLayout();
	    invalidate();
	}
	
	public void setOnPlayPauseListener(OnPlayPauseListener listener) {
		this.mListener = listener;
	}
	
	public boolean isInReleaseActionState() {
		// The releaser is static, so this reflects the most recent release posted by any instance.
		if (sMediaPlayerReleaser != null) {
			return sMediaPlayerReleaser.isInReleaseActionState();
		}
		return false;
	}
    // ================================ 本类对外接口 ================================
	
	// ================================ 本类内部实现 ================================
	public AspectRatioVideoView(Context context) {
        this(context, null);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	
    }
    
    public void setReleaseMediaPlayerInAnotherThread(boolean yes) {
    	mReleaseMediaPlayerInAnotherThread = yes;
    }
    
    @Override
    public void stopPlayback() {
    	if (mReleaseMediaPlayerInAnotherThread) {
    		try {
		    	 // Depends on the private field name; if the lookup fails, the error is logged and
		    	 // super.stopPlayback handles the player as usual.
		    	 Field f = VideoView.class.getDeclaredField("mMediaPlayer");  
		         f.setAccessible(true);  
		         final MediaPlayer mMediaPlayer = (MediaPlayer)f.get(this);  
		         if (mMediaPlayer != null) {
		        	 MediaPlayer mp = new MediaPlayer() {
		        		 @Override
		        		public void release() {
		        			 // Returns false while the background handler is not yet created, so
		        			 // the player is then released on the calling thread.
		        			 if (!sMediaPlayerReleaser.release(mMediaPlayer)) {
		        				 mMediaPlayer.release();
		        			 }
		        		}
		        	 };
		        	 f.set(this, mp);  
		         }
	    	} catch (Throwable e) {
	    		Log.e(e);
	    	}
    	}
    	super.stopPlayback();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// getDefaultSize takes the spec size for AT_MOST and EXACTLY, and the video size only for
    	// UNSPECIFIED.
    	int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        // Zero in either dimension means no size is known, so the layout falls to VideoView's own
        // measuring.
        if (mVideoHeight != 0 && mVideoWidth != 0 ){	
        	if (mDisplayMode == DisplayMode.ORIGINAL) {
            	// 保持视频原始宽高，内容可能无法填满屏幕
        		if (mVideoWidth > 0 && mVideoHeight > 0) {
	        		// Letterboxing example: video 1920x1080 in a 1080x1080 space; 1920*1080 >
	        		// 1080*1080, so height = 1080*1080/1920 = 607 (integer division).
	        		if (mVideoWidth * height > mVideoHeight * width) {
	        			height = mVideoHeight * width / mVideoWidth; 
	        		} else if (mVideoWidth * height < mVideoHeight * width) {
	        			width = mVideoWidth * height / mVideoHeight;
	        		}
        		}
        	} else if (mDisplayMode == DisplayMode.FIT_SCREEN) {
        		// 内容完整，但可能内容无法填满屏幕
        	} else if (mDisplayMode == DisplayMode.ZOOM) {
        		// Example: a 640x360 video in a 1080 px wide space gives height 360*1080/640 =
        		// 607; the result can exceed the available height.
        		if (mVideoWidth > 0 && mVideoHeight > 0 && mVideoWidth < width) {
        			height = mVideoHeight * width / mVideoWidth;
        		} else if (mVideoWidth > 0 && mVideoHeight > 0 && mVideoHeight < height) {
        		}
        	} else if (mDisplayMode == DisplayMode.ASPECT_FULL_SCREEN) {
        		// 内容可能不完整，但内容总能填充满屏
        		float ratioWidth = (float)width / mVideoWidth;
        		float ratioHeight = (float)height / mVideoHeight;
        		// The larger ratio makes the video cover both dimensions. Example: a 1920x1080
        		// video in a 1080x1920 space gives ratios 0.5625 and 1.78, so the result is
        		// 3413x1920.
        		float fullWidth = mVideoWidth * Math.max(ratioWidth, ratioHeight);
        		float fullHeight = mVideoHeight * Math.max(ratioWidth, ratioHeight);
        		width = (int)fullWidth;
        		height = (int)fullHeight;
        	}
            setMeasuredDimension(width, height);
        } else {
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
	// ================================ 本类内部实现 ================================
    
    // ================================ 本类内部变量 ================================
    private static final MediaPlayerReleaser sMediaPlayerReleaser = new MediaPlayerReleaser();
    private OnPlayPauseListener mListener = null;
    private boolean mReleaseMediaPlayerInAnotherThread = false;
    // ================================ 本类内部变量 ================================
    
    private static class MediaPlayerReleaser {
    	
    	private static class MediaPlayerUtilizeThread extends Thread {
    		@Override
    		public void run() {
    			Looper.prepare();
    			// sHandler is assigned only once the thread runs, so release can briefly see null
    			// after the class loads.
    			sHandler = new Handler();
    			Looper.loop();
    		}
    	}
    	
    	public boolean release(final MediaPlayer mediaPlayer) {
    		boolean ret = false;
    		if (sHandler != null && mediaPlayer != null) {
    			// Cleared before posting and set back only after a successful release; if release
    			// throws, the flag stays false and isInReleaseActionState keeps returning true.
    			mReleaseCompleted = false;
    			sHandler.post(new Runnable() {
					
					@Override
					public void run() {
						try {
			    			// detach listeners before releasing the player
							mediaPlayer.setOnPreparedListener(null);
			    			mediaPlayer.setOnCompletionListener(null);
			    			mediaPlayer.setOnVideoSizeChangedListener(null);
			    			mediaPlayer.setOnErrorListener(null);
			    			mediaPlayer.setOnBufferingUpdateListener(null);
			    			mediaPlayer.release();
			    			Log.i("MediaPlayerReleaser", "release completed.");
			    			mReleaseCompleted = true;
						} catch (Throwable e) {
							Log.e("MediaPlayerReleaser", e);
						}
					}
    			});
    			ret = true;
    		}
    		return ret;
    	}
    	
    	public boolean isInReleaseActionState() {
    		return !mReleaseCompleted;
    	}
    	
    	private static volatile Handler sHandler = null;
    	private volatile boolean mReleaseCompleted = true;
    	/**
    	 * Started by the static initializer when MediaPlayerReleaser is first loaded, which
    	 * happens when AspectRatioVideoView initializes its static releaser field.
    	 */
    	private static final Thread sThread = new MediaPlayerUtilizeThread();
    	static {
    		sThread.start();
    	}
    	
    }
    
    public interface OnPlayPauseListener {
    	public void onPause();
    	public void onPlay();
    }

    private DisplayMode mDisplayMode = DisplayMode.ORIGINAL;
    /** 未传入宽高，默认为0 */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
   
    public enum DisplayMode {
        ORIGINAL, FIT_SCREEN, ZOOM, ASPECT_FULL_SCREEN
    }
    
    
    /**
     * The listener is told after the playback call returns.
     */
    public void pause() {
		super.pause();
		if (mListener != null) {
			mListener.onPause();
		}
	}

	public void start() {
		super.start();
		if (mListener != null) {
			mListener.onPlay();
		}
	}
}
