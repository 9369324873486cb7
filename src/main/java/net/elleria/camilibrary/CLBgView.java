/*
 * A plain view whose background color follows its state. The normal, pressed and disabled colors
 * come from XML attributes or setBgColor, and decideColor picks one on every drawable-state
 * change. The disabled color overrides the pressed one. ColorDef remembers the color last applied,
 * so the background is reset only when the chosen color differs. An optional listener is told
 * about size and drawable-state changes.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class CLBgView
	extends View
{
	public static final int NORMAL	 = 0;
	public static final int PRESS	 = 1;
	public static final int DISABLE  = 2;
	
	private int 	ColorP, ColorN, ColorX;
	private int 	ColorDef; 

	public static interface ICLBgViewListener {
		public void onSizeChanged(CLBgView self, int width, int height);
		public void onDrawableStateChanged(CLBgView self);
	}

    private ICLBgViewListener Listener = null;

    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------
	public CLBgView(Context context) {
		// This constructor skips parseAttribute, so all three colors and ColorDef stay 0, which is
		// Color.TRANSPARENT, until setBgColor is called.
		super(context);
	}
	
	public CLBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttribute(context, attrs);
	}

    public CLBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	    parseAttribute(context, attrs);
	}

	// ---------------------------------------------------------------------------
	// override
	// ---------------------------------------------------------------------------
	@Override	
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
        super.onSizeChanged(w, h, oldw, oldh);
        
        if ( Listener!=null )
            Listener.onSizeChanged(this, w, h);
	}

	@Override
	protected void drawableStateChanged()
	{
		// The color is updated before the listener is notified, so the listener sees the new
		// background.
		decideColor();
        if ( Listener!=null )
        	Listener.onDrawableStateChanged(this);
		super.drawableStateChanged();
	}
	
    // ----------------------------------------------------------------------
    // Privcate
    // ----------------------------------------------------------------------
	private void parseAttribute(Context context, AttributeSet attrs)
	{
	    ColorDef = Color.TRANSPARENT;
	    // Without attributes, the colors keep their default of 0 and no background is set here.
	    if ( attrs==null ) return ;
	    
	    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CLBgView);

        ColorN = a.getColor(R.styleable.CLBgView_color_normal, Color.TRANSPARENT);
        ColorP = a.getColor(R.styleable.CLBgView_color_press , Color.TRANSPARENT);
        ColorX = a.getColor(R.styleable.CLBgView_color_disable  , Color.TRANSPARENT);

    	ColorDef = ColorN;
        setBackgroundColor(ColorDef);
                
        a.recycle();
	}
	
	private void decideColor()
	{
		int 	color  = isPressed( ) ? ColorP : ColorN;		
		// A pressed but disabled view still shows ColorX.
		if ( !isEnabled( ) ) color = ColorX;
		// Skips setBackgroundColor when the state change leaves the chosen color the same.
		if ( color!=ColorDef )
		{
			ColorDef = color;
			setBackgroundColor(color);
		}
	}
    // ----------------------------------------------------------------------
    // Public
    // ----------------------------------------------------------------------
    public void setListener(ICLBgViewListener listener)
    {
    	Listener = listener;
    }

    public void setBgColor(int iType, int set)
    {
    	if ( iType==NORMAL ) ColorN = set;
    	if ( iType==PRESS ) ColorP = set;
    	if ( iType==DISABLE ) ColorX = set;

    	// Re-applies the colors immediately, so changing the color for the current state shows
    	// without waiting for a state change.
    	decideColor();
    }	
	
}
