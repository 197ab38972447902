/*
 * Draws one of nine analog clock designs and arranges twelve keypad wraps around its dial. The
 * constructor stores the wraps and loads the dial and hand bitmaps for clockNo. onSizeChanged then
 * scales these bitmaps to the view, derives each hand's pivot offset from clockAttr and places the
 * wraps on a circle. draw reads the public calendar field, which must be set before the first
 * draw, and paints the background and then the hour, minute and second hands, each rotated about
 * the view centre. Only clockNo values 0 to 8 have a clockAttr row.
 */
package com.zenrador.clocknlock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Calendar;

class ClockDrawingView extends View	{
	
	/**
	 * Selects the artwork in decodeResources and the clockAttr row used for sizing; it stays 0
	 * when the one-argument constructor is used.
	 */
	private int clockNo;
	/**
	 * draw reads this without a null check, and its hour, minute and second fields set the hand
	 * angles.
	 */
	public Calendar calendar;
	private Bitmap hourHand;
	private Bitmap minuteHand;
	private Bitmap secondHand;
	private Bitmap background;
	/**
	 * These scaled bitmaps stay null until the first onSizeChanged and are kept while the cached
	 * background's size matches the view's.
	 */
	private Bitmap backgroundScaled = null;
	private Bitmap secondHandScaled = null;
	private Bitmap minuteHandScaled = null;
	private Bitmap hourHandScaled = null;	
	private Context mContext;
	/**
	 * One factor shared by all three hands, chosen so the second hand ends up as tall as its
	 * clockAttr height at the dial's scale.
	 */
	private float handRatio;
	private float backgroundRatio;
	private float hourHandWidth;
	private float hourHandHeight;
	private float minuteHandWidth;
	private float minuteHandHeight;
	private float secondHandWidth;
	private float secondHandHeight;
	/**
	 * Distance from a scaled hand bitmap's bottom edge to its pivot; draw lets this part of the
	 * hand extend past the centre as a tail.
	 */
	private float disToCenterHH;
	private float disToCenterMM;
	private float disToCenterSS;
	private int width;
	private int height;
	/**
	 * Wrap views supplied by the activity; onSizeChanged only moves them and never adds them to a
	 * parent.
	 */
	private RelativeLayout[] buttonWrap = new RelativeLayout[12];
	private RelativeLayout.LayoutParams[] layoutParams = new RelativeLayout.LayoutParams[12];
	//half dial size, then for hour, minute and second hand: pivot offset and hand height (source pixels)
	static final float[][] clockAttr = {
		{335, 36, 287, 42, 343, 69, 329},
		{335, 10, 107, 10, 130, 38, 189},
		{335, 4, 107, 4, 168, 42, 206},
		{335, 43, 243, 42, 300, 47, 333},
		{335, 16, 243, 16, 282, 16, 229},
		{335, 26, 248, 23, 332, 23, 301},
		{335, 8, 242, 8, 300, 8, 290},
		{335, 9, 247, 9, 303, 9, 286},
		{335, 26, 255, 36, 306, 49, 293}
		};

	public ClockDrawingView(Context context)	{
		super(context);
		this.mContext = context;
	}

	/**
	 * Copies the first 12 wrap references, so button must hold at least 12 entries. clockNo has to
	 * be set before decodeResources reads it.
	 */
	public ClockDrawingView(Context context, int no, RelativeLayout[] button)	{
		super(context);
		this.mContext = context;
	
		for (int loop = 0; loop < 12; loop++)	{
			buttonWrap[loop] = button[loop];
		}
		this.clockNo = no;

		decodeResources(context);
	}
	
	/**
	 * Picks the dial and the three hand bitmaps for clockNo from the shared BitmapManager. Cases 0
	 * to 7 map to designs one to eight, and every other value falls to the ninth.
	 */
	public void decodeResources(Context context)	{
		BitmapManager bm = BitmapManager.getInstance(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)	{
			switch (clockNo){
		    	case 0:
		    		background = bm.getBitmap(R.drawable.number_clock1);
		    		hourHand = bm.getBitmap(R.drawable.clock1_hour_hand);
		    		minuteHand = bm.getBitmap(R.drawable.clock1_minute_hand);
		    		secondHand = bm.getBitmap(R.drawable.clock1_second_hand);
		    		break;
		    	case 1:
		    		background = bm.getBitmap(R.drawable.number_clock2);
		    		hourHand = bm.getBitmap(R.drawable.clock2_hour_hand);
		    		minuteHand = bm.getBitmap(R.drawable.clock2_minute_hand);
		    		secondHand = bm.getBitmap(R.drawable.clock2_second_hand);
		    		break;
		    	case 2:
		    		background = bm.getBitmap(R.drawable.number_clock3);
		    		hourHand = bm.getBitmap(R.drawable.clock3_hour_hand);
		    		minuteHand = bm.getBitmap(R.drawable.clock3_minute_hand);
		    		secondHand = bm.getBitmap(R.drawable.clock3_second_hand);
		    		break;
		    	case 3:
		    		background = bm.getBitmap(R.drawable.number_clock4);
		    		hourHand = bm.getBitmap(R.drawable.clock4_hour_hand);
		    		minuteHand = bm.getBitmap(R.drawable.clock4_minute_hand);
		    		secondHand = bm.getBitmap(R.drawable.clock4_second_hand);
		    		break;
		    	case 4:
		    		background = bm.getBitmap(R.drawable.number_clock5);
		    		hourHand = bm.getBitmap(R.drawable.clock5_hour_hand);
		    		minuteHand = bm.getBitmap(R.drawable.clock5_minute_hand);
		    		secondHand = bm.getBitmap(R.drawable.clock5_second_hand);
		    		break;
		    	case 5:
		    		background = bm.getBitmap(R.drawable.number_clock6);
		    		hourHand = bm.getBitmap(R.drawable.clock6_hour_hand);
		    		minuteHand = bm.getBitmap(R.drawable.clock6_minute_hand);
		    		secondHand = bm.getBitmap(R.drawable.clock6_second_hand);
		    		break;
		    	case 6:
		    		background = bm.getBitmap(R.drawable.number_clock7);
		    		hourHand = bm.getBitmap(R.drawable.clock7_hour_hand);
		    		minuteHand = bm.getBitmap(R.drawable.clock7_minute_hand);
		    		secondHand = bm.getBitmap(R.drawable.clock7_second_hand);
		    		break;
		    	case 7:
		    		background = bm.getBitmap(R.drawable.number_clock8);
		    		hourHand = bm.getBitmap(R.drawable.clock8_hour_hand);
		    		minuteHand = bm.getBitmap(R.drawable.clock8_minute_hand);
		    		secondHand = bm.getBitmap(R.drawable.clock8_second_hand);
		    		break;
		    	default:
		    		background = bm.getBitmap(R.drawable.number_clock9);
		    		hourHand = bm.getBitmap(R.drawable.clock9_hour_hand);
		    		minuteHand = bm.getBitmap(R.drawable.clock9_minute_hand);
		    		secondHand = bm.getBitmap(R.drawable.clock9_second_hand);
		    		break;
			}
		}
		else	{
			switch (clockNo){
	    	case 0:
	    		background = bm.getBitmap(R.drawable.number_clock1);
	    		hourHand = bm.getBitmap(R.drawable.clock1_hour_hand);
	    		minuteHand = bm.getBitmap(R.drawable.clock1_minute_hand);
	    		secondHand = bm.getBitmap(R.drawable.clock1_second_hand);
	    		break;
	    	case 1:
	    		background = bm.getBitmap(R.drawable.number_clock2);
	    		hourHand = bm.getBitmap(R.drawable.clock2_hour_hand);
	    		minuteHand = bm.getBitmap(R.drawable.clock2_minute_hand);
	    		secondHand = bm.getBitmap(R.drawable.clock2_second_hand);
	    		break;
	    	case 2:
	    		background = bm.getBitmap(R.drawable.number_clock3);
	    		hourHand = bm.getBitmap(R.drawable.clock3_hour_hand);
	    		minuteHand = bm.getBitmap(R.drawable.clock3_minute_hand);
	    		secondHand = bm.getBitmap(R.drawable.clock3_second_hand);
	    		break;
	    	case 3:
	    		background = bm.getBitmap(R.drawable.number_clock4);
	    		hourHand = bm.getBitmap(R.drawable.clock4_hour_hand);
	    		minuteHand = bm.getBitmap(R.drawable.clock4_minute_hand);
	    		secondHand = bm.getBitmap(R.drawable.clock4_second_hand);
	    		break;
	    	case 4:
	    		background = bm.getBitmap(R.drawable.number_clock5);
	    		hourHand = bm.getBitmap(R.drawable.clock5_hour_hand);
	    		minuteHand = bm.getBitmap(R.drawable.clock5_minute_hand);
	    		secondHand = bm.getBitmap(R.drawable.clock5_second_hand);
	    		break;
	    	case 5:
	    		background = bm.getBitmap(R.drawable.number_clock6);
	    		hourHand = bm.getBitmap(R.drawable.clock6_hour_hand);
	    		minuteHand = bm.getBitmap(R.drawable.clock6_minute_hand);
	    		secondHand = bm.getBitmap(R.drawable.clock6_second_hand);
	    		break;
	    	case 6:
	    		background = bm.getBitmap(R.drawable.number_clock7);
	    		hourHand = bm.getBitmap(R.drawable.clock7_hour_hand);
	    		minuteHand = bm.getBitmap(R.drawable.clock7_minute_hand);
	    		secondHand = bm.getBitmap(R.drawable.clock7_second_hand);
	    		break;
	    	case 7:
	    		background = bm.getBitmap(R.drawable.number_clock8);
	    		hourHand = bm.getBitmap(R.drawable.clock8_hour_hand);
	    		minuteHand = bm.getBitmap(R.drawable.clock8_minute_hand);
	    		secondHand = bm.getBitmap(R.drawable.clock8_second_hand);
	    		break;
	    	default:
	    		background = bm.getBitmap(R.drawable.number_clock9);
	    		hourHand = bm.getBitmap(R.drawable.clock9_hour_hand);
	    		minuteHand = bm.getBitmap(R.drawable.clock9_minute_hand);
	    		secondHand = bm.getBitmap(R.drawable.clock9_second_hand);
	    		break;
			}
		}
	}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = this.getWidth();
		height = this.getHeight();
		// Scales by the shorter side so the whole dial fits; for example, a 1080x1920 portrait
		// view with a 670-pixel-wide dial bitmap gives 1080/670, about 1.61.
		if (this.getWidth() < this.getHeight())	backgroundRatio = (float)this.getWidth() / (float)background.getWidth();
		else backgroundRatio = (float)this.getHeight() / (float)background.getHeight();
		BitmapManager bm = BitmapManager.getInstance(mContext);
		// Rescales only when nothing is cached yet or the cached background's size differs from
		// the view's. The hands below use the same flag, so all four bitmaps are rebuilt together.
		boolean rescale = backgroundScaled == null || backgroundScaled.getWidth() != this.getWidth() || backgroundScaled.getHeight() != this.getHeight();
		if (rescale)
    		backgroundScaled = bm.getBitmap(backgroundRatio, background);
		// The target second-hand height is clockAttr[6] times the scaled dial width over the full
		// source dial width (2 x clockAttr[0]); dividing by the unscaled second hand's height
		// gives the factor. For clock 0 with a 1080-wide scaled dial: 329 x 1080 / 670 is about
		// 530 px, so a 329-px hand gets about 1.61.
		handRatio = clockAttr[clockNo][6] * backgroundScaled.getWidth() / (2*clockAttr[clockNo][0]) / secondHand.getHeight();

		// The hands are rebuilt whenever the background was.
		if (rescale) {
			minuteHandScaled = bm.getBitmap(handRatio, minuteHand);
			hourHandScaled = bm.getBitmap(handRatio, hourHand);
			secondHandScaled = bm.getBitmap(handRatio, secondHand);
		}
		
		hourHandWidth = hourHandScaled.getWidth();
		hourHandHeight = hourHandScaled.getHeight();
		// Converts the pivot offset from source pixels to this bitmap's height using the ratio
		// pivot/height from clockAttr. For clock 0 the hour hand pivots 36/287 of its height above
		// its bottom edge.
		disToCenterHH = clockAttr[clockNo][1] * hourHandHeight/ clockAttr[clockNo][2];
		minuteHandWidth = minuteHandScaled.getWidth();
		minuteHandHeight = minuteHandScaled.getHeight();
		disToCenterMM = clockAttr[clockNo][3] * minuteHandHeight/ clockAttr[clockNo][4];
		secondHandWidth = secondHandScaled.getWidth();
		secondHandHeight = secondHandScaled.getHeight();
		disToCenterSS = clockAttr[clockNo][5] * secondHandHeight/ clockAttr[clockNo][6];

	  	int x, y;
	  	float alpha;
	  	float dis;
	    
	  	// Radius of the keypad ring: 80% of half the width in portrait, otherwise 90% of half the
	  	// height.
	  	if (this.getWidth() < this.getHeight())  dis = 0.8f * this.getWidth() / 2; 
	  	else dis = 0.9f * this.getHeight() / 2;
	  	// place the 12 keypad buttons around the dial
	  	for (int no = 1; no < 13; no ++)  {
	  		layoutParams[no-1] = new RelativeLayout.LayoutParams(0, 0);	  		
	  	    // The angle runs in half-turns from 7/6 to 3. With x using -sin and y using +cos,
	  	    // button 12 (alpha 3) lands straight above the centre and button 3 (alpha 1.5)
	  	    // straight to its right, so the numbers run clockwise like a dial.
	  	    alpha = (6 + no) / 6.0f;
	  	    x = - (int)(dis * Math.sin(alpha * Math.PI)) + this.getWidth()/2;
	  	    y = (int)(dis * Math.cos(alpha * Math.PI)) + this.getHeight()/2;
	  	    // Shifts each wrap by 70 pixels on both axes, so the computed point sits 70 px inside
	  	    // the wrap's top-left corner rather than at it.
	  	    buttonWrap[no-1].setX(x - 70);
	  	    buttonWrap[no-1].setY(y - 70);
	  	}
	  	// Forces a redraw so the hands use the new sizes at once.
	  	invalidate();
	}
 
	/**
	 * Hand angles are computed in radians from calendar and converted to degrees for
	 * Canvas.rotate, which turns clockwise, with zero pointing at 12. At 3:30:15 the minute hand
	 * gets 180 degrees, the hour hand (3 + 0.5)/6 x 180 = 105 degrees, and the second hand 90
	 * degrees. Calendar.HOUR runs 0 to 11, so noon reads 0.
	 */
	@Override
	public void draw(Canvas canvas)	{
		super.draw(canvas);
		float shiftX = 0, shiftY = 0;
		float centerX, centerY;
		float minuteRotate, hourRotate, secondRotate; 
		
	    //minute hand
	    minuteRotate = calendar.get(Calendar.MINUTE) / 30.0f * 3.1415927f;
	    //hour hand
	    hourRotate = (calendar.get(Calendar.HOUR) + calendar.get(Calendar.MINUTE) / 60.0f) / 6.0f * 3.1415927f;
	    //second hand
	    secondRotate = calendar.get(Calendar.SECOND) / 30.0f * 3.1415927f;

	    // The background already spans the view's shorter axis, so only the longer axis needs
	    // centring: shiftY in portrait, shiftX otherwise, with the other left at 0.
	    if (this.getWidth() < this.getHeight()) shiftY = (this.getHeight() / 2) - backgroundScaled.getHeight() / 2;
	    else shiftX = (this.getWidth() / 2) - backgroundScaled.getWidth() / 2;
		// For clockNo 5 the centring uses 332/670 of the height or 334/670 of the width in place
		// of one half, which moves that artwork by a few pixels.
		if (clockNo == 5)	{
			if (this.getWidth() < this.getHeight()) shiftY = (this.getHeight() / 2) - backgroundScaled.getHeight() * 332 / 670;
			else shiftX = (this.getWidth() / 2) - backgroundScaled.getWidth() * 334 / 670;
	    }
		//background
    	canvas.save();
    
    	// The save/translate/restore keeps this shift from affecting the hands, which are
    	// positioned from the view centre instead.
    	canvas.translate(shiftX, shiftY);
    	canvas.drawBitmap(backgroundScaled, 0, 0, null);
    
    	canvas.restore();

    	// The hands pivot on the view centre, which is where the background's centre lies after
    	// the shift.
    	centerX = this.getWidth() / 2.0f;
        centerY = this.getHeight() / 2.0f;
      
        // For clockNo 2 the pivot moves right by 15/670 of the scaled dial width, using integer
        // halves of the view size.
        if (clockNo == 2)	{
        	centerY = this.getHeight()/ 2;        
        	centerX = (this.getWidth()/2 + backgroundScaled.getWidth() * 15 / 670);
        }
    
    	canvas.save();
    	canvas.translate(centerX, centerY);
    	// After moving to the pivot and rotating, the bitmap is centred horizontally and its top
    	// is placed (hand height minus pivot offset) above the pivot. The unrotated hand therefore
    	// points up, and its tail extends disToCenterHH below the centre.
    	canvas.rotate(hourRotate / 3.1415927f * 180.0f);
    	canvas.translate(-hourHandWidth/2.0f, - hourHandHeight + disToCenterHH );		
    	canvas.drawBitmap(hourHandScaled, 0, 0, null);
    	canvas.restore();
    	
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(minuteRotate / 3.1415927f * 180.0f);
        canvas.translate(-minuteHandWidth/2.0f, - minuteHandHeight + disToCenterMM );		
        canvas.drawBitmap(minuteHandScaled, 0, 0, null);
       
        canvas.restore();
        
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(secondRotate / 3.1415927f * 180.0f);
        // For clockNo 5 this replaces the table-derived second-hand pivot with 36/323 of the
        // scaled height, on every draw.
        if (clockNo == 5) disToCenterSS = secondHandHeight * 36 / 323; 
        canvas.translate(-secondHandWidth/2.0f, - secondHandHeight + disToCenterSS );			
        canvas.drawBitmap(secondHandScaled, 0, 0, null);
        canvas.restore();
	}
}
