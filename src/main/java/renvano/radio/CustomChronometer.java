/*
 * Chronometer that also draws a blurred arc which grows clockwise from the top and completes a
 * full circle every ten seconds while running. start() records the start time and sets a flag;
 * onDraw draws the arc from the elapsed time and calls invalidate() to schedule the next frame,
 * which keeps the animation going until stop() clears the flag. The single-argument constructor
 * also sets text color, centering and size; the attribute constructor leaves those to the layout
 * attributes and uses a thicker stroke.
 */
package renvano.radio;

import android.app.Activity;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Chronometer;

public class CustomChronometer extends Chronometer {

	/**
	 * Read by onDraw on every frame; while true the view keeps requesting redraws.
	 */
	private boolean start = false;
	/**
	 * Wall-clock millis when the current turn began; reset on start() and after each full turn.
	 */
	private long startTime;
	private float angle = 0;
	private Paint paint;
	private RectF ringBounds;
	private Paint ringPaint;
	private long elapsedTime;

	/**
	 * Set up as the Context constructor does.
	 */
	public CustomChronometer(Activity context) {
		this((Context) context);
	}

	public CustomChronometer(Context context) {
		super(context);

		// Text styling is set only here, not in the AttributeSet constructor.
		super.setTextColor(Color.parseColor("#0897ef"));
		super.setGravity(Gravity.CENTER);
		super.setTextSize(32);

		paint = new Paint();
		paint.setColor(Color.parseColor("#0897ef"));
		paint.setStrokeWidth(15);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		// An inner blur of radius 7 softens the inside edge of the stroked arc.
		paint.setMaskFilter(new BlurMaskFilter(7, BlurMaskFilter.Blur.INNER));

	}

	public CustomChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint = new Paint();
		paint.setColor(Color.parseColor("#0897ef"));
		// Stroke width is 40 here against 15 in the Context constructor, so arcs look different
		// depending on how the view was created.
		paint.setStrokeWidth(40);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		//BLUR
		paint.setMaskFilter(new BlurMaskFilter(7, BlurMaskFilter.Blur.INNER));
	}
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		ringPaint = new Paint();
		ringPaint.setColor(Color.parseColor("#333333"));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(10);
		// Fixed pixel bounds 10..180 on both axes; the arc does not scale with the view size.
		ringBounds = new RectF(10, 10, 180, 180);

		if(start){
			elapsedTime = System.currentTimeMillis();

			// one full turn every 10 seconds
			angle = (elapsedTime - startTime) * 0.036F;
			// A start angle of 270 is the top of the oval, and a positive sweep runs clockwise.
			canvas.drawArc(ringBounds, 270 ,angle, false, paint); 
			
			// After a full turn the start time resets, so the next frame draws from an empty arc
			// again.
			if (angle >= 360){
				startTime = System.currentTimeMillis();
				angle =0;
			}
			// Requests another frame at once; without it the arc would only move when something
			// else redraws the view.
			this.invalidate();
		}
	}  
	@Override
	public void start() {
		super.start();
		start = true;
		// Resets the start time so every start() begins from an empty arc, even after stop().
		startTime = System.currentTimeMillis();
	}
	@Override
	public void stop() {
		super.stop();
		// Clearing the flag ends the invalidate loop in onDraw, and no arc is drawn from then on.
		start = false;
	}
	@Override
	public void setFormat(String format) {
		super.setFormat(format);
	}


}
