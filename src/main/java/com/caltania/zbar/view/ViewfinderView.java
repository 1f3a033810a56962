/*
 * Draws a scanner frame from four corner bitmaps plus a line bitmap that sweeps up and down inside
 * it. Each onDraw places the frame from the canvas size and screen density, draws it and moves the
 * line one step. While no result bitmap is set, it also schedules a redraw of the frame area 50 ms
 * later, which keeps the animation running. drawResultBitmap with a non-null bitmap ends that
 * loop, drawViewfinder clears the bitmap and restarts it, and setRun(false) only hides the line.
 */
package com.caltania.zbar.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galtaria.lmn.pay.R;

public final class ViewfinderView extends View {

	private static final int SCANNER_ALPHA[] = { 0, 64, 128, 192, 255, 192,
			128, 64 };
	/**
	 * Delay in milliseconds before each scheduled redraw of the frame area.
	 */
	private static final long ANIMATION_DELAY = 50L;
	/**
	 * Alpha set on the paint once a result bitmap is present.
	 */
	private static final int OPAQUE = 0xFF;
	/**
	 * True only until the first onDraw finishes; while it is true, middle is reset to the vertical
	 * centre of the frame.
	 */
	private boolean isFirst;
	private boolean isRun;
	/**
	 * Top y of the scan line, kept between draws so each sweep continues from where the last frame
	 * left it.
	 */
	private int middle= 0;

	private int scannerAlpha;
	  
	private final Paint paint;
	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int laserColor;
	private final int resultPointColor;
	/** 从上到下，从下到上 */
	private int direction = 1;
	/**
	 * A non-null value stops the animation loop and switches the paint to resultColor.
	 */
	private Bitmap resultBitmap;

	public boolean isRun() {
		return isRun;
	}

	/**
	 * With false the line is not drawn, but while no result bitmap is set its position keeps
	 * moving and redraws keep being scheduled.
	 */
	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		resultPointColor = resources.getColor(R.color.possible_result_points);
		scannerAlpha =0 ;
		isFirst=true;
		isRun=true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		paint.setColor(resultBitmap != null ? resultColor : frameColor);
		// The frame is inset 5 dp from the left, top and right and spans 3/4 of the canvas height;
		// with density 1.5 and a 720x1280 canvas that gives left 7, right 713 and bottom 7 + 960 =
		// 967.
		int frameLeft = (int)(5 * (getResources().getDisplayMetrics().density));// 框的左边
		int frameTop = (int)(5 * (getResources().getDisplayMetrics().density));// 框的顶边 
		int frameRight = width - frameLeft;// 框的右边 
		int frameBottom = frameTop + height *3/4;// 框的底边
		Bitmap bpLine = BitmapFactory.decodeResource(getResources(), R.drawable.border_bar_line);
		// Left offset that centres the line bitmap between the frame's sides.
		int lineWidth = (frameRight - frameLeft-bpLine.getWidth() ) / 2;

		// A canvas exactly 480 high uses two thirds of its height plus three top insets instead,
		// e.g. 320 + 21 = 341 at density 1.5.
		if(height == 480){
			frameBottom = height *2/3 + frameTop *3;// 框的底边  
		}
		if(isFirst){
			middle = frameTop +(frameBottom - frameTop)/2;// 画个居中的横线
		}
		Bitmap bpLeftTop = BitmapFactory.decodeResource(getResources(), R.drawable.border_left_top);
		
		canvas.drawBitmap(bpLeftTop,
				frameLeft, frameTop,paint);
		Bitmap bpLeftBottom = BitmapFactory.decodeResource(getResources(), R.drawable.border_right_bottom);
		// Both bottom corners are raised by the height of the right-bottom bitmap, and both right
		// corners are pulled in by the width of the right-top bitmap.
		int bottomHeight=bpLeftBottom.getHeight();
		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.border_left_bottom),
				frameLeft, frameBottom-bottomHeight, paint);
		Bitmap bpRightTop = BitmapFactory.decodeResource(getResources(), R.drawable.border_right_top);
		int rtWidth = bpRightTop.getWidth();
		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.border_right_top),
				frameRight-rtWidth, frameTop, paint);
		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.border_right_bottom),
				frameRight-rtWidth, frameBottom-bottomHeight, paint);
		if(isRun){
			//画移动扫描线
			canvas.drawBitmap(bpLine, lineWidth + frameLeft+1, middle-1, paint);
		}
		
		isFirst=false;
		
		if (resultBitmap != null) {
			paint.setAlpha(OPAQUE);
		} else {
					paint.setColor(frameColor);
					// The compound assignment narrows the float step of 10 dp to int, which is 20
					// px at density 2. Within 11 dp (22 px) of the bottom or top the direction
					// flips, so the line bounces between those limits.
					middle += direction*10 * (getResources().getDisplayMetrics().density);
					if(middle>=frameBottom-(11 * (getResources().getDisplayMetrics().density))){
						direction=-1;
					}else if(middle<=frameTop+(11 * (getResources().getDisplayMetrics().density))){
						direction=1;
					}

					// 只刷新扫描框的内容，其他地方不刷新
					postInvalidateDelayed(ANIMATION_DELAY, frameLeft,
							frameTop, frameRight, frameBottom);
					}
			}
	/**
	 * Clears any result bitmap so the next onDraw resumes the sweep and its scheduled redraws.
	 */
	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Sets the result bitmap and redraws the view.
	 * 
	 * @param barcode
	 *            An image of the decoded barcode.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		// A null barcode has the same effect as drawViewfinder.
		resultBitmap = barcode;
		invalidate();
	}

}
