/*
 * Draws a dashed arc gauge: a grey track over the full sweep and a progress arc covering
 * currentSpeed / maxSpeed of that sweep. Attributes from R.styleable.DashboardView set the range,
 * angles and dash sizes, and onMeasure builds the track path from the measured width. setSpeed,
 * also reached through onValueChanged, starts an ObjectAnimator that drives setCurrentSpeed, which
 * rebuilds the progress path on each frame. draw paints both paths and colours the progress red
 * when the monitor flag is set.
 */
package com.ixtevel.itom.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.car.wifi.R;

/**
 * <p>
 * A custom implementation of a view that draws a dashboard indicating a numeric
 * value.
 */
@SuppressLint("DrawAllocation") 
public class DashboardView extends View implements ValueChangeListener{
	
	private int ringColor;
	
	private float radius;
	//规定最大速度的值
	private float maxSpeed;
	//设置的目标速度
	private float speed;
	//动画当前滑动到的速度
	private float currentSpeed;
	
	/** The width of the dial and progress */
	private int strokeWidth;
	
	/** The padding of the dial */
	private float arcInset;
	
	/** The length of a dash */
	private int dashLength;	
	
	/** The gap between the dashes */
	private int dashGap;
	
	/** Shader for the progress, currently unused */
	private Shader shader;
	
	/** The animator that moves the progress to the new speed */
	private Animator animator;
	
	private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/** The rotation to start the arc */
	private int startAngle = -210;
	
	/** The sweep angle for the arc */
	private int sweepAngle = 240;
	
	private Path arcPath = new Path();
	
	private Path progressPath = new Path();
	
	private RectF arcBounds = new RectF();
	
	/** Currently unused */
	private float reservedV, reservedW, reservedX, reservedZ;
	
	/** Currently unused */
	private float reservedY, reservedU, reservedT, reservedS;
	
	private boolean monitor=false;
	
	/**
	 * This constructor skips readAttributes, so the paints get no stroke width, style or dash, and
	 * maxSpeed stays 0 until setMaxSpeed.
	 */
	public DashboardView(Context context) {
		super(context);
	}

	public DashboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		readAttributes(context, attrs);
	}
	
	public DashboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		readAttributes(context, attrs);
	}
	
	//构造方法
	public DashboardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);
		
		readAttributes(context, attrs);
	}
	
	/**
	 * Reads attributes by raw index; arcInset, the stroke width plus 10 px (40 with the default
	 * 30), is later taken off the arc's bounding square.
	 */
	private void readAttributes(Context context, AttributeSet attrs){
		
		// indices into R.styleable.DashboardView
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DashboardView);
		this.ringColor = this.getResources().getColor(R.color.white);
		this.maxSpeed = attributes.getInt(0, 50);
		this.speed = attributes.getInt(1, 0);
		this.startAngle = attributes.getInt(2, -210);
		this.sweepAngle = attributes.getInt(3, 240);
		this.dashLength = attributes.getDimensionPixelSize(4, 10);
		this.strokeWidth = attributes.getDimensionPixelSize(5, 30);
		this.arcInset = strokeWidth+10;
		this.dashGap = attributes.getDimensionPixelSize(7, 15);
		attributes.recycle();
		
		// Both paints share one dash pattern with phase 0, and both arcs start at startAngle, so
		// the progress dashes fall on top of the track's dashes.
		final DashPathEffect dash = new DashPathEffect(new float[]{dashLength, dashGap}, 0);
		
		this.trackPaint.setColor(0xff888888);
		this.trackPaint.setStrokeWidth(strokeWidth);
		this.trackPaint.setStyle(Paint.Style.STROKE);
		this.trackPaint.setPathEffect(dash);
		
	    this.progressPaint.setColor(getResources().getColor(R.color.white));
		this.progressPaint.setStrokeWidth(strokeWidth);
		this.progressPaint.setStyle(Paint.Style.STROKE);
		this.progressPaint.setPathEffect(dash);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The bounds are a square sized from the measured width alone, e.g. a width of 400 with
		// default attributes gives a 360 px square.
		this.arcBounds.set(0, 0, this.getMeasuredWidth() - arcInset, this.getMeasuredWidth() - arcInset);
		
		this.radius = this.getMeasuredWidth() / 2.0f;
		
		this.progressPaint.setColor(0xffffffff);
		arcPath.reset();
		arcPath.arcTo(arcBounds, startAngle, sweepAngle);
	}
	
	public void setMaxSpeed(float maxSpeed){
		this.maxSpeed = maxSpeed;
		this.postInvalidate();
	}
	
	/**
	 * 触发调用动画，改变位置
	 */
	public void setSpeed(float speed){
		// Only the upper bound is enforced; negative values pass through.
		if(speed>this.maxSpeed){
			speed = this.maxSpeed;
		}
		// The animation starts from the previous target speed, not from the currentSpeed an
		// unfinished animation has reached.
		final float oldSpeed = this.speed;
		this.animateSpeed(oldSpeed, speed);
		this.speed = speed;
	}

	@SuppressLint("NewApi")
	private void animateSpeed(float oldSpeed, float newSpeed){
		// Cancelling the running animator first keeps two animators from writing currentSpeed at
		// once.
		if (this.animator != null) {
			this.animator.cancel();
		}
		// ObjectAnimator finds setCurrentSpeed by the property name "currentSpeed", so renaming
		// that setter stops the animation; 50000 ms makes each move take 50 seconds.
		this.animator = ObjectAnimator.ofFloat(this, "currentSpeed",  oldSpeed, newSpeed);
		this.animator.setDuration(50000);
		this.animator.start();
    }
	
	public void setCurrentSpeed(float currentSpeed){
		this.currentSpeed = currentSpeed;
		progressPath.reset();
		// The sweep scales linearly: with maxSpeed 50, currentSpeed 25 and a sweep of 240, the
		// progress arc spans 120°, drawn in the arcBounds from the last measure.
		progressPath.arcTo(arcBounds, startAngle, (currentSpeed/maxSpeed)*sweepAngle);
		this.postInvalidate();
	}
	
	
	/**
	 * The colour set here is replaced on the next draw, which picks red or white from the monitor
	 * flag.
	 */
	public void setProgressColor(int color){
		this.progressPaint.setColor(color);
	}
	
	public float getMaxSpeed(){
		return this.maxSpeed;
	}
	
	public float getSpeed(){
		return this.speed;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		final int count = canvas.save();
		
		// Shifting by half the stroke width keeps the outer half of the stroke, which straddles
		// the path, from being clipped at the top and left edges.
		canvas.translate(strokeWidth/2.0f, strokeWidth/2.0f);

		canvas.drawPath(arcPath, trackPaint);
		
		if(monitor){
			this.progressPaint.setColor(0xffff0000);
		}else{
			this.progressPaint.setColor(0xffffffff);
		}

		canvas.drawPath(progressPath, progressPaint);
		canvas.restoreToCount(count);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onValueChanged(float value) {
		this.setSpeed(value);
	}

	/**
	 * Takes effect on the next redraw; no invalidate is posted here.
	 */
	public void setIsmonitor(boolean isMonitor){
		this.monitor = isMonitor;
	}
	
}
