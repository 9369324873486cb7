package net.elleria.camilibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class CLSpotBitmap
{
	// 광점(핫스팟)을 유지하면서 비트맵 그리기
	public static void drawHSpot(Canvas canvas, Paint paint, Bitmap bBmp, int nWidth, int nHeight, int nSpotX)
	{
		if ( nSpotX < 0 )
			return;

		Rect sRc = new Rect();
		Rect dRc = new Rect();

		int nBmpW = bBmp.getWidth();
		int nBmpH = bBmp.getHeight();
		int nLeftW;
		int nRightW;

		// height가 기준일 경우
		if ( (nBmpW * nHeight) > (nWidth * nBmpH) )
		{
			dRc.set(0, 0, nWidth, nHeight);
			canvas.drawBitmap(bBmp, null, dRc, paint);
			return;
		}

		// Drawn width of the left part, scaled by height: bitmap 100x50, spot 30, view height 100
		// gives nLeftW 60.
		nLeftW = nHeight * nSpotX / nBmpH;
		// The right part runs from the spot column to the right edge, scaled by height on the
		// next line.
		nRightW = nBmpW - nSpotX;
		nRightW = nHeight * nRightW / nBmpH;

		sRc.set(0, 0, nSpotX, nBmpH);
		dRc.set(0, 0, nLeftW, nHeight);
		canvas.drawBitmap(bBmp, sRc, dRc, paint);
		// The left part already covers the view, so there is no room for the stretched column or
		// the right part.
		if ( nLeftW >= nWidth )
			return;

		// The single column at the spot is stretched over the gap, so only that column is
		// distorted while both sides keep their ratio.
		sRc.set(nSpotX, 0, nSpotX+1, nBmpH);
		dRc.set(nLeftW, 0, nWidth-nRightW, nHeight);
		canvas.drawBitmap(bBmp, sRc, dRc, paint);

		sRc.set(nSpotX, 0, nBmpW, nBmpH);
		dRc.set(nWidth-nRightW, 0, nWidth, nHeight);
		canvas.drawBitmap(bBmp, sRc, dRc, paint);
	}

	// 광점(핫스팟)을 유지하면서 비트맵 그리기
	public static void drawVSpot(Canvas canvas, Paint paint, Bitmap bBmp, int nWidth, int nHeight, int nSpotY)
	{
		if ( nSpotY < 0 )
			return;

		Rect sRc = new Rect();
		Rect dRc = new Rect();

		int nBmpW = bBmp.getWidth();
		int nBmpH = bBmp.getHeight();
		int nBottomH;
		int nTopH;

		// width가 기준일 경우
		if ( (nBmpW * nHeight) < (nWidth * nBmpH) )
		{
			dRc.set(0, 0, nWidth, nHeight);
			canvas.drawBitmap(bBmp, null, dRc, paint);
			return;
		}

		// Same as drawHSpot with axes swapped: rows above the spot keep their ratio when scaled by
		// width.
		nTopH = nWidth * nSpotY / nBmpW;
		nBottomH = nBmpH - nSpotY;
		nBottomH = nWidth * nBottomH / nBmpW;

		sRc.set(0, 0, nBmpW, nSpotY);
		dRc.set(0, 0, nWidth, nTopH);
		canvas.drawBitmap(bBmp, sRc, dRc, paint);
		if ( nTopH >= nHeight )
			return;

		// One row at the spot fills the vertical gap between the top and bottom parts.
		sRc.set(0, nSpotY, nBmpW, nSpotY+1);
		dRc.set(0, nTopH, nWidth, nHeight-nBottomH);
		canvas.drawBitmap(bBmp, sRc, dRc, paint);

		sRc.set(0, nSpotY, nBmpW, nBmpH);
		dRc.set(0, nHeight-nBottomH, nWidth, nHeight);
		canvas.drawBitmap(bBmp, sRc, dRc, paint);
	}
}
