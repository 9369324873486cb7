/*
 * View that forwards size changes and drawable-state changes to one optional listener; setListener
 * replaces it, and null stops forwarding.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CLView extends View
{
	public interface ICLViewListener
	{
		public void onSizeChanged(CLView view, int x, int y);
		public void onDrawState(CLView view);
	}

	private ICLViewListener Listener = null;

	public CLView(Context context)
	{
		super(context);
	}

	public CLView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// The listener receives the new width and height as x and y, after the base view has
		// handled the change.
		if ( Listener != null )
			Listener.onSizeChanged(this, w, h);
	}
	
	@Override
	protected void drawableStateChanged()
	{
		// Runs first so the listener sees the already updated drawable state.
		super.drawableStateChanged();

		if ( Listener != null )
			Listener.onDrawState(this);
	}

	public void setListener(ICLViewListener listener)
	{
		Listener = listener;
	}
}
