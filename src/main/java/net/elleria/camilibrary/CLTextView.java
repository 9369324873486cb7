/*
 * Text view whose text color follows its pressed and enabled state and whose text size is rescaled
 * through CLSmartLayout. Layout attributes give separate colors for normal, pressed and disabled,
 * and every drawable-state change runs decideColor. That method falls back to the normal color and
 * then to the color the view had when built. The unscaled size is captured at construction;
 * changeTextSize replaces it and rescales again.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CLTextView extends TextView
{
	private int ColorN;
	private int ColorP;
	private int ColorX;
	/**
	 * Color the base view had before attributes applied; last fallback when no state color is set.
	 */
	private int ColorDef;
	/**
	 * Unscaled size in pixels, rescaled every time it is applied, so it never holds the shown
	 * size.
	 */
	private float TextSize;
	/**
	 * When set, sizing uses the application context instead of the view's own context.
	 */
	private boolean bRely;

	public static final int NORMAL = 0;
	public static final int PRESS = 1;
	public static final int DISABLE = 2;

	public CLTextView(Context context)
	{
		super(context);
		parseAttribute(context, null);
	}

	public CLTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		parseAttribute(context, attrs);
	}

	public CLTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		parseAttribute(context, attrs);
	}

	private void parseAttribute(Context context, AttributeSet attrs)
	{
		bRely = false;

		TextSize = getTextSize();
		ColorDef = getCurrentTextColor();
		setIncludeFontPadding(false);

		if ( attrs != null )
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CLTextView);

			ColorN = a.getColor(R.styleable.CLTextView_color_normal, 0);
			ColorP = a.getColor(R.styleable.CLTextView_color_press, 0);
			ColorX = a.getColor(R.styleable.CLTextView_color_disable, 0);
			bRely = a.getBoolean(R.styleable.CLTextView_rely_device, false);

			a.recycle();
		}

		// Pixel units keep the already scaled value from being scaled again by density.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextResize(context));
	}

	private float getTextResize(Context context)
	{
		if ( bRely )
			return CLSmartLayout.getResize(context.getApplicationContext(), TextSize);

		return CLSmartLayout.getResize(context, TextSize);
	}
	
	@Override
	protected void drawableStateChanged()
	{
		decideColor();

		super.drawableStateChanged();
	}

	private void decideColor()
	{
		int nColor = 0;

		if ( isPressed() )
			nColor = ColorP;
		else
			nColor = ColorN;

		if ( !isEnabled() )
			nColor = ColorX;

		// A stored 0 means unset, so fully transparent black can't be chosen as a state color.
		if ( nColor == 0 )
			nColor = ColorN;

		if ( nColor == 0 )
			nColor = ColorDef;

		// Calls super directly because this class's setTextColor would overwrite ColorN.
		if ( nColor != getCurrentTextColor() )
			super.setTextColor(nColor);
	}

	public void changeTextSize(int textSize)
	{
		TextSize = textSize;
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextResize(getContext()));
	}

	@Override
	public void setTextColor(int color)
	{
		// Changes only the normal color; the pressed and disabled colors stay as set.
		ColorN = color;
		decideColor();
	}

	public void setTextColor(int nTag, int color)
	{
		if ( nTag == NORMAL )
			ColorN = color;
		if ( nTag == PRESS )
			ColorP = color;
		if ( nTag == DISABLE )
			ColorX = color;

		decideColor();
	}

	public int getTextWidth()
	{
		Paint p = new Paint();
		p.setTextSize(getTextSize());

		// A fresh Paint carries only the size, so the default typeface is used in the measurement.
		return (int) p.measureText(getText().toString());
	}

	public int getTextHeight(int nWidth)
	{
		// Wraps at nWidth with single line spacing and no extra spacing.
		StaticLayout layout = new StaticLayout(getText(), getPaint(), nWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		return layout.getHeight();
	}
}
