/*
 * Draws a data-usage gauge: a fixed 100-degree blue track across the top of a circle, a coloured
 * fill arc with an end cap line, a "0 MB" label, an infinity icon and the megabytes left in the
 * centre. setData stores the figures, turns the remaining share into a fill angle of 0 to 65
 * degrees and posts the animator. The animator steps animatedAngle one degree at a time toward
 * targetAngle and invalidates, so onDraw repaints at each new sweep. targetAngle stays -1 until a
 * positive total arrives, and onDraw then shows a blue fill and "N/A" instead of a value.
 */
package com.ixravel.rocketvpn.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.appstarter.utils.ImageUtils;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;

public class ReservoirView extends View
{

	/**
	 * Delay in ms between setData and the first animation step.
	 */
	public static final int DELAY_REFRESH = 500;
	private final double scaleFactor = 0.65;
	/**
	 * Fill angle in degrees at or below which the arc is drawn red; above it the arc is yellow. On
	 * the 65-degree scale this is just under half the quota left.
	 */
	private final int warningLevel = 32;

	/**
	 * Canvas angles run clockwise from the positive x axis with y pointing down, so 220 degrees is
	 * the upper left and the 100-degree track ends at 320, symmetric about the top of the circle.
	 */
	private final int startAngle = 220;
	private final int radius = ImageUtils.dpToPx(100);
	private final int strokeWidth = ImageUtils.dpToPx(32);
	/**
	 * Distance from the left inset to the circle centre: half the chord spanned by the track's
	 * outer edge, cos 40° × (100 dp + 16 dp) ≈ 89 dp, plus 2 dp.
	 */
	private final int centerX = (int) (Math.cos(Math.toRadians(40)) * (radius + (strokeWidth / 2)) + ImageUtils.dpToPx(
			2));
	/**
	 * Centre sits one outer radius plus 2 dp below the top, so the top of the track just clears
	 * the view's top edge.
	 */
	private final int centerY = radius + (strokeWidth / 2) + ImageUtils.dpToPx(2);
	/**
	 * -1 means no data has been set; otherwise the fill angle the animation heads towards.
	 */
	private int targetAngle = -1;
	private Paint yellowPaint;
	private Paint redPaint;
	private Paint bluePaint;
	private Paint valuePaint;
	private Paint captionPaint;
	private Paint scalePaint;
	private Paint symbolPaint;
	private double total;
	private double used;

	/**
	 * Direction the animator steps in, fixed by each setData call.
	 */
	private boolean rising;
	private int animatedAngle;

	public ReservoirView(Context context)
	{
		super(context);
		initPaints();
	}

	public ReservoirView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaints();
	}

	public ReservoirView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	private void initPaints()
	{
		yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		yellowPaint.setStyle(Paint.Style.STROKE);
		yellowPaint.setStrokeWidth(strokeWidth);
		yellowPaint.setColor(getContext().getResources().getColor(R.color.rocketvpn_yellow_dark));

		redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		redPaint.setStyle(Paint.Style.STROKE);
		redPaint.setStrokeWidth(strokeWidth);
		redPaint.setColor(getContext().getResources().getColor(R.color.rocketvpn_red_medium));

		bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bluePaint.setStyle(Paint.Style.STROKE);
		bluePaint.setStrokeWidth(strokeWidth);
		bluePaint.setColor(getContext().getResources().getColor(R.color.rocketvpn_blue_deep_dark));

		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(getContext().getResources().getColor(R.color.white));
		valuePaint.setStrokeWidth(3);
		valuePaint.setTextSize(ImageUtils.dpToPx(40));
		valuePaint.setStyle(Paint.Style.FILL);

		scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scalePaint.setColor(getContext().getResources().getColor(R.color.white));
		scalePaint.setStrokeWidth(3);
		scalePaint.setTextSize(ImageUtils.dpToPx(24));
		scalePaint.setStyle(Paint.Style.FILL);

		captionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		captionPaint.setColor(getContext().getResources().getColor(R.color.white));
		captionPaint.setStrokeWidth(3);
		captionPaint.setTextSize(ImageUtils.dpToPx(12));
		captionPaint.setStyle(Paint.Style.FILL);

		symbolPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Only a positive total changes the gauge; with total <= 0 the values are stored but nothing
	 * is redrawn or animated.
	 */
	public void setData(double used, double total)
	{
		this.total = total;
		this.used = used;
		int mbLeft = (int) (total - used);
		if (total > 0)
		{
			// The first data starts the fill from 0. Later data animates from the previous value,
			// up or down towards the new one.
			this.rising = targetAngle == -1;
			this.animatedAngle = (rising) ? 0 : targetAngle;
			// Remaining share scaled to at most 65 degrees and truncated: total 1000 and used 600
			// give 400 × 65 / 1000 = 26, below warningLevel, so the arc is red.
			this.targetAngle = (int) (mbLeft * 65 / total);
			this.rising = targetAngle > animatedAngle;
			invalidate();
			this.postDelayed(animator, DELAY_REFRESH);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Default size wraps the track: twice the half-chord plus a 14 dp margin on each side for
		// the labels, and tall enough to reach 4 dp below the circle centre.
		int defaultWidth = (2 * centerX) + (2 * ImageUtils.dpToPx(14));
		int defaultHeight = radius + (strokeWidth / 2) + ImageUtils.dpToPx(6);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		switch (widthMode)
		{
			case MeasureSpec.EXACTLY:
				width = widthSize;
				break;
			case MeasureSpec.AT_MOST:
				width = Math.min(defaultWidth, widthSize);
				break;
			case MeasureSpec.UNSPECIFIED:
			default:
				width = defaultWidth;
				break;
		}

		switch (heightMode)
		{
			case MeasureSpec.EXACTLY:
				height = heightSize;
				break;
			case MeasureSpec.AT_MOST:
				height = Math.min(defaultHeight, heightSize);
				break;
			case MeasureSpec.UNSPECIFIED:
			default:
				height = defaultHeight;
				break;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int customCenterX = centerX + ImageUtils.dpToPx(14);
		int customCenterY = centerY;

		Path circle = new Path();
		RectF rect = new RectF(customCenterX - radius, customCenterY - radius, customCenterX + radius,
				customCenterY + radius);
		circle.arcTo(rect, startAngle, 100, true);
		// The cap line below sets the chosen arc paint's width to 8, and that paint may be this
		// one, so the stroke width is restored before each arc is drawn.
		bluePaint.setStrokeWidth(strokeWidth);
		canvas.drawPath(circle, bluePaint);

		//Draw BIG circle
		Paint arcPaint;
		// Colour follows the target, not the animated sweep, so the arc shows its final colour
		// from the first frame.
		if (targetAngle == -1)
		{
			arcPaint = bluePaint;
		}
		else if (targetAngle > warningLevel)
		{
			arcPaint = yellowPaint;
		}
		else
		{
			arcPaint = redPaint;
		}

		arcPaint.setStrokeWidth(strokeWidth);
		customCenterX = centerX + ImageUtils.dpToPx(14);
		customCenterY = centerY;
		float animatedSweep = animatedAngle;

		Path arc = new Path();
		rect = new RectF(customCenterX - radius, customCenterY - radius, customCenterX + radius,
				customCenterY + radius);
		arc.arcTo(rect, startAngle, animatedSweep, true);
		canvas.drawPath(arc, arcPaint);

		//Draw cap
		double capSizeY =
				(strokeWidth + 24) * Math.sin(Math.toRadians(360 - (animatedAngle + startAngle)));
		// Subtracting the canvas angle from 360 turns the clockwise, y-down angle into a
		// counter-clockwise one, which is why the sines are subtracted from the centre y below; at
		// animatedAngle 0 this gives 140 degrees, the upper-left start of the track.
		double capSizeX = (strokeWidth + 24) * Math.cos(Math.toRadians(360 - (animatedAngle + startAngle)));

		double capPositionY =
				(radius + (strokeWidth / 2)) * Math.sin(Math.toRadians(360 - (animatedAngle + startAngle)));
		double capPositionX =
				(radius + (strokeWidth / 2)) * Math.cos(Math.toRadians(360 - (animatedAngle + startAngle)));

		// The cap runs from the track's outer edge inward along the radius for strokeWidth + 24
		// px, crossing the whole band at the end of the fill and reaching 24 px past its inner
		// edge.
		arcPaint.setStrokeWidth(8);
		canvas.drawLine((float) (capPositionX - capSizeX + customCenterX),
				(float) (customCenterY - (capPositionY - capSizeY)), (float) (capPositionX + customCenterX),
				(float) (customCenterY - capPositionY), arcPaint);
		//draw values

		float textWidth;
		textWidth = scalePaint.measureText("0");
		canvas.drawText("0", ImageUtils.dpToPx(7), customCenterY - ImageUtils.dpToPx(40), scalePaint);
		canvas.drawText("MB", textWidth + ImageUtils.dpToPx(7), customCenterY - ImageUtils.dpToPx(40),
				captionPaint);

		// The bitmap is decoded from resources on every draw and placed 35 dp in from the right
		// edge of the default width.
		Bitmap infinitySymbol = BitmapFactory.decodeResource(
				RocketVPNApplication.getAppContext().getResources(), R.drawable.ic_unlimited_symbol);
		canvas.drawBitmap(infinitySymbol, (centerX * 2) + (ImageUtils.dpToPx(14) * 2) - ImageUtils.dpToPx(35),
				customCenterY - ImageUtils.dpToPx(62), symbolPaint);

		if (targetAngle == -1)
		{
			textWidth = valuePaint.measureText("N/A");
			canvas.drawText("N/A", canvas.getWidth() / 2 - (textWidth + 10) / 2, centerY - ImageUtils.dpToPx(25),
					valuePaint);
		}
		else
		{
			// Rounding to two decimals overwrites the stored fields; the shown value is then
			// truncated to whole megabytes.
			total = Math.round(total * 100) / 100f;
			used = Math.round(used * 100) / 100f;
			int leftValue = (int) (total - used);
			float mbTextWidth;
			float descriptionTextWidth;
			mbTextWidth = captionPaint.measureText("MB");
			descriptionTextWidth = captionPaint.measureText("Left for this month");
			textWidth = valuePaint.measureText("" + leftValue);
			// The number and its MB caption are centred as a pair: the number starts 5 px left of
			// that position and MB begins 5 px after the number ends.
			canvas.drawText("" + leftValue, canvas.getWidth() / 2 - (textWidth + mbTextWidth + 10) / 2,
					centerY - ImageUtils.dpToPx(20), valuePaint);
			canvas.drawText("MB", canvas.getWidth() / 2 - (textWidth + mbTextWidth) / 2 + textWidth,
					centerY - ImageUtils.dpToPx(20), captionPaint);
			canvas.drawText("Left for this month", canvas.getWidth() / 2 - descriptionTextWidth / 2, centerY,
					captionPaint);
		}
	}

	/**
	 * Each step moves one degree every 16 ms and stops once the sweep reaches targetAngle. A new
	 * setData changes the target mid-run.
	 */
	private Runnable animator = new Runnable()
	{
		@Override
		public void run()
		{
			// Once the target is reached the runnable stops reposting itself, ending the loop
			// until the next setData posts it again.
			if (rising)
			{
				if (animatedAngle < targetAngle)
				{
					animatedAngle++;
					invalidate();
					ReservoirView.this.postDelayed(this, 16);
				}
			}
			else
			{
				if (animatedAngle > targetAngle)
				{
					animatedAngle--;
					invalidate();
					ReservoirView.this.postDelayed(this, 16);
				}
			}

		}
	};

}
