/*
 * Draws a three-part ring chart with a colored legend. Each strPercent entry becomes an arc
 * sweeping that share of 360 degrees, and the matching str entry is written beside a dot of the
 * same color. Sizes scale from MonitorActivity.screenHeight, which is read once when the view is
 * built, so that value must be set before construction.
 */
package cn.teltator.win.silentwind;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.teltator.win.silentwind.activity.MonitorActivity;

public class MyChatView extends View {

	public String[] str = {"", "", ""};

	private Paint cyclePaint;
	private Paint labelPaint;
	private Paint textPaint;
	private int mWidth;
	private int mHeight;
	/**
	 * Used as the side of the square the ring is drawn in, so at a 1920-pixel screen height it is
	 * 300, with a 120-pixel stroke and 25-pixel text.
	 */
	private float mRadius = MonitorActivity.screenHeight*300.0F/1920.0F;
	private float mStrokeWidth = MonitorActivity.screenHeight*120.0F/1920.0F;

	private int selectItem = 3;
	private int textSize = MonitorActivity.screenHeight*25/1920;

	private int mColor[] = { 0xff999999, 0xff4876ff, 0xffcccccc };

	public float[] strPercent = {33, 34, 34};

	private int textColor = Color.BLACK;

	public MyChatView(Context context) {
		super(context);
	}
	public MyChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyChatView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Shifts the origin so the ring sits toward the upper left; for a 1080-wide view and
		// mRadius 300, the x shift is 270 - 75 = 195.
		canvas.translate(mWidth/4 - mRadius/4 , mHeight /4 - mRadius / 4); //移动画纸的坐标原点

		initPaint();

		drawCycle(canvas);
		drawTextAndLabel(canvas);
	}

	private void initPaint() {
		//初始化画圆环的画笔
		cyclePaint = new Paint();  //初始化Paint
		cyclePaint.setAntiAlias(true);  //设置画笔为抗锯齿
		cyclePaint.setStyle(Paint.Style.STROKE);  //设置画笔样式为描边
		cyclePaint.setStrokeWidth(mStrokeWidth);   //设置画笔宽度

		//初始化写字的画笔
		textPaint = new Paint();  //初始化Paint
		textPaint.setAntiAlias(true);
		textPaint .setColor(textColor);
		textPaint.setStrokeWidth(1);
		textPaint.setTextSize(textSize);

		//初始化标签的画笔
		labelPaint = new Paint();  //初始化Paint
		labelPaint.setAntiAlias(true);  //设置画笔为抗锯齿
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setStrokeWidth(2);   //设置画笔宽度为2px

	}


	public void drawCycle(Canvas canvas) {

		float top = 0;
		float start = 0;
		float sweep = 0;
		// strPercent, str and mColor are indexed together, so neither str nor mColor may be
		// shorter than strPercent.
		for (int i = 0; i < strPercent.length; i++) {
			cyclePaint.setColor(mColor[i]);
			// Turns a percentage into degrees, e.g. 33 gives 118.8. Start accumulates, so each arc
			// begins where the previous one ended, counted clockwise from three o'clock.
			sweep = strPercent[i] * 360 / 100;
			canvas.drawArc(new RectF(0, 0, mRadius, mRadius), top + (start), sweep, false, cyclePaint);  //绘制圆弧
			start += sweep;
		}
	}

	public void drawTextAndLabel(Canvas canvas) {
		//绘制标签和各个标签占的重量
		for (int i = 0; i < strPercent.length; i++) {
			//绘制文字
			String string = str[i];

			// Legend rows sit 40 pixels apart, with each dot just left of and above its text
			// baseline.
			canvas.drawText(string, mRadius + 70, i * 40 , textPaint);

			//绘制标签
			labelPaint.setColor(mColor[i]);
			canvas.drawCircle(mRadius + 60, i * 40 - 5, 10, labelPaint);

		}

	}

  }
