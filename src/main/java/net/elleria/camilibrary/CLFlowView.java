/*
 * A carousel that shows a recycled pool of inflated cell views. Each cell is placed, faded,
 * rotated and scaled by keyframes that the listener supplies, keyed by the cell's distance from
 * the center. An inner CLFlowScrollView, whose content is (MaxIndex - 1) * Sensitive pixels taller
 * than itself, turns vertical scrolling into a fractional index, and every scroll callback
 * rearranges the cells. When scrolling stops the view snaps to the nearest index. A tap on the
 * center cell reports a click, and a tap on another cell scrolls to it. setListener must come
 * before setCellCount, and setMaxIndex sets the range that cells are assigned from.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/////////////////////////////////////////////
public class CLFlowView extends CLSmartLayout implements CLFlowScrollView.ICLFlowScrollViewListener {
	//*******************************************
	public interface ICLFlowViewListener {
		public void onLoadProperty(CLFlowView clView, ArrayList<CLFlowProperty> aProp);
		public void onAppeared(CLFlowView clView, int nIndex, View ivContent);
        public void onDrawState(CLFlowView clView, int nIndex, boolean isDraw, View ivContent);
        public void onClicked(CLFlowView clView, int nIndex, View ivContent);
        public void onScrollStoped(CLFlowView clView, int nIndex, View ivContent);
	}
	//*******************************************
	private ICLFlowViewListener Listener = null;
    //*******************************************
    private CLFlowScrollView svScroll;
    private CLSmartLayout slInside;
    //*******************************************
    private ArrayList<View> alCoverView;
	/**
	 * These are parallel to alCoverView: slot i holds the data index its view shows, or -1 when
	 * free. alProperty holds the listener's keyframes, with Step in index units from the center.
	 */
	private ArrayList<Integer> alCoverPos;
	private ArrayList<CLFlowProperty> alProperty;
	private LayoutInflater liInflater;
    private Handler hPostRun;
	//*******************************************
    private int ScrRange;
    //*******************************************
    public int IndexCenter, IndexStart;
	//*******************************************
    public int CountCell, MaxIndex, Sensitive;
    //*******************************************
    private int ClickIndex;
    //*******************************************
    public CLFlowView(Context context) {
        super(context);
        initView(context);
    }

    public CLFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CLFlowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    //*******************************************
    private void initView(Context context)
    {
		liInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        hPostRun = new Handler();
		MaxIndex = 0;
        // Sensitive is the scroll distance in pixels for one index step, by default a third of the
        // screen width.
        Sensitive = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels / 3;
		//--
		alCoverView = new ArrayList<View>();
		alCoverPos = new ArrayList<Integer>();
		alProperty = new ArrayList<CLFlowProperty>();
		//--
        svScroll = new CLFlowScrollView(context);
        svScroll.setListener(this);
        addView(svScroll);
		//--
		LayoutParams lp = (LayoutParams)svScroll.getLayoutParams();
		lp.setFrame("0,0,*,*,WH");
		//--
        slInside = new CLSmartLayout(context);
        // The height of slInside sets the scroll range and is changed in changeSize.
        svScroll.addView(slInside);
    }

    //*******************************************
	private void clearArray()
	{
		// The pool views were added to this layout, not to the scroll content, so they are removed
		// from here.
		for (int i=0;i<alCoverView.size();i++) removeView(alCoverView.get(i));
		alCoverView.clear();
		alCoverPos.clear();
		alProperty.clear();
		CountCell = 0;
	}
	//*******************************************
	private void changeSize()
	{
		// Example: MaxIndex 10 and Sensitive 300 give ScrRange 2700, so scrollY can reach 2700 = 9
		// * 300, the position of the last index.
		ScrRange = (MaxIndex - 1) * Sensitive;
        slInside.setRealHeight(svScroll.getHeight() + ScrRange);
		LayoutParams lp = (LayoutParams)svScroll.getLayoutParams();
		lp.measureToView(svScroll);
	}
	//*******************************************
	private int findIndex(int index)
	{
		if (index < 0) return -1;
		for (int i=0;i<alCoverPos.size();i++)
			if (alCoverPos.get(i) == index) return i;
		return -1;		
	}
	//*******************************************
	private int findPos(View iv)
	{
		for (int i=0;i<alCoverView.size();i++)
		{
			if (iv == alCoverView.get(i))
				return alCoverPos.get(i) - IndexStart;
		}
		return -1;
	}
	//*******************************************
	private int findEmptySlot()
	{
		for (int i=0;i<alCoverPos.size();i++)
			if (alCoverPos.get(i) < 0) return i;
		return -1;
	}
	//*******************************************
	private int getIndex(int index)
	{
		if (MaxIndex == 0) return -1;
		// Out-of-range indices, and every index while MaxIndex is 0, become -1.
		if (index >= 0 && index < MaxIndex) return index;
		return -1;
	}
	//*******************************************
	private boolean isIndexInSight(int index)
	{
		if (index < 0) return false;
		if (index >= MaxIndex) return false;
		if (index < IndexStart) return false;
		// The visible window is alCoverView.size() indices starting at IndexStart.
		return (index < (IndexStart + alCoverView.size())); 
	}
	//*******************************************
	private void assignViews()
	{
		for (int i=0;i<CountCell;i++)
		{
			// The first pass frees and hides slots whose index has left the window. The second
			// pass gives each window index that has no slot a free one, and onAppeared lets the
			// listener fill that view.
			if (!isIndexInSight(alCoverPos.get(i)))
			{
				alCoverView.get(i).setAlpha(0);
				alCoverPos.set(i, -1);
			}
		}
		
		for (int i=0;i<CountCell;i++)
		{
			int idx = getIndex(IndexStart + i);
			if (idx < 0) continue;
			if (idx >= MaxIndex) continue;
			if (findIndex(idx) >= 0) continue;
			//--
			int id = findEmptySlot();
			if (id < 0) continue;
			//--
			alCoverPos.set(id, idx);
			//--
            if (Listener != null) Listener.onAppeared(this, idx, alCoverView.get(id));
		}
	}
	//*******************************************
	private CLFlowProperty findPrevProperty(float pos)
	{
		int idx = -1;
		// This finds the keyframe with the largest Step strictly below pos, and the next method
		// finds the smallest Step at or above pos; a gap of 10000 or more is ignored. On equal
		// steps the later entry in the list wins.
		float md = 10000;
		for (int i=0;i<alProperty.size();i++)
		{
			float p = pos - alProperty.get(i).Step;
			if (p <= 0) continue;
			if (md < p) continue;
			md = p;
			idx = i;
		}
		if (idx < 0) return null;
		return alProperty.get(idx);
	}
	//*******************************************
	private CLFlowProperty findNextProperty(float pos)
	{
		int idx = -1;
		float md = 10000;
		for (int i=0;i<alProperty.size();i++)
		{
			float p = alProperty.get(i).Step - pos;
			if (p < 0) continue;
			if (md < p) continue;
			md = p;
			idx = i;
		}
		if (idx < 0) return null;
		return alProperty.get(idx);
	}
	//*******************************************
	private void arrangeViews()
	{
		final float sy = svScroll.getScrollY();
		float offset = sy / Sensitive - (int)(sy / Sensitive);
		
		// Example: Sensitive 300, scrollY 750, CountCell 5 gives 2.5, so offset is 0.5 and
		// IndexStart is 2 - 2 = 0. The negative branch keeps offset in 0..1 for a negative scroll.
		IndexStart = (int)(sy / Sensitive) - CountCell / 2;
		if (offset < 0)
		{
			IndexStart--;
			offset++;
		}
		
		assignViews();
		
		View ivFront = null;
		for (int i=0;i<CountCell;i++)
		{
			int mi = 0;
			// Cells are visited from the outside in: for CountCell 5, mi runs 0, 4, 1, 3, 2.
			// bringToFront then leaves cells nearer the center drawn above outer ones.
			if (i % 2 == 0)
			mi = i / 2;
			else mi = CountCell - i / 2 - 1;
			
			final int idx = getIndex(IndexStart + mi);

			int id = findIndex(idx);
			if (id < 0) continue;
			
			View iv = alCoverView.get(id);
			
			// pos is the cell's signed distance from the center in index units. With mi 0,
			// CountCell 5 and offset 0.5 it is -2.5.
			float pos = mi - CountCell / 2 - offset;
			CLFlowProperty mi_pr = findPrevProperty(pos);
			CLFlowProperty mx_pr = findNextProperty(pos);
			// A cell outside the keyframe range is hidden rather than placed.
			if (mi_pr == null || mx_pr == null) {
				iv.setAlpha(0);
				continue;
			}
			iv.bringToFront();
			
			CLFlowProperty pr = mi_pr.getProperty(mx_pr, pos);
			CLSmartLayout.LayoutParams lp = (CLSmartLayout.LayoutParams)iv.getLayoutParams();

			// Interpolated positions are truncated to whole numbers before they go into the frame
			// string.
			lp.setFrame(LayoutParams.FRAME_X, String.format("%dC", (int)pr.PosX));
			lp.setFrame(LayoutParams.FRAME_Y, String.format("%dC", (int)pr.PosY));
			lp.applyToView(iv);
			
			iv.setAlpha(pr.Alpha);
			iv.setScaleX(pr.ScaleX);
			iv.setScaleY(pr.ScaleY);
			iv.setRotationX(pr.AngleX);
			iv.setRotationY(pr.AngleY);			
			iv.setRotation(pr.AngleZ);
			
			int idx2 = mi - CountCell / 2;
			// The center is the index nearest the scroll position. With offset 0.7 and CountCell
			// 5, mi 3 gives 3 - 2 - 1 = 0, so the cell after the floored index becomes
			// IndexCenter.
			if (offset > 0.5) idx2--;
			if (idx2 == 0)
			{
				ivFront = iv;
				IndexCenter = getIndex(IndexStart + mi);
			}
		}
		
		// The center cell is raised last so it draws on top of everything else.
		if (ivFront != null) ivFront.bringToFront();
	}
	//*******************************************
    public void onSizeChanged(CLFlowScrollView cssView, int w, int h, int oldw, int oldh)
    {
        changeSize();
        arrangeViews();
    }

	@Override
	public void onScrollChanged(CLFlowScrollView cssView, int x, int y, int oldx,
			int oldy) {
        arrangeViews();
	}

	@Override
	public void onScrollStopped(CLFlowScrollView cssView) {
        // The snap scroll runs with no finger down, so the scroll view does not count it as a drag
        // and sends no second stop report.
        scrollToIndex(IndexCenter, true);
        if (Listener != null) {
            int idx = IndexCenter;
            Listener.onScrollStoped(this, idx, getCellView(idx));
        }
	}

	@Override
	public void onClicked(CLFlowScrollView cssView, int index) {
        // index is a position in the window, not a data index. CountCell / 2 is the center slot;
        // any other position is turned into IndexStart + index and scrolled to after a 10 ms
        // delay.
        if (index < 0) return;
        if (index == CountCell / 2) {
            if (Listener != null) {
                int idx = IndexCenter;
                Listener.onClicked(this, idx, getCellView(idx));
            }
        } else {
            ClickIndex = IndexStart + index;
            hPostRun.postDelayed(onPostClick, 10);
        }
	}

    @Override
    public void onDrawState(CLFlowScrollView cssView, boolean isDraw) {
        // Only touches that began on the center cell report a pressed state. The false report
        // still arrives, because the scroll view calls onDrawState before it resets indexTouch on
        // finger-up.
        if (svScroll.indexTouch != CountCell / 2) return;
        if (Listener == null) return;
        int idx = IndexCenter;
        Listener.onDrawState(CLFlowView.this, idx, isDraw, getCellView(idx));
    }
    //*******************************************
    private Runnable onPostClick = new Runnable() {
        @Override
        public void run() {
            scrollToIndex(ClickIndex, true);
        }
    };
    //*******************************************
    private OnTouchListener onTouchCell = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // On a finger-down this keeps, out of the cells under the touch, the one nearest the
            // center. indexTouch starts at -1, which is farther out than any window position, so
            // the first cell hit always replaces it.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) return false;
            int index = findPos(view);
            if (Math.abs(index - CountCell / 2) < Math.abs(svScroll.indexTouch - CountCell / 2))
                svScroll.indexTouch = index;
            return false;
        }
    };
    //*******************************************
	public void setListener(ICLFlowViewListener listener) 
	{
		Listener = listener;
	}
    //*******************************************
	public void setCellCount(int count, int width, int height, int resId)
	{
		// Without a listener nothing is inflated, because onLoadProperty must fill alProperty
		// first. Example: count 3 runs the loop for i from -2 to 2, so it inflates 5 views and
		// CountCell becomes 5.
		clearArray();
		if (count < 1) return;
		if (Listener == null) return;
		Listener.onLoadProperty(this, alProperty);
		for (int i = 1 - count; i < count; i++)
		{
			View v = liInflater.inflate(resId, null);
			alCoverView.add(v);
			alCoverPos.add(-1);
			
			addView(v);
            v.setOnTouchListener(onTouchCell);
			
			CLSmartLayout.LayoutParams lp = (CLSmartLayout.LayoutParams)v.getLayoutParams();
			lp.setFrame(String.format("C,C,%d,%d", width, height));
			lp.applyToView(v);
		}
        // CountCell is set only after every view exists, because arrangeViews loops over it. The
        // initial center is then reported as a scroll stop.
        CountCell = count * 2 - 1;
        arrangeViews();
        if (Listener != null) {
            int idx = IndexCenter;
            Listener.onScrollStoped(this, idx, getCellView(idx));
        }
	}
	//*******************************************
	public void setMaxIndex(int maxIndex)
	{
		MaxIndex = maxIndex;
		// Every slot is freed so that arrangeViews asks the listener to fill each visible index
		// again for the new range.
		for (int i=0;i<CountCell;i++) alCoverPos.set(i, -1);
		changeSize();
		arrangeViews();
	}
	//*******************************************
	public void redrawCells()
	{
		for (int i=0;i<CountCell;i++) alCoverPos.set(i, -1);
		arrangeViews();
	} 
	//*******************************************
	public void redrawCenterCell()
	{
		final int idx = getIndex(IndexCenter);
		int id = findIndex(idx);
		if (id < 0) return;
		// Only the center slot is freed, so the next arrangement calls onAppeared for that index
		// alone.
		alCoverPos.set(id, -1);
        arrangeViews();
	}
	//*******************************************
	public void setSensitivity(int sens)
	{
		Sensitive = sens;
		changeSize();
		arrangeViews();
	}
	//*******************************************
	public void setScrollLock(boolean lock)
	{
		svScroll.setScrollLock(lock);
	}
	//*******************************************
	public void scrollToIndex(int index, boolean isAnimate)
	{
		if (index < 0 || index >= MaxIndex) return;
		// Example: index 4 with Sensitive 300 scrolls to y 1200.
		int y = index * Sensitive;
		if (isAnimate)
            svScroll.smoothScrollTo(0, y);
		else svScroll.scrollTo(0, y);
	} 
	//*******************************************
	public View getCellView(int index)
	{
		final int idx = getIndex(index);
		int id = findIndex(idx);
		// The result is null when the index has no view in the current window.
		if (id < 0) return null;
		return alCoverView.get(id);
	} 
	//*******************************************
	public boolean isCellVisible(int index)
	{
		final int idx = getIndex(index);
		int id = findIndex(idx);
		return !(id < 0);
	} 
	//*******************************************
	public boolean isScrolling()
	{
        return svScroll.isScrolling();
	}
	//*******************************************
}
///////////////////////////////////////////// end of class
