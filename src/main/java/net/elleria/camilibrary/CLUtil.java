package net.elleria.camilibrary;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

public class CLUtil
{
	/**
	 * Tears down the activity's view tree: backgrounds and images are let go and every group is
	 * emptied, so nothing under the window keeps bitmaps or the activity alive.
	 */
	public static void destroyChildViews(Activity activity)
	{
		destroyView(activity.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void destroyView(View view)
	{
		if ( view == null ) return;

		view.setBackground(null);
		if ( view instanceof ImageView )
			((ImageView) view).setImageDrawable(null);

		// An AdapterView refuses removeAllViews; its rows belong to its adapter.
		if ( view instanceof ViewGroup && !(view instanceof AdapterView) )
		{
			ViewGroup group = (ViewGroup) view;
			for ( int i = 0; i < group.getChildCount(); i++ )
				destroyView(group.getChildAt(i));
			group.removeAllViews();
		}
	}

	public static void hideSoftKeyboard(View view)
	{
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftKeyboard(View view)
	{
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * The id of the app's mipmap of that name, 0 when there is none.
	 */
	public static int getResMipMap(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
	}
}
