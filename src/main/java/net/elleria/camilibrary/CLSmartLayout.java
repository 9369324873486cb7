/*
 * Positions child views from frame and space strings written against a base design size, and
 * scales them to the layout's actual pixel size. Attributes are parsed once at construction into
 * the base, arrange-mode and real-size fields. onMeasure sizes a top-level layout from its real
 * size or from the display-scaled base size. onLayout gives each visible child's LayoutParams the
 * arrange mode, the base and the current size, then measures and places the child at the rectangle
 * that calcSize produces. LayoutParams holds the frame (x, y, width, height, flex letters) and
 * four spacing insets as PointDimension values, which it turns into pixels through a shared scale
 * Rate.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * Layout that places its children by "frame" and "space" attributes defined against a base
 * dimension, and scales those positions to the actual size of the layout.
 */
public class CLSmartLayout extends AbsoluteLayout {
	
	/**
	 * Reference width for every display-based scaling here: getResize multiplies by display width
	 * / 720. GLOBAL_BASE_H serves only as the last fallback base height.
	 */
	public static final int GLOBAL_BASE_W = 720;
	public static final int GLOBAL_BASE_H = 1200;
	/**
	 * Design size that child frames are written in; it defaults to 720x1200, and getBaseW/getBaseH
	 * look elsewhere only when it is zero or less.
	 */
	public int BaseW, BaseH;
	/**
	 * Display size in pixels, from this view's context or, with rely_device, from the application
	 * context; getResize scales by DispW alone.
	 */
	public int DispW, DispH;
	/**
	 * Fixed size for a top-level layout; a value above zero replaces the scaled base size in
	 * onMeasure and is read through RealTypeW/RealTypeH.
	 */
	public int RealW, RealH;
	/**
	 * 'G' scales by this context's display width, 'D' by the application context's, and any other
	 * type is raw pixels.
	 */
	public char RealTypeW, RealTypeH;
	/**
	 * Copied into each child's LayoutParams: any value above zero flexes x and width (or y and
	 * height), 2 also flexes the far edge, and 3 switches to proportional placement.
	 */
	public int ModeW, ModeH;
	public int Extra;
	
	public boolean bRely;
	
	private ICLSmartLayoutListener Listener = null;
	
	/**
	 * onSizeChanged runs at the start of each onLayout, before any child is placed; onDrawState
	 * runs after every drawable state change.
	 */
	public interface ICLSmartLayoutListener {
		public void onSizeChanged(CLSmartLayout smart, int w, int h);
		public void onDrawState(CLSmartLayout smart);
	}
	
	public CLSmartLayout(Context context) {
		super(context);
		parseAttribute(context, null);
	}
	
	public CLSmartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttribute(context, attrs);
	}
	
	public CLSmartLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttribute(context, attrs);
	}
	
	private void parseAttribute(Context context, AttributeSet attrs) {
		// Defaults are set before the null check, so a layout built in code gets a 720x1200 base,
		// no real size and arrange mode 0.
		bRely = false;
		BaseW = GLOBAL_BASE_W;
		BaseH = GLOBAL_BASE_H;
		RealW = 0;
		RealH = 0;
		ModeW = 0;
		ModeH = 0;
		
		DispW = context.getResources().getDisplayMetrics().widthPixels;
		DispH = context.getResources().getDisplayMetrics().heightPixels;
		
		if(attrs == null) {
			return;
		}
		
		// Must be paired with the recycle call at the end of this method.
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CLSmartLayout);
		
		Extra = t.getInt(R.styleable.CLSmartLayout_extra_int, 0);
		
		// when relying on the device, the display size is taken from the application context
		bRely = t.getBoolean(R.styleable.CLSmartLayout_rely_device, false);
		if(bRely) {
			DispW = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			DispH = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		}
		
		// Width and height tokens read as integers; a value of zero or less later makes
		// getBaseW/getBaseH defer to the parent's base.
		String strBase = t.getString(R.styleable.CLSmartLayout_child_base);
		if(strBase != null) {
			String strW = CLAttrString.token(strBase, 0);
			String strH = CLAttrString.token(strBase, 1);
			BaseW = CLAttrString.toInt(strW);
			BaseH = CLAttrString.toInt(strH);
		}
		
		// tokenArrange turns each token into the ModeW/ModeH number that isFlex and calcSize test.
		String strMode = t.getString(R.styleable.CLSmartLayout_child_arrange);
		if(strMode != null) {
			ModeW = CLAttrString.tokenArrange(strMode, 0);
			ModeH = CLAttrString.tokenArrange(strMode, 1);
		}
		
		// For the P, G and D types the type is stripped before the number is read; any other type
		// leaves the token whole for toInt.
		String strReal = t.getString(R.styleable.CLSmartLayout_real_size);
		if(strReal != null) {
			String strW = CLAttrString.token(strReal, 0);
			String strH = CLAttrString.token(strReal, 1);
			RealTypeW = CLAttrString.getType(strW);
			RealTypeH = CLAttrString.getType(strH);
			if((RealTypeW == 'P') || (RealTypeW == 'G') || (RealTypeW == 'D')) {
				strW = CLAttrString.cutoffType(strW);
			}
			if((RealTypeH == 'P') || (RealTypeH == 'G') || (RealTypeH == 'D')) {
				strH = CLAttrString.cutoffType(strH);
			}
			RealW = CLAttrString.toInt(strW);
			RealH = CLAttrString.toInt(strH);
		}
		
		t.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// a top-level layout sizes itself from its real size or its scaled base size
		if(!(getParent() instanceof CLSmartLayout)) {
			// Example: no real size, base 720x1200, display 1080 wide: the factor is 1080/720 =
			// 1.5 on both axes, giving 1080x1800. Nested layouts keep the size from the parent's
			// spec.
			widthSize = RealW > 0 ? getRealW() : (int) getResize(getBaseW());
			heightSize = RealH > 0 ? getRealH() : (int) getResize(getBaseH());
		}
		
		// resolveSize caps the wanted size by an AT_MOST spec and replaces it with the size of an
		// EXACTLY spec.
		widthSize = resolveSize(widthSize, widthMeasureSpec);
		heightSize = resolveSize(heightSize, heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(Listener != null) {
			Listener.onSizeChanged(this, r-l, b-t);
		}
		
		int baseW = getBaseW();
		int baseH = getBaseH();
		
		final int n = getChildCount();
		for(int i = 0; i < n; i++) {
			View v = getChildAt(i);
			
			// Gone children are neither measured nor laid out and keep their old bounds.
			if(v.getVisibility() == View.GONE) 
				continue;
			
			// The cast holds because checkLayoutParams makes ViewGroup convert other params
			// through generateLayoutParams.
			LayoutParams p = (LayoutParams) v.getLayoutParams();
			// Mode and size are re-applied on every pass, so setChildArrange, setChildBase or a
			// resize take effect at the next layout; isFlex reads the mode, so this call must come
			// before calcSize.
			p.setArrangeMode(ModeW, ModeH);
			p.setBaseDimension(baseW, baseH, getWidth(), getHeight());
			p.calcSize();
			
			// The child is measured exactly to the computed frame, so its measured size matches
			// the rectangle it is laid into.
			int  w = MeasureSpec.makeMeasureSpec(p.w, MeasureSpec.EXACTLY);
			int  h = MeasureSpec.makeMeasureSpec(p.h, MeasureSpec.EXACTLY);
			v.measure(w, h);
			v.layout(p.x, p.y, p.x+p.w, p.y+p.h);
		}
		
	}
	
	@Override
    protected void drawableStateChanged() {
		// Below API level 16, a clickable layout copies its pressed state to each visible child
		// before the normal update; on both paths the listener runs after super.
		if (Build.VERSION.SDK_INT < 16) {
            if (isClickable()) {
            	final int n = getChildCount();
                for (int i = 0; i < n; i++) {
                    View v = getChildAt(i);
                    if (v.getVisibility() != View.GONE) {
                        v.setPressed(isPressed());
                    }
                }
            }
            super.drawableStateChanged();
            
            if(Listener != null) {
    			Listener.onDrawState(this);
    		}
        } else {
            
        	super.drawableStateChanged();
        	
        	if(Listener != null) {
    			Listener.onDrawState(this);
    		}
        }
    }
	
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// These values are only initial ones; onLayout replaces them with the layout's own size
		// before each calcSize.
		LayoutParams lp = new LayoutParams(getContext());
		lp.setBaseDimension(BaseW, BaseH, DispW, DispH);
		return lp;
	}
	
	/**
	 * Example: a base width of 0 inside a CLSmartLayout whose BaseW is 640 yields 640; the
	 * parent's own fallback is not followed, so a parent BaseW of 0 yields 0.
	 */
	private int getBaseW() {
		if(BaseW > 0) {
			return BaseW;
		}
		
		if(getParent() instanceof CLSmartLayout) {
			return ((CLSmartLayout) getParent()).BaseW;
		}
		
		return GLOBAL_BASE_W;
	}
	
	private int getBaseH() {
		if(BaseH > 0) {
			return BaseH;
		}
		
		if(getParent() instanceof CLSmartLayout) {
			return ((CLSmartLayout) getParent()).BaseH;
		}
		
		return GLOBAL_BASE_H;
	}
	
	/**
	 * Example: a real width of 360 with type 'G' on a 1080-wide display gives 360 × 1080/720 = 540
	 * pixels; type 'P' returns 360.
	 */
	private int getRealW() {
		if(RealTypeW == 'G') {
			return (int) getResize(getContext(), RealW);
		}
		if(RealTypeW == 'D') {
			return (int) getResize(getContext().getApplicationContext(), RealW);
		}
		return RealW;
	}
	
	private int getRealH() {
		if(RealTypeH == 'G') {
			return (int) getResize(getContext(), RealH);
		}
		if(RealTypeH == 'D') {
			return (int) getResize(getContext().getApplicationContext(), RealH);
		}
		return RealH;
	}
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}
	
	/**
	 * Only this layout's own LayoutParams pass; others are converted by the generateLayoutParams
	 * overload below.
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}
	
	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(getContext(), p);
	}
	
	/**
	 * One parsed coordinate: val is the number, unit is how calcDemension turns it into pixels (0
	 * means base units scaled by Rate), and attr is a modifier that calcSize applies. It is
	 * Cloneable so one parsed spacing can fill several sides.
	 */
	private static class PointDimension implements Cloneable {
		public static final int PIXEL = 1;
		public static final int REVERSE = 2;
		public static final int GLOBAL = 3;
		public static final int DEVICE = 4;
		
		/**
		 * TOVALUE makes a width or height an end coordinate, PERCENT (reused for the 'R' code)
		 * measures from the far side, CENTER centers within the base box, and EQUAL copies the
		 * other dimension.
		 */
		public static final int TOVALUE = 1;
		public static final int PERCENT = 2;
		public static final int CENTER = 3;
		public static final int EQUAL = 4;
		public int  val = 0;
		public int  unit = 0;
		public int  attr = 0;
		
		public PointDimension() {}
		
		/**
		 * All three fields are reset first, so null gives a plain zero. At most two type codes are
		 * stripped: a modifier (T, R or C), then a unit (P, %, G or D); E alone sets EQUAL with
		 * val 0. Example: "*" becomes "100%", that is unit PERCENT and val 100.
		 */
		public void setValue(String attrs) {
			attr = 0;
			unit = 0;
			val  = 0;
			if(attrs == null) {
				return;
			}
			
			// "*" stands for 100%
			String  str = attrs.trim().toUpperCase().replace("*", "100%");
			char    code = CLAttrString.getType(str);

			if(code == 'E') {
				attr = EQUAL;
				return;
			}
			
			if((code == 'T') || (code == 'R') || (code == 'C')) {
				if(code == 'T')
					attr = TOVALUE;
				if(code == 'R')
					attr = PERCENT;
				if(code == 'C')
					attr = CENTER;
				str = CLAttrString.cutoffType(str);
				code = CLAttrString.getType(str);
			}
			if(code == 'P')
				unit = PIXEL;
			if(code == '%')
				unit = PERCENT;
			if(code == 'G')
				unit = GLOBAL;
			if(code == 'D')
				unit = DEVICE;
			
			if(unit != 0) {
				str = CLAttrString.cutoffType(str);
			}
			val = CLAttrString.toInt(str);
		}
		
		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
		
	}
	
	/**
	 * Turns one child's frame and spacing into pixel x, y, w, h in calcSize; setBaseDimension and
	 * setArrangeMode must run first, because calcSize reads Rate, RevRW/RevRH, ParentW/ParentH and
	 * the modes.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int FRAME_X = 0;
		public static final int FRAME_Y = 1;
		public static final int FRAME_W = 2;
		public static final int FRAME_H = 3;
		public static final int FRAME_R = 4;
		
		/**
		 * Context whose display width scales the G and D units.
		 */
		public Context Ctx;
		
		// flex flags for left, top, right, bottom, width, height
		private char[] flex = new char[6];
		
		/**
		 * calcSize results in parent pixels; the inherited width and height fields receive w and h
		 * too.
		 */
		public int  x, y, w, h;
		public int  Extra;
		
		private PointDimension pdX, pdY;
		private PointDimension pdW, pdH;
		private PointDimension spL, spT;
		private PointDimension spR, spB;
		
		private int   BaseW, BaseH;
		private int   ParentW, ParentH;
		/**
		 * RateW and RateH are parent over base per axis, and Rate is the smaller of the two, used
		 * for every base-unit value so a frame keeps its aspect.
		 */
		private float RateW, RateH;
		private float Rate;
		private int   ModeW, ModeH;
		
		/**
		 * RateW/Rate and RateH/Rate, at least 1 for positive sizes, used to stretch along the axis
		 * that has room left over.
		 */
		private float RevRW, RevRH;
		
		public LayoutParams(Context context) {
			super(0, 0);
			init(context);
		}
		
		/**
		 * frame and space come from the same styleable; attributes that are absent leave init's
		 * defaults.
		 */
		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			
			init(context);
			TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CLSmartLayout);
			
			Extra = t.getInt(R.styleable.CLSmartLayout_extra_int, 0);
			
			setFrame( t.getString(R.styleable.CLSmartLayout_frame) );
			setSpace( t.getString(R.styleable.CLSmartLayout_space) );
			
			t.recycle();
		}
		
		public LayoutParams(Context context, ViewGroup.LayoutParams source) {
			super(source);
			init(context);
		}
		
		/**
		 * Defaults are x and y at 0, width and height "*" (100% of base), no spaces and no flex
		 * letters.
		 */
		private void init(Context context) {
			Ctx = context;
			
			pdX = new PointDimension();
			pdY = new PointDimension();
			pdW = new PointDimension();
			pdH = new PointDimension();
			
			pdW.setValue("*");
			pdH.setValue("*");
			
			spL = new PointDimension();
			spT = new PointDimension();
			spR = new PointDimension();
			spB = new PointDimension();
			
			for(int i = 0; i < flex.length; i++) {
				flex[i] = 0;
			}
			
			h = 0;
			w = 0;
			y = 0;
			x = 0;
		}
		
		/**
		 * The arrange modes override the letters. idx indexes flex directly: FRAME_X and FRAME_Y
		 * read the L and T letters, FRAME_W and FRAME_H the R and B letters, FRAME_R the W letter
		 * and 5 the H letter.
		 */
		private boolean isFlex(int idx) {
			if(((idx == FRAME_X) || (idx == FRAME_W)) && (ModeW > 0)) { return true; }
			if(((idx == FRAME_Y) || (idx == FRAME_H)) && (ModeH > 0)) { return true; }
			
			if((idx == FRAME_R) && (ModeW == PointDimension.PERCENT)) { return true; }
			if((idx == 5) && (ModeH == PointDimension.PERCENT)) { return true; }
			return flex[idx] > 0;
		}
		
		/**
		 * Example with Rate 1.5: "40" gives 60, "40P" gives 40, and "50%" of base 720 gives 360 ×
		 * 1.5 = 540.
		 */
		private float calcDemension(PointDimension pd, int base) {
			if(pd == null) {
				return 0.0f;
			}
			if(pd.unit == PointDimension.PIXEL) {
				return pd.val;
			}
			if(pd.unit == PointDimension.PERCENT) {
				return ((float) pd.val * base / 100.0f) * Rate;
			}
			if(pd.unit == PointDimension.GLOBAL) {
				return CLSmartLayout.getResize(Ctx, pd.val);
			}
			if(pd.unit == PointDimension.DEVICE) {
				return CLSmartLayout.getResize(Ctx.getApplicationContext(), pd.val);
			}
			return pd.val * Rate;
		}
		
		/**
		 * Tokens 0–4 are x, y, width, height and the flex letters; a null token leaves that entry
		 * unchanged.
		 */
		public void setFrame(String frame) {
			if(frame == null) {
				return;
			}
			setFrame(FRAME_X, CLAttrString.token(frame, FRAME_X));
			setFrame(FRAME_Y, CLAttrString.token(frame, FRAME_Y));
			setFrame(FRAME_W, CLAttrString.token(frame, FRAME_W));
			setFrame(FRAME_H, CLAttrString.token(frame, FRAME_H));
			setFrame(FRAME_R, CLAttrString.token(frame, FRAME_R));
		}
		
		public void setFrame(int idx, String attrs) {
			if(attrs == null) {
				return;
			}
			if(idx == FRAME_X)
				pdX.setValue(attrs);
			if(idx == FRAME_Y)
				pdY.setValue(attrs);
			if(idx == FRAME_W)
				pdW.setValue(attrs);
			if(idx == FRAME_H)
				pdH.setValue(attrs);
			// The fifth token replaces all flags: each L, T, R, B, W or H in it, in either case,
			// sets its slot, and other characters are ignored.
			if(idx == FRAME_R) {
				attrs = attrs.toUpperCase();
				for(int i = 0; i < flex.length; i++) {
					flex[i] = 0;
				}
				
				for(int i = 0; i < attrs.length(); i++) {
					char c = attrs.charAt(i);
					if(c == 'L')
						flex[0] = 1;
					if(c == 'T')
						flex[1] = 1;
					if(c == 'R')
						flex[2] = 1;
					if(c == 'B')
						flex[3] = 1;
					if(c == 'W')
						flex[4] = 1;
					if(c == 'H')
						flex[5] = 1;
				}
			}
		}
		
		public void setSpace(String space) {
			if(space == null) {
				return;
			}
			// One token sets all four sides (mask 15), two tokens set left/right (5) and then
			// top/bottom (10), and any other count reads four tokens as left, top, right, bottom.
			int c = CLAttrString.tokenCount(space);
			if(c == 1) {
				setSpace(15, space);
			} else if(c == 2) {
				setSpace(5, CLAttrString.token(space, 0));
				setSpace(10, CLAttrString.token(space, 1));
			} else {
				setSpace(1, CLAttrString.token(space, 0));
				setSpace(2, CLAttrString.token(space, 1));
				setSpace(4, CLAttrString.token(space, 2));
				setSpace(8, CLAttrString.token(space, 3));
			}
		}
		
		// type is a bit mask: 1 left, 2 top, 4 right, 8 bottom
		public void setSpace(int type, String attr) {
			if(attr == null) {
				return;
			}
			// The value is parsed once and cloned into each chosen side, so no two sides share an
			// object.
			PointDimension  pd = new PointDimension();
			pd.setValue(attr);
			try { 
				if((type & 1) > 0) {
					spL = (PointDimension) pd.clone();
				}
				if((type & 2) > 0) {
					spT = (PointDimension) pd.clone();
				}
				if((type & 4) > 0) {
					spR = (PointDimension) pd.clone();
				}
				if((type & 8) > 0) {
					spB = (PointDimension) pd.clone();
				}
			} catch(CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		
		public void setBaseDimension(int bw, int bh, int pw, int ph) {
			BaseW = bw;
			BaseH = bh;
			ParentW = pw;
			ParentH = ph;
			// Example: base 720x1200 in a 1080x1920 parent gives RateW 1.5 and RateH 1.6;
			// 1200×1080 is not above 720×1920, so Rate = 1.5, RevRW = 1 and RevRH ≈ 1.067.
			RateW = pw / (float)bw;
			RateH = ph / (float)bh;
			if((bh * pw) > (bw * ph)) {
				Rate = RateH;
			}else {
				Rate = RateW;
			}
			RevRW = RateW / Rate;
			RevRH = RateH / Rate;
		}
		
		public void setArrangeMode(int mw, int mh) {
			ModeW = mw;
			ModeH = mh;
		}
		
		public void calcSize() {
			float x1 = calcDemension(pdX, BaseW);
			float y1 = calcDemension(pdY, BaseH);
			float w1 = calcDemension(pdW, BaseW);
			float h1 = calcDemension(pdH, BaseH);

			// EQUAL comes before TOVALUE and the far-side forms, so those use the copied size;
			// CENTER comes after them and uses the final width.
			if(pdW.attr == PointDimension.EQUAL) {
				w1 = h1;
			}
			if(pdH.attr == PointDimension.EQUAL) {
				h1 = w1;
			}
			// Example at Rate 1: x 100 with width "T300" gives width 200, ending at 300.
			if(pdW.attr == PointDimension.TOVALUE) {
				w1 = w1 - x1;
			}
			if(pdH.attr == PointDimension.TOVALUE) {
				h1 = h1 - y1;
			}
			// Example: box 720 at Rate 1, x 100, width "R50" gives 720 − 50 − 100 = 570, which
			// leaves 50 on the right.
			if(pdW.attr == PointDimension.PERCENT) {
				w1 = BaseW * Rate - w1 - x1;
			}
			if(pdH.attr == PointDimension.PERCENT) {
				h1 = BaseH * Rate - h1 - y1;
			}
			// Example: width 200 with x "C0" gives x = (720 − 200)/2 = 260, and a non-zero value
			// shifts from there.
			if(pdX.attr == PointDimension.CENTER) {
				x1 = x1 + (BaseW * Rate - w1) / 2;
			}
			if(pdY.attr == PointDimension.CENTER) {
				y1 = y1 + (BaseH * Rate - h1) / 2;
			}
			
			// remaining space after the child on the right / bottom side
			float ex1, ey1;
			float sx = (BaseW * Rate - (w1 + x1));
			float sy = (BaseH * Rate - (h1 + y1));
			ex1 = x1;
			ey1 = y1;

			// a reversed position is measured from the right / bottom side
			if(pdX.attr == PointDimension.PERCENT) {
				// Example at Rate 1.5: x "R20" with width 100 gives x1 30, w1 150 and sx 1080 −
				// 180 = 900; the child moves to 900, and 30 becomes its right gap.
				x1 = sx;
				sx = ex1;
			}
			if(pdY.attr == PointDimension.PERCENT) {
				y1 = sy;
				sy = ey1;
			}
			
			// Mode 3 scales the position by RevRW; a flexed width scales too, otherwise the
			// unscaled child is centered on its scaled slot.
			if(ModeW == 3) {
				x1 = x1 * RevRW;
				
				if(isFlex(FRAME_R)) {
					w1 = w1 * RevRW;
				} else {
					x1 = x1 + ((w1 * RevRW - w1) / 2);
				}
			} else {
				// Example: parent 1200, box 1080, x1 30, w1 150, sx 900 with x and width not
				// flexed: the width stretches to 1200 − 930 = 270, keeping both gaps.
				if(isFlex(FRAME_R)) {
					if(!isFlex(FRAME_X) && !isFlex(FRAME_W)) {
						w1 = (ParentW - (x1 + sx));
					}
					if(!isFlex(FRAME_X) && isFlex(FRAME_W)) {
						w1 = w1 * RevRW;
					}
					if(isFlex(FRAME_X) && !isFlex(FRAME_W)) {
						w1 = w1 * RevRW;
						x1 = (ParentW - (sx + w1));
					}
					if(isFlex(FRAME_X) && isFlex(FRAME_W)) {
						w1 = w1 * RevRW;
						x1 = x1 * RevRW;
					}
				} else {
					// Without the far edge, a flexed x alone pins the child to its right gap,
					// while a flexed x and width scale the slot and center the unscaled child in
					// it.
					if(isFlex(FRAME_X) && !isFlex(FRAME_W)) {
						x1 = (ParentW - (sx + w1));
					}
					if(isFlex(FRAME_X) && isFlex(FRAME_W)) {
						x1 = x1 * RevRW;
						x1 = x1 + ((w1 * RevRW - w1) / 2);
					}
				}
			}
			
			// The vertical axis uses the same rules with RevRH, ParentH and sy.
			if(ModeH == 3) {
				y1 = y1 * RevRH;
				
				if(isFlex(5)) {
					h1 = h1 * RevRH;
				} else {
					y1 = y1 + ((h1 * RevRH - h1) / 2);
				}
			} else {
				if(isFlex(5)) {
					if(!isFlex(FRAME_Y) && !isFlex(FRAME_H)) {
						h1 = (ParentH - (y1 + sy));
					}
					if(!isFlex(FRAME_Y) && isFlex(FRAME_H)) {
						h1 = h1 * RevRH;
					}
					if(isFlex(FRAME_Y) && !isFlex(FRAME_H)) {
						h1 = h1 * RevRH;
						y1 = (ParentH - (sy + h1));
					}
					if(isFlex(FRAME_Y) && isFlex(FRAME_H)) {
						h1 = h1 * RevRH;
						y1 = y1 * RevRH;
					}
				} else {
					if(isFlex(FRAME_Y) && !isFlex(FRAME_H)) {
						y1 = (ParentH - (sy + h1));
					}
					if(isFlex(FRAME_Y) && isFlex(FRAME_H)) {
						y1 = y1 * RevRH;
						y1 = y1 + ((h1 * RevRH - h1) / 2);
					}
				}
			}
			
			// Spaces shrink the frame inward. Example: x1 30, w1 150, left and right spaces 6 give
			// x 36 and w 180 − 36 − 6 = 138.
			int gl = (int)calcDemension(spL, BaseW);
			int gt = (int)calcDemension(spT, BaseH);
			int gr = (int)calcDemension(spR, BaseW);
			int gb = (int)calcDemension(spB, BaseH);
			
			x = (int)x1 + gl;y = (int)y1 + gt;
			w = width = (int)(x1 + w1) - x - gr;
			h = height = (int)(y1 + h1) - y - gb;
			// EQUAL is applied again after the insets; when both are EQUAL, w takes h and then h
			// takes that new w.
			if(pdW.attr == PointDimension.EQUAL) {
				w = width = h;
			}
			if(pdH.attr == PointDimension.EQUAL) {
				h = height = w;
			}
		}
		
		/**
		 * Lays the view out without measuring it, so it keeps its previous measured size.
		 */
		public void applyToView(View v) {
			calcSize();
			v.layout(x,y, x+w,y+h);
		}
		
		public void measureToView(View v) {
			calcSize();
			// The 0x0 pass makes the next specs differ from the last ones unless w and h are zero,
			// so View.measure does not skip them as unchanged.
			v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			v.layout(x,y, x+w,y+h);
		}
		
		/**
		 * Example: Rate 1.5 turns 100 into 150, and getReverse gives 100 back; getReverse returns
		 * 0 while Rate is still 0.
		 */
		public int getResize(int pixel) {
			return (int) (pixel * Rate);
		}
		
		public int getReverse(int pixel) {
			if(this.Rate == 0) { return 0; }
			return (int) (pixel / this.Rate);
		}
		
	}
	
	public void setListener(ICLSmartLayoutListener listener) {
		Listener = listener;
	}
	
	public int getDisplayWidth() { return DispW; }
	public int getDisplayHeight() { return DispH; }
	
	/**
	 * Type 'P' makes getRealW return the value as raw pixels; requestLayout runs onMeasure again.
	 */
	public void setRealWidth(int w) {
		RealW = w;
		RealTypeW = 'P';
		requestLayout();
	}
	
	public void setRealHeight(int h) {
		RealH = h;
		RealTypeH = 'P';
		requestLayout();
	}
	
	/**
	 * A value of zero or less makes getBaseW/getBaseH defer to the parent's base or the global
	 * one.
	 */
	public void setChildBase(int w, int h) {
		BaseW = w;
		BaseH = h;
		requestLayout();
	}
	
	public void setChildArrange(String modeWH) {
		if(modeWH == null) {
			return;
		}
		ModeW = CLAttrString.tokenArrange(modeWH, 0);
		ModeH = CLAttrString.tokenArrange(modeWH, 1);
		requestLayout();
	}
	
	public float getResize(float original) {
		// Scales by display width only, for both axes. Example: DispW 1080 gives ×1.5, and
		// getReverse divides by the same factor.
		float scaling = DispW / ((float)GLOBAL_BASE_W);
		return original * scaling;
	}
	
	public float getReverse(float scaled) {
		float scaling = DispW / ((float)GLOBAL_BASE_W);
		return scaled / scaling;
	}
	
	/**
	 * Reads the width from the given context, so passing the application context scales by its
	 * display width.
	 */
	public static float getResize(Context context, float original) {
		int scalewidth = context.getResources().getDisplayMetrics().widthPixels;
		float scaling = scalewidth / ((float)GLOBAL_BASE_W);
		return original * scaling;
	}
	
	public static float getReverse(Context context, float scaled) {
		int scalewidth = context.getResources().getDisplayMetrics().widthPixels;
		float scaling = scalewidth / ((float)GLOBAL_BASE_W);
		return scaled / scaling;
	}
	
	public static float getRateSize(int src, int dst, int lst) {
		// lst × src / dst is integer division, done before the float conversion. Example: src 5,
		// dst 720, lst 1080 gives 7; src 1, dst 720, lst 360 gives 0, raised to 1 because src is
		// positive. A dst of 0 throws ArithmeticException.
		float vr = lst * src / dst;
		return src>0 && vr<1 ? 1 : vr;
	}
	
	/**
	 * Uses the BaseW/BaseH fields as they stand and the current size, with arrange mode 0, so only
	 * the frame's own flex letters apply; getWidth and getHeight are zero before the first layout.
	 */
	public Rect calcFrameSize(String frame) {
		Rect rt = new Rect();
		LayoutParams p = new CLSmartLayout.LayoutParams(getContext());
		p.setFrame(frame);
		p.setBaseDimension(BaseW, BaseH, getWidth(), getHeight());
		p.calcSize();
		rt.set(p.x, p.y, p.x + p.w, p.y + p.h);
		return rt;
	}
	
	/**
	 * Does the same calculation for any parent size and base, without a layout instance.
	 */
	public static Rect calcFrameSize(Context ctx, int w, int h, int base_w, int base_h, String frame) {
		Rect rt = new Rect();
		LayoutParams p = new CLSmartLayout.LayoutParams(ctx);
		p.setFrame(frame);
		p.setBaseDimension(base_w, base_h, w, h);
		p.calcSize();
		rt.set(p.x, p.y, p.x + p.w, p.y + p.h);
		return rt;
	}
	
}
