package net.elleria.camilibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 이미지 적용 방법 - 다음 테그에 Drawable을 설정한다.
 *    src_normal : 기본 이미지, 설정하지 않으면 src 이미지
 *    src_press : 눌렀을때 이미지
 *    src_select : 선택시 이미지
 *    src_sel_press : 선택 및 눌렀을때 이미지
 *    src_disable : 불능시 이미지
 *
 * Scale 적용 방법 :
 *    stretch_hspot : 수평으로 늘릴 기준 위치
 *    stretch_vspot : 수직으로 늘릴 기준 위치
 *    stretch_fixed : 중간 비트맵의 고정 크기, H 또는 V 타입과 값
 *    stretch_spot : hspot, vspot, fixed 를 순서대로 한번에 지정, 설정되면 위 값들보다 우선한다.
 */
public class CLImageView extends ImageView {

	private Paint pDraw;
	private Rect rSrc, rDst;

	public interface ICLImageViewListener {
		void onDrawableStateChanged(CLImageView view);
		void onSizeChanged(CLImageView view, int w, int h);
	}
	private ICLImageViewListener Listener = null;

	private int ResIdN, ResIdP, ResIdS, ResIdT, ResIdX, ResCur;
	private int Fixed, FixType;
	private int HSpot, VSpot;

	public CLImageView(Context context) { this(context, null); }
	public CLImageView(Context context, AttributeSet set) {
		super(context, set);
		parseAttribute(context, set);
	}
	public CLImageView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		parseAttribute(context, set);
	}
	/**
	 * Called from every constructor. With a null AttributeSet, all resource ids stay 0 and both
	 * spots stay -1 (no stretch).
	 */
	private void parseAttribute(Context context, AttributeSet set) {
		Fixed = 0;
		ResCur = 0;
		rSrc = new Rect();
		rDst = new Rect();
		pDraw = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		HSpot = VSpot = -1;
		if(set == null) return;
		TypedArray a = context.obtainStyledAttributes(set, R.styleable.CLImageView);
		ResIdN = a.getResourceId(R.styleable.CLImageView_src_normal, 0);
		ResIdP = a.getResourceId(R.styleable.CLImageView_src_press, 0);
		ResIdS = a.getResourceId(R.styleable.CLImageView_src_select, 0);
		ResIdT = a.getResourceId(R.styleable.CLImageView_src_sel_press, 0);
		ResIdX = a.getResourceId(R.styleable.CLImageView_src_disable, 0);
		// When src_normal is not set, ResCur stays 0 and onDraw falls back to the plain ImageView
		// drawing of src.
		ResCur = ResIdN;
		HSpot = a.getInt(R.styleable.CLImageView_stretch_hspot, -1);
		VSpot = a.getInt(R.styleable.CLImageView_stretch_vspot, -1);
		parseFixed(a.getString(R.styleable.CLImageView_stretch_fixed));
		// stretch_spot is applied after the separate attributes, so its tokens override hspot,
		// vspot and fixed.
		String sSpot = a.getString(R.styleable.CLImageView_stretch_spot);
		if(sSpot != null) {
			HSpot = CLAttrString.tokenInt(sSpot, 0);
			VSpot = CLAttrString.tokenInt(sSpot, 1);
			parseFixed(CLAttrString.token(sSpot, 2));
		}
		a.recycle();
	}

	private void parseFixed(String sFixed) {
		if(sFixed == null) return;
		char c = CLAttrString.getType(sFixed);
		// Any type other than H or V leaves both FixType and Fixed unchanged.
		if(c == 'H') { FixType = 0; Fixed = CLAttrString.cutoffTypeInt(sFixed); }
		if(c == 'V') { FixType = 1; Fixed = CLAttrString.cutoffTypeInt(sFixed); }
	}

	private void decideBitmap() {
		int resId = 0;
		// The selected images are used only when src_select is set. Selected and pressed falls
		// back to src_select when src_sel_press is missing.
		if(isSelected() && ResIdS > 0) {
			resId = isPressed() ? ResIdT : ResIdS;
			if(resId == 0) resId = ResIdS;
		} else {
			resId = isPressed() ? ResIdP : ResIdN;
		}
		// The disabled image overrides every other state, but only when src_disable is set.
		if(!isEnabled() && ResIdX > 0) resId = ResIdX;
		if(resId == 0) resId = ResIdN;
		// The view is redrawn only when the chosen resource actually changes.
		if(resId == ResCur) return;
		ResCur = resId;
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		if(Listener != null) Listener.onDrawableStateChanged(this);
		// Called before super so that ResCur is already updated when the new state triggers a
		// redraw.
		decideBitmap();
		super.drawableStateChanged();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(Listener != null) Listener.onSizeChanged(this, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawSpotBitmap(canvas);
		// Only a view without any src_ image falls back to the standard ImageView drawing.
		if(ResCur == 0) super.onDraw(canvas);
	}

	private void drawSpotBitmap(Canvas canvas) {
		if(ResCur == 0) return;
		// The resource is loaded on every draw; a non-bitmap drawable (vector, shape, nine-patch)
		// is drawn by itself over the whole view.
		Drawable dr = getResources().getDrawable(ResCur);
		if(dr == null) return;
		if(!(dr instanceof BitmapDrawable)) { dr.setBounds(0, 0, getWidth(), getHeight()); dr.draw(canvas); return; }
		Bitmap bmp = ((BitmapDrawable)dr).getBitmap();
		if(bmp == null) return;
		int hSpot = HSpot, vSpot = VSpot;
		int w = getWidth(), h = getHeight();
		Bitmap bmpFix = null;
		// 고정 크기가 지정된 경우 - 그 크기로 늘린 중간 비트맵을 먼저 만든다.
		if(Fixed > 0) {
			if(FixType == 0 && hSpot >= 0) {
				bmpFix = Bitmap.createBitmap(Fixed, bmp.getHeight(), Bitmap.Config.ARGB_8888);
				CLSpotBitmap.drawHSpot(new Canvas(bmpFix), pDraw, bmp, Fixed, bmp.getHeight(), hSpot);
				// With the horizontal spot used up, a set vSpot can still stretch the intermediate
				// bitmap vertically below.
				hSpot = -1;
			}
			if(FixType == 1 && vSpot >= 0) {
				bmpFix = Bitmap.createBitmap(bmp.getWidth(), Fixed, Bitmap.Config.ARGB_8888);
				CLSpotBitmap.drawVSpot(new Canvas(bmpFix), pDraw, bmp, bmp.getWidth(), Fixed, vSpot);
				vSpot = -1;
			}
		}
		if(bmpFix == null) bmpFix = bmp;
		// When both spots remain, only the horizontal one is used.
		if(hSpot >= 0) CLSpotBitmap.drawHSpot(canvas, pDraw, bmpFix, w, h, hSpot);
		else if(vSpot >= 0) CLSpotBitmap.drawVSpot(canvas, pDraw, bmpFix, w, h, vSpot);
		else {
			// With no spot, the whole bitmap is scaled to fill the view without keeping its aspect
			// ratio.
			rSrc.set(0, 0, bmpFix.getWidth(), bmpFix.getHeight());
			rDst.set(0, 0, w, h);
			canvas.drawBitmap(bmpFix, rSrc, rDst, pDraw);
		}
	}

	public void setListener(ICLImageViewListener Listener) {
		this.Listener = Listener;
	}

	public void setImage(int iNormal, int iPress, int iDisable) {
		ResIdN = iNormal;
		ResIdP = iPress;
		ResIdX = iDisable;
		decideBitmap();
	}

	public void setHSpot(int iSpot) { HSpot = iSpot; invalidate(); }
	public void setVSpot(int iSpot) { VSpot = iSpot; invalidate(); }
	public void setFixed(String sFixed) { parseFixed(sFixed); invalidate(); }
	public void setSpot(int hSpot, int vSpot, String sFixed) {
		HSpot = hSpot;
		VSpot = vSpot;
		parseFixed(sFixed);
		invalidate();
	}

}
