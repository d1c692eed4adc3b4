/*
 * Detects near-black bars along the top and bottom edges of a bitmap, and crops them away or marks
 * them for display. The scan helpers walk sample columns pixel by pixel from an edge until the
 * dark run ends, and each returns one boundary row. cropBitmap combines the two boundaries into a
 * source rectangle and redraws that band onto a new ARGB_8888 bitmap. showCropBitmap instead
 * copies the whole image and overlays a red line through the detected bottom boundaries.
 */
package com.zenrera.europaplustv.work;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zenrera.common.tools.Log;

import java.util.ArrayList;

public class ImageProcessor {	
		
	/**
	 * Returns the smallest row, across the sampled columns, at which a dark run starting at y=0
	 * ends, or 0 if no column has one. With checkAllPoints every column is scanned; otherwise only
	 * 5 columns are scanned, at x = c*(width/6). For width 600 that gives x = 0, 100, 200, 300,
	 * 400. A pixel counts as dark when useNotActive is set and it is exactly RGB 0, or otherwise
	 * when its RGB average is below 5.
	 */
	public static int cropBlackBitmapTop(Bitmap bitmap, boolean checkAllPoints, boolean useNotActive) {
		
		int result = 0;
	
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			int step = width / 6;
			int check = 5;
			
			int border = height;
			
			int[] rows;
			int i;
			
			if (checkAllPoints) {
				rows = new int[width]; 
				i = width;
				step = 1;
			} else {
				rows = new int[check];
				i = check;
			}
			
			int x, y;
			int pixel;
			
			for (int c = 0; c < i; c++) {
				x = c * step;
				boolean previosCheckResult = false; 				
				for (y = 0; y < height; y++) {
					pixel = bitmap.getPixel(x, y);
					int red = Color.red(pixel);
					int blue = Color.blue(pixel);
					int green = Color.green(pixel);
					
					boolean checkResult;
					
					if (useNotActive) {
						if (red == 0 && blue == 0 && green == 0) {
							checkResult = true;
						} else {							
							checkResult = false;
						}
					} else {
						int value = (red + blue + green) / 3;
						checkResult = value < 5? true : false;
					}
					// The first pixel is already bright, so this column has no top bar and adds
					// nothing to border.
					if (!checkResult && !previosCheckResult) {
						break;
					}
					// The first bright pixel after a dark run marks where content starts in this
					// column. Taking the minimum across columns keeps the crop conservative: if
					// columns end at 40, 38 and 42, border is 38. A column that is dark all the
					// way down never reaches this branch.
					if (previosCheckResult && !checkResult) {
						rows[c] = y;
						if (y != 0) {
							border = Math.min(y, border);
						}
						break;
					}
					
					if (checkResult) {
						previosCheckResult = true;
					}					
				}
			}
			
			Log.i("Crop", "Min top border="+border);
			// Still equal to height means no column found a bar, so report no crop.
			if (border == height) {
				border = 0;
			}
			
			result = border;
		}
		
		return result;
	}
	
	/**
	 * Mirror of cropBlackBitmapTop that scans upward from the last row. It returns the largest row
	 * index, across columns, of the first non-dark pixel above a bottom dark run, or height if
	 * none is found. For height 400 with a bar on rows 360..399, the value is 359: a content row
	 * index, not the bar's thickness.
	 */
	public static int cropBlackBitmapBottom(Bitmap bitmap, boolean checkAllPoints, boolean useNotActive) {
		
		int result = 0;
	
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			int step = width / 6;
			int check = 5;
			
			int border = 0;
			
			int[] rows;
			int i;
			
			if (checkAllPoints) {
				rows = new int[width]; 
				i = width;
				step = 1;
			} else {
				rows = new int[check];
				i = check;
			}
			
			int x, y;
			int pixel;
			
			for (int c = 0; c < i; c++) {
				x = c * step;
				boolean previosCheckResult = false; 				
				for (y = height - 1; y >= 0; y--) {
					pixel = bitmap.getPixel(x, y);
					
					int red = Color.red(pixel);
					int blue = Color.blue(pixel);
					int green = Color.green(pixel);
					
					boolean checkResult;
					
					if (useNotActive) {
						if (red == 0 && blue == 0 && green == 0) {
							checkResult = true;
						} else {							
							checkResult = false;
						}
					} else {
						int value = (red + blue + green) / 3;
						checkResult = value < 5? true : false;
					}
					
					if (!checkResult && !previosCheckResult) {
						break;
					}
					if (previosCheckResult && !checkResult) {
						rows[c] = y;
						if (y != height) {
							border = Math.max(y, border);
						}
						break;
					}
					
					if (checkResult) {
						previosCheckResult = true;
					}					
				}
			}
			
			Log.i("Crop", "Max bottom border="+border);
			if (border == 0) {
				border = height;
			}
			
			result = border;
		}
		
		return result;
	}
	
	/**
	 * Same result as the other cropBlackBitmapBottom, but also appends each column's boundary row
	 * to points in column order. Columns without a bottom bar add nothing, so the list can be
	 * shorter than the number of columns scanned.
	 */
	public static int cropBlackBitmapBottom(Bitmap bitmap, boolean checkAllPoints, ArrayList<Integer> points, boolean useNotActive) {
		
		int result = 0;
	
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			int step = width / 6;
			int check = 5;
			
			int border = 0;
			
			int[] rows;
			int i;
			
			if (checkAllPoints) {
				rows = new int[width]; 
				i = width;
				step = 1;
			} else {
				rows = new int[check];
				i = check;
			}
			
			int x, y;
			int pixel;
			
			for (int c = 0; c < i; c++) {
				x = c * step;
				boolean previosCheckResult = false;
				for (y = height - 1; y >= 0; y--) {
					pixel = bitmap.getPixel(x, y);
					
					int r = Color.red(pixel);
					int b = Color.blue(pixel);
					int g = Color.green(pixel);
					
					boolean checkResult;
					
					if (useNotActive) {
						if (r == 0 && b == 0 && g == 0) {
							checkResult = true;
						} else {							
							checkResult = false;
						}
					} else {
						int value = (r + b + g) / 3;
						checkResult = value < 5? true : false;
					}
					
					if (!checkResult && !previosCheckResult) {
						break;
					}
					if (previosCheckResult && !checkResult) {
						rows[c] = y - 1;
						points.add(y);
						if (y != height) {
							border = Math.max(y, border);
						}
						break;
					}
					
					if (checkResult) {
						previosCheckResult = true;
					}
				}
			}
			
			
			Log.i("Crop", "Max bottom border="+border);
			if (border == 0) {
				border = height;
			}
			
			result = border;
		}
		
		return result;
	}
	
	
	/**
	 * Defaults: every column scanned for the top, 5 sampled columns for the bottom, and the
	 * RGB-average darkness test.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap) {
		return cropBitmap(bitmap, true, false);
	}
	
	public static Bitmap cropBitmap(Bitmap bitmap, boolean fullCheckTop, boolean fullCheckBottom) {
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			int cropTopHeight = cropBlackBitmapTop(bitmap, fullCheckTop, false);
			int cropBottomHeight = cropBlackBitmapBottom(bitmap, fullCheckBottom, false);
			
			// cropBottomHeight is a row index, so height - cropBottomHeight is the bottom bar
			// thickness. With no bars, top is 0 and bottom is height, giving 0 and leaving the
			// bitmap unchanged.
			int cropHeight = Math.max(cropTopHeight, height - cropBottomHeight);
			
			if (cropHeight > 0) {
				int bottom = height - cropBottomHeight;
				// Crops only when the band between the two boundaries is at least half the image.
				// Example, height 400, top 38, bottom row 359: bottom = 41, and 359 - 38 = 321 >=
				// 200, so rows 38 up to 359 are copied into a 400 - 79 = 321-row bitmap. The input
				// bitmap is not recycled.
				if (cropBottomHeight - cropTopHeight >= height / 2) {
					
					Log.i("Crop", "Need crop bitmap>>> top: "+(cropTopHeight)+" bottom: "+bottom);
					
					int resultWidth = width;
					int resultHeight = height - (cropTopHeight + bottom);
					
					// create a bitmap with the size you want
					Bitmap crap =
					  Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
	
					// create a canvas where you will draw your image
					Canvas canvas = new Canvas(crap);
	
					// Define the rectangle bounds where your cropped image will be drawn.
					// This is where you will define width and height of your
					// cropped image.
					Rect dst = new Rect(0, 0, resultWidth, resultHeight);
	
					// define the rect which you will want to crop
					Rect src = new Rect(0, cropTopHeight, resultWidth, height - bottom);
	
					// draw your source image onto your destination 
					// by cropping it based on the given source and destination rect
					canvas.drawBitmap(bitmap, src, dst, new Paint());
	
					// return your cropped image
					bitmap = crap;
				}
			}
		}
		return bitmap;
	}
	
	
	/**
	 * Does not crop. If either bar is found, it returns a full-size copy with red segments joining
	 * consecutive bottom boundary points. A point's list index is used as its x coordinate, so the
	 * points are drawn one pixel apart whatever columns they came from. With no bars, the input is
	 * returned as is.
	 */
	public static Bitmap showCropBitmap(Bitmap bitmap, boolean fullCheckTop, boolean fullCheckBottom) {
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			ArrayList<Integer> points = new ArrayList<Integer>();
			
			int cropTopHeight = cropBlackBitmapTop(bitmap, fullCheckTop, false);
			int cropBottomHeight = cropBlackBitmapBottom(bitmap, fullCheckBottom, points, false);
			
			int cropHeight = Math.max(cropTopHeight, height - cropBottomHeight);
			
			if (cropHeight > 0) {
				int resultWidth = width;
				int resultHeight = height;
				
				Bitmap crap =
					  Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
	
				Canvas canvas = new Canvas(crap);
				Rect dst = new Rect(0, 0, resultWidth, resultHeight);
	
				Rect src = new Rect(0, 0, resultWidth, resultHeight);
	
				canvas.drawBitmap(bitmap, src, dst, new Paint());
				
				Paint paint = new Paint();
				paint.setColor(Color.RED);
				
				for (int i = 0; i < points.size() - 1; i++) {
					int y1 = points.get(i);
					int y2 = points.get(i + 1);
					canvas.drawLine(i, y1, i + 1, y2, paint);
				}
	
				bitmap = crap;
			}
		}
		return bitmap;
	}

}
