package net.elleria.camilibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * 이미지 버튼 구현
 *
 */
public class CLButton extends Button
{
	public  interface ICLButtonListener			// 콜백함수
	{
		void onDrawableStateChanged(CLButton button);
		void onSizeChanged(CLButton button, int w, int h);
	};
	
	private ICLButtonListener Listener = null;
	
	private int ResCur;			// 현재 이미지
	private int ResIdN;			// 기본 이미지
	private int ResIdP;			// 눌림 이미지
	private int ResIdS;			// 선택 이미지
	private int ResIdT;			// 선택 상태의 눌림 이미지
	private int ResIdX;			// 비활성 이미지
	private float TextSize;		// 글자크기
	private boolean bRely;		// 기기의 크기를 기반으로 처리
	private int HSpot;
	private int VSpot;
	private int Fixed;
	private int FixType;

	private Rect rSrc;
	private Rect rDst;
	private Paint pDraw;
	
	public CLButton(Context context)
	{
		this(context, null);
	}
	
	public CLButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		parseAttribute(context, attrs);
	}
	
	public CLButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		parseAttribute(context, attrs);
	}

	/**
	 * 속성 분석  
	 *
	 * @param context				콘텍스트
	 * @param attrs					속성
	 */
	private void parseAttribute(Context context, AttributeSet attrs)
	{
		bRely = false;	// 기본은 디바이스 디펜던시 OFF
		Fixed = 0;
		ResCur = 0;
		HSpot = VSpot = -1;	// 늘릴 기준 위치 없음
		
		rSrc = new Rect();
		rDst = new Rect();

		// 원본 글자 크기를 체크해 둔다
		TextSize = getTextSize();
		
		// 기본값 설정 (속성 처리 이전에 처리되어야 함)
		setBackgroundColor(Color.TRANSPARENT);		// 배경색 없음
		// These defaults are set before the XML attributes are read so that attribute values can
		// still override them.
		setIncludeFontPadding(false);				// 여분 패딩 없음(라인 처리 중요)
		setPadding(0, 0, 0, 0);						// 패딩 없음		
		
		pDraw = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // 속성이 넘어왔다면
		if(attrs != null)
		{
		    // 속성값을 얻어옴
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CLButton);
			
			ResIdN = array.getResourceId(R.styleable.CLButton_src_normal, 0);
			ResIdP = array.getResourceId(R.styleable.CLButton_src_press, 0);
			ResIdS = array.getResourceId(R.styleable.CLButton_src_select, 0);
			ResIdT = array.getResourceId(R.styleable.CLButton_src_sel_press, 0);
			ResIdX = array.getResourceId(R.styleable.CLButton_src_disable, 0);
			ResCur = ResIdN;
			
			HSpot = array.getInt(R.styleable.CLButton_stretch_hspot, -1);		// xml에서 적용된 값
			VSpot = array.getInt(R.styleable.CLButton_stretch_vspot, -1);		// xml에서 적용된 값
			parseFixed(array.getString(R.styleable.CLButton_stretch_fixed));	// xml에서 적용된 값
			
			// 형식 텍스트로 다시 지정
			String spot = array.getString(R.styleable.CLButton_stretch_spot);
			if(spot != null)
			{
				// A spot string overrides stretch_hspot, stretch_vspot and stretch_fixed, which is
				// why it is read after them.
				HSpot = CLAttrString.tokenInt(spot, 0);
				VSpot = CLAttrString.tokenInt(spot, 1);
				parseFixed(CLAttrString.token(spot, 2));
			}

			// 디바이스 디펜던시 설정 (주로 글자크기 계산)
			bRely = array.getBoolean(R.styleable.CLButton_rely_device, false);
			
			array.recycle();	// 메모리 해제
		}

		// 글자크기 디바이스 해상도에 맞추어 재조정해준다.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextResize(context));
	}
	
	/**
	 * With bRely the application context is passed to the resize, so sizing follows the device
	 * rather than the context that created the view.
	 */
	private float getTextResize(Context context)
	{
		if(bRely == true)
			return CLSmartLayout.getResize(context.getApplicationContext(), TextSize);

		return CLSmartLayout.getResize(context, TextSize);
	}
	
	/**
	 * Fixed 계산  
	 *
	 */
	private void parseFixed(String strFixed)
	{
		if(strFixed == null)	return;
		
		char c = CLAttrString.getType(strFixed);
		if(c == 'H')
		{
			FixType = 0;
			Fixed = CLAttrString.cutoffTypeInt(strFixed);
		}
		if(c == 'V')
		{
			FixType = 1;
			Fixed = CLAttrString.cutoffTypeInt(strFixed);
		}
	}
	
	/**
	 * 이미지 결정 (P/N/S/T/X)
	 *
	 */
	private void decideBitmap()
	{
		int Res = 0;
		
		// 선택상태이면 S/T상태를 점검한다
		if(isSelected() == true && ResIdS > 0)
		{
			// 터치여부에 따라 T,S를 결정한다.
			if(isPressed() == true)	Res = ResIdT;
			else					Res = ResIdS;

			// 없다면 S로 맞춤
			if(Res == 0) Res = ResIdS;
		}
		// 아니면 P/N 을 결정한다
		else
		{
			// 터치여부에 따라 P,N을 결정한다
			if(isPressed() == true)
				Res = ResIdP;
			else
				Res = ResIdN;
		}
		
		// 활성화 되어 있지 않다면 X도 조사한다
		if(isEnabled() == false)
			if(ResIdX > 0) Res = ResIdX;
		
		// 여전히 Res가 0일수 없으므로 0이면 N 디폴트로 맞춤
		if(Res == 0)
			Res = ResIdN;
		
		// 결정된 그림이 바뀌었는가 살펴본다.
		if(Res == ResCur)
			return;
		
		ResCur = Res;
		
		// 갱신이 바뀌었다면 리페인트
		invalidate();
	}
    
	/**
	 * The listener sees the new state before the image is chosen and before the default handling
	 * runs.
	 */
	@Override
	protected void drawableStateChanged()
	{
		// 콜백 드로워블 스테이트 변화
		if(Listener != null)
			Listener.onDrawableStateChanged(this);
		
		// 이미지 결정한다
		decideBitmap();
		
		// 디폴트 처리
		super.drawableStateChanged();
	}
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
    	super.onSizeChanged(w, h, oldw, oldh);
    	if(Listener != null)
    		Listener.onSizeChanged(this, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
    	// 이 과정에서 ResCur를 사용하므로 decideBitmap 호출후 실행해야 한다
    	drawSpotBitmap(canvas);
    	
    	// The image is painted first so the button text from super.onDraw lands on top of it.
    	super.onDraw(canvas);
    }
    
    private void drawSpotBitmap(Canvas canvas)
    {
        // Nothing is drawn until a resource id is known; 0 means no image was given in XML or
        // through setImage.
        if(ResCur == 0)	return;

        Drawable drawable = getResources().getDrawable(ResCur);
        if(drawable == null)	return;
        
        // A nine-patch, vector or shape drawable is drawn by itself over the whole button.
        if(!(drawable instanceof BitmapDrawable))
        {
        	drawable.setBounds(0, 0, getWidth(), getHeight());
        	drawable.draw(canvas);
        	return;
        }
        Bitmap bm = ((BitmapDrawable)drawable).getBitmap();
        if(bm == null)	return;
        
        int hspot = this.HSpot;
        int vspot = this.VSpot;
        int ww = this.getWidth(), hh = this.getHeight();
        Bitmap bmfixed = null;
        // With Fixed set, the image is first stretched along one axis to Fixed pixels in an
        // offscreen bitmap, then that result is stretched again to the view size.
        if(Fixed > 0)
        {
        	if(FixType == 0 && hspot >= 0)
        	{
        		bmfixed = Bitmap.createBitmap(Fixed, bm.getHeight(), Bitmap.Config.ARGB_8888);
        		CLSpotBitmap.drawHSpot(new Canvas(bmfixed), pDraw, bm, Fixed, bm.getHeight(), hspot);
        		// The horizontal spot is used up by the fixed pass, so the final draw below falls
        		// through to the vertical spot or a plain scale.
        		hspot = -1;	// 가로로 한번 실행했으니 정지시킨다
        	}
        	if(FixType == 1 && vspot >= 0)
        	{
        		bmfixed = Bitmap.createBitmap(bm.getWidth(), Fixed, Bitmap.Config.ARGB_8888);
        		CLSpotBitmap.drawVSpot(new Canvas(bmfixed), pDraw, bm, bm.getWidth(), Fixed, vspot);
        		// The vertical spot is used up by the fixed pass, so the final draw below can only
        		// be a plain scale.
        		vspot = -1;	// 세로로 한번 실행했으니 정지시킨다
        	}
        }
        
        // Fixed 과정을 거쳤다면 그 결과로 소스 비트맵으로 결정한다
        if(bmfixed != null) bm = bmfixed;
        
        // Only one axis is spot-stretched per draw; when both spots are set and not used by the
        // fixed pass, the horizontal one wins.
        if(hspot >= 0)	CLSpotBitmap.drawHSpot(canvas, pDraw, bm, ww, hh, hspot);
        else
        if(vspot >= 0)	CLSpotBitmap.drawVSpot(canvas, pDraw, bm, ww, hh, vspot);
        else
        {
    		// 복사 사각형
            rSrc.set(0, 0, bm.getWidth(), bm.getHeight());

            // 화면 사각형
            rDst.set(0, 0, ww, hh);

            // 화면 크기에 맞추어 비트맵 복사
            canvas.drawBitmap(bm, rSrc, rDst, pDraw);
        }
    }
    
    /**
     * 콜백 등록
     * @param listener		콜백 인터페이스
     */
    public void setListener(ICLButtonListener listener)
    {
    	Listener = listener;
    }
    
    /**
     * 이미지 설정
     */
    public void setImage(int normal, int press, int disable)
    {
    	ResIdN = normal;
    	ResIdP = press;
    	ResIdX = disable;
    	decideBitmap();
    }
    
    /**
     * 스팟 크기 설정
     */
    public void setHSpot(int hspot)
    {
    	HSpot = hspot;
    	invalidate();
    }
    
    /**
     * 스팟 크기 설정
     */
    public void setVSpot(int vspot)
    {
    	VSpot = vspot;
    	invalidate();
    }
    
    /**
     * Fixed 설정
     */
    public void setFixed(String strFixed)
    {
    	parseFixed(strFixed);
    	invalidate();
    }
    
    /**
     * 모두 설정
     */
    public void setSpot(int hspot, int vspot, String strFixed)
    {
    	HSpot = hspot;
    	VSpot = vspot;
    	parseFixed(strFixed);
    	invalidate();
    }
    
    /**
     * 글자크기 재설정 (강제로 고정 설정한다)
     * @param textSize	글자 크기 주의)조정된 크기가 아님
     */
    public void changeTextSize(int textSize)
    {
    	TextSize = textSize;
    	setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextResize(getContext()));
    }
}
