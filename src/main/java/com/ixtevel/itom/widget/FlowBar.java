/*
 * Draws a ring of 51 rounded bars spaced 5° apart around a centre to show progress from 0 to 50.
 * The first drawBars call sizes everything from the canvas width and dpToPx values, then
 * initPaints builds the paints and rects once and clamps progress. The bars are painted by
 * rotating the canvas one step after each bar. setProgress stores raw values and only invalidates,
 * so all clamping happens at draw time.
 */
package com.ixtevel.itom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixtevel.util.BitmapBlurUtil;

public class FlowBar extends View{
	
	private float angleStep = 5;
	/**
	 * The bars point straight down from the centre (positive y) before this rotation turns the
	 * first one 55° clockwise.
	 */
	private float startRotation = 55;
	private float sweepAngle = 315;
	
	private int cornerRadius = 0;
	
	private int reserved = 0;
	
	private int halfWidth = 0;
	/**
	 * tickBottom and activeBottom are the outer ends of the ordinary bars and of the longer marker
	 * bar; both are set on the first draw.
	 */
	private int tickBottom = 0;
	private int activeBottom = 0;
	
	private int normalColor = 0xFFFFFFFF;
	private int tickColor = 0xFF249D7B;
	private int activeColor = 0xFFF64057;
	
	private int barTop = 0;
	
	/**
	 * Zero means the view is not yet sized; drawBars fills in this field and the dimensions on the
	 * first frame whose canvas is wider than 1 px.
	 */
	private int centerOffset = 0;
	
	private int progress = 0;
	private int highlighted = 0;
	
	private Paint normalPaint = null;
	private Paint tickPaint = null;
	private Paint activePaint = null;
	
	private RectF tickRect = null;
	private RectF activeRect = null;
	
	protected void onDraw(Canvas canvas)
	{
	  super.onDraw(canvas);
	  drawBars(canvas);
	}
	
	public FlowBar(Context context) {
		super(context);
	}
	
	public FlowBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	  private void initPaints()
	  {
	    if (this.tickPaint == null)
	    {
	      this.tickPaint = new Paint();
	      this.tickPaint.setAntiAlias(true);
	      this.tickPaint.setStyle(Paint.Style.FILL);
	      this.tickPaint.setColor(this.tickColor);
	      this.tickPaint.setStrokeJoin(Paint.Join.ROUND);
	      this.tickPaint.setStrokeCap(Paint.Cap.ROUND);
	    }
	    if (this.normalPaint == null)
	    {
	      this.normalPaint = new Paint();
	      this.normalPaint.setAntiAlias(true);
	      this.normalPaint.setStyle(Paint.Style.FILL);
	      this.normalPaint.setColor(this.normalColor);
	      this.normalPaint.setStrokeJoin(Paint.Join.ROUND);
	      this.normalPaint.setStrokeCap(Paint.Cap.ROUND);
	    }
	    if (this.activePaint == null)
	    {
	      this.activePaint = new Paint();
	      this.activePaint.setAntiAlias(true);
	      this.activePaint.setStyle(Paint.Style.FILL);
	      this.activePaint.setColor(this.activeColor);
	      this.activePaint.setStrokeJoin(Paint.Join.ROUND);
	      this.activePaint.setStrokeCap(Paint.Cap.ROUND);
	    }
	    // The rects are created once from the current halfWidth, barTop and bottoms, so drawBars
	    // must set those before calling initPaints; later size changes are not picked up.
	    if (this.tickRect == null)
	    {
	      this.tickRect = new RectF(-halfWidth, barTop, halfWidth, tickBottom);
	    }
	    if (this.activeRect == null)
	    {
	      this.activeRect = new RectF(-halfWidth, barTop, halfWidth, activeBottom);
	    }
	    // Progress is clamped to 0..50, so the filled bars and the marker fit the 51 positions.
	    // Above 50 also forces highlighted to 1, and below 0 forces it to 0.
	    if (this.progress > 50)
	    {
	      this.progress = 50;
	      this.highlighted = 1;
	    }
	    if (this.progress < 0)
	    {
	      this.progress = 0;
	      this.highlighted = 0;
	    }
	  }
	  
	  private void drawBars(Canvas canvas)
	  {
	    if (this.centerOffset == 0)
	    {
		      int width = canvas.getWidth();
		      System.out.println("tmpx:"+width);
		      this.centerOffset=width/2;
		      this.cornerRadius = BitmapBlurUtil.dpToPx(getContext(), 3);
		      this.halfWidth = BitmapBlurUtil.dpToPx(getContext(), 2);
		      this.barTop = BitmapBlurUtil.dpToPx(getContext(), 128);
		      this.tickBottom = BitmapBlurUtil.dpToPx(getContext(), 144);
		      this.activeBottom = BitmapBlurUtil.dpToPx(getContext(), 154);
	    }
	    initPaints();
	    canvas.save();
	    //设置轨迹的偏移量
	    canvas.translate(this.centerOffset, this.centerOffset+2);
	    canvas.rotate(this.startRotation, 0.0F, 0.0F);
	    int j;
	    Paint barPaint;
	    // highlighted picks the colour of the filled bars and the marker: 0 gives normalPaint, and
	    // any other value gives activePaint; the Paint is copied on each frame.
	    if (this.highlighted == 0)
	    {
	      barPaint = new Paint(this.normalPaint);
	      j = 1;
	    }
	    else
	    {
	      barPaint = new Paint(this.activePaint);
	      j = 1;
	    }
	    // Draws the filled bars; e.g. progress 10 draws bars 1 to 10 and leaves j at 11.
	    while (j < this.progress + 1)
	    {
	      canvas.drawRoundRect(this.tickRect, this.cornerRadius, this.cornerRadius, barPaint);
	      canvas.rotate(this.angleStep, 0.0F, 0.0F);
	      j++;
	    }
	    // j is at least 1 here, so the longer activeRect marker is drawn in barPaint right after
	    // the filled bars.
	    if (j >= 1)
	    {
	      canvas.drawRoundRect(this.activeRect, this.cornerRadius, this.cornerRadius, barPaint);
	      canvas.rotate(this.angleStep, 0.0F, 0.0F);
	    }
	    else
	    {
	      canvas.drawRoundRect(this.activeRect, this.cornerRadius, this.cornerRadius, this.tickPaint);
	      canvas.rotate(this.angleStep, 0.0F, 0.0F);
	    }
	    // Filled bars plus marker plus grey bars total 51 positions (250°).
	    while (j < 51)
	    {
	      // Fills the rest with tickPaint bars: with progress 10, j runs from 11 to 50, giving 10
	      // + 1 + 40 bars.
	      canvas.drawRoundRect(this.tickRect, this.cornerRadius, this.cornerRadius, this.tickPaint);
	      canvas.rotate(this.angleStep, 0.0F, 0.0F);
	      j++;
	    }
	    canvas.restore();
	  }
	  
	  /**
	   * The values are stored unclamped; initPaints clamps them on the next draw, and an
	   * out-of-range progress can override the highlighted value passed here.
	   */
	  public void setProgress(int progress, int highlighted)
	  {
	    this.progress = progress;
	    this.highlighted = highlighted;
	    invalidate();
	  }
}
