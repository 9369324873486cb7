/*
 * Draws a rounded rectangle in the fill color and, when the stroke width is positive, draws a ring
 * in the stroke color over its edge. Radius and stroke width are kept as strings and parsed by
 * parseValue on every draw, so width and height percentages follow the current size. The
 * constructors read XML attributes once through parseAttribute, and the setters replace values and
 * call invalidate. An optional listener is told about size and drawable-state changes.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rounded rectangle view with optional stroke
 */
public class CLRoundView extends View
{
    private ICLRoundViewListener Listener = null;
    /**
     * Chooses the context passed to CLSmartLayout.getResize for scaled values: the application
     * context when true, the view's own context otherwise.
     */
    private boolean bRely; //Reference size
    private Paint pDraw;
    private int ColorF;//Fill color
    private int ColorS; //Stroke color
    /**
     * Holds either one value for all corners or a comma-separated list, one value per corner, each
     * in the format parseValue accepts.
     */
    private String sRadius; //Round radius
    private String sWidth; //Stroke width

    public CLRoundView(Context context) {
        this(context, null);
    }
    public CLRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttribute(context, attrs);
    }
    public CLRoundView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        parseAttribute(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Listener != null) Listener.onSizeChanged(this,w,h);
    }
    @Override
    protected void onDraw(Canvas canvas)
    {

        // Only the first comma token of the width string is used.
        int iw=parseValue(CLString.token(sWidth, ",", 0));
        int[] iradius = new int[4];
        String radiusTokens[] = sRadius.split(",");
        // A single token sets all four corners; otherwise tokens 0 to 3 are read in order.
        if (radiusTokens.length<2)
        {
            int iradius0=parseValue(CLString.token(sRadius, ",",0));
            for(int i=0; i<4; i++) //Same radius for all 4 corners
                iradius[i]=iradius0;
        }
        else
        {
            for(int i=0; i<4; i++) //One radius per corner
                iradius[i]=parseValue(CLString.token(sRadius, ",",i));
        }

        //Prepare the outer radius parameters
        float Radius[] = new float[] {
                iradius[0], iradius[0], iradius[1], iradius[1], iradius[2], iradius[2], iradius[3], iradius[3]
        };
        // Grows every radius by half the stroke width, using integer division: radius 20 with
        // stroke 5 gives 22.
        for(int i=0; i<8; i++)Radius[i]+=iw/2;
        //Draw outer filled rounded rectangle
        ShapeDrawable Shape = new ShapeDrawable(new RoundRectShape(Radius, null, null));
        Shape.getPaint().setAntiAlias(true);
        Shape.getPaint().setColor(ColorF);
        Shape.setBounds(0, 0, getWidth(), getHeight());
        Shape.draw(canvas);

        // The fill already covers the whole bounds, so a zero or negative stroke leaves only the
        // fill.
        if (iw<=0) return; //No stroke, nothing more to draw
        //Stroke ring: outer shape minus the inset inner rounded rectangle
        float Inset[] = new float[] { iw, iw, iw, iw };
        float RadiusIn[] = new float[8];
        // Each inner radius is the outer radius minus the stroke width, clamped to zero: 22 minus
        // 5 gives 17, and a stroke of 30 gives 0.
        for(int i=0; i<8; i++)
            RadiusIn[i]=(Inset[0]>Radius[i]? 0 : (Radius[i]-Inset[0]));
        // With an inset rectangle, RoundRectShape paints only the band between the outer and inner
        // outlines, so the fill stays visible inside.
        Shape = new ShapeDrawable(new RoundRectShape(Radius, new RectF(Inset[0], Inset[1], Inset[2], Inset[3]),RadiusIn));
        Shape.getPaint().setAntiAlias(true);
        Shape.getPaint().setColor(ColorS);
        Shape.setBounds(0, 0, getWidth(), getHeight());
        Shape.draw(canvas);
    }
    @Override
    protected void drawableStateChanged()
    {
        if (Listener!=null) Listener.onDrawableStateChanged(this);
        super.drawableStateChanged();
    }
    private void parseAttribute(Context context, AttributeSet attrs)
    {
        //Initialize variables
        pDraw = new Paint();
        pDraw.setAntiAlias(true);
        pDraw.setStyle(Paint.Style.FILL);
        bRely=false;
        ColorF=0xFFFFFFFF;
        ColorS=0xFFFFFFFF;
        sRadius="V25";
        sWidth="0";
        if (attrs==null) return; //No attributes
        //Parse the XML Values
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CLRoundView);
        ColorF=ta.getColor(R.styleable.CLRoundView_fill_color, 0xFFFFFFFF);
        ColorS=ta.getColor(R.styleable.CLRoundView_stroke_color, 0xFFFFFFFF);
        String val;
        val = ta.getString(R.styleable.CLRoundView_round_radius);
        if (val!=null) sRadius=val;
        val = ta.getString(R.styleable.CLRoundView_stroke_width);
        if (val!=null) sWidth=val;
        bRely=ta.getBoolean(R.styleable.CLRoundView_rely_device, false);
        ta.recycle();
    }
    /**
     * Converts one size token to pixels; a null token gives 0.
     */
    private int parseValue(String val)
    {
        if (val==null) return 0;
        val=val.trim().toUpperCase();
        int ival,isize;
        //Get size
        char lt=val.length()>=1?val.charAt(0):'\0';
        if (lt!='W'&&lt!='H')
        {
            if (lt=='P') //Raw pixel value
            {
                ival=CLString.toInt(CLString.mid(val,1));
            }
            else //Scaled value
            {
                ival = CLString.toInt(val);
                if (bRely) //If is relative
                    isize = (int)CLSmartLayout.getResize(getContext().getApplicationContext(),ival);
                else //If is absolute
                    isize = (int) CLSmartLayout.getResize(getContext(), ival);
                return isize;
            }
        }
        else
        {
            //Percent of width or height
            ival=CLString.toInt(CLString.mid(val,1));
            // Integer percentage: W50 on a width of 300 gives 150.
            isize = (lt=='W'?getWidth():getHeight())*ival/100;
            // A nonzero percentage never yields zero: H1 on a height of 50 truncates to 0 and is
            // raised to 1.
            if (isize==0&&ival!=0) isize=1;
            return isize;
        }
        // Reached only from the P branch, returning the pixel count unscaled.
        return ival;
    }

    //Public Methods
    public void setListener(ICLRoundViewListener Listener)
    { this.Listener=Listener; }
    public void setFillColor(int new_color) {
        // Setters only request a redraw, which is enough because size values are parsed during
        // onDraw.
        ColorF = new_color; invalidate();
    }
    public void setStrokeColor(int new_color)
    {
        ColorS = new_color; invalidate();
    }
    public void setStrokeWidth(String new_width)
    { sWidth = new_width; invalidate(); }
    public void setRoundRadius(String new_radius)
    {
        sRadius = new_radius; invalidate();
    }

    //Listeners

    public interface ICLRoundViewListener
    {
        /**
         * Called after the superclass has handled the size change, with the new width and height.
         */
        void onSizeChanged(CLRoundView view, int w, int h);
        void onDrawableStateChanged(CLRoundView view);
    }
}
