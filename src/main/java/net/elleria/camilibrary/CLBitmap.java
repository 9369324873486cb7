/*
 * Static helpers that create, decode, scale, crop, rotate, mask, capture, draw, save and free
 * Android bitmaps in the ARGB_8888 format. File loading reads the size and EXIF orientation first,
 * decodes at a reduced sample size, fits the result to the requested box and then rotates it
 * upright. Each step that may create a new bitmap is followed by the two-argument recycle, which
 * frees the step's input only when the step returned a different object. No state is kept between
 * calls.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CLBitmap {
	
	public static Bitmap createBitmap(int width,int height){
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}
	
	public static Bitmap copyBitmap(Bitmap bitmap){
    	if(bitmap == null) return null;
    	
		return bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}
	
	/**
	 * Sets inJustDecodeBounds so only the image header is read and no pixel memory is allocated;
	 * the decoded width and height are returned as x and y.
	 */
	public static Point getSize(String path){
		Point point = new Point();
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, options);
	    point.x = options.outWidth;
	    point.y = options.outHeight;
		return point;
	}
	
	public static Point getSize(Context context, int idResource){
		Point point = new Point();
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(context.getResources(), idResource, options);
	    point.x = options.outWidth;
	    point.y = options.outHeight;
		return point;
	}
	
	/**
	 * Maps the EXIF orientation tag to clockwise degrees; normal, mirrored or missing tags, and
	 * files that cannot be read, all give 0.
	 */
	public static int getRotate(String path){

		int rotate = 0;
		
		try {
		
		    ExifInterface exif = new ExifInterface(path);
		    int orientationVal = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        if ( orientationVal == ExifInterface.ORIENTATION_ROTATE_90 ) rotate = 90;
	        if ( orientationVal == ExifInterface.ORIENTATION_ROTATE_180 ) rotate = 180;
	        if ( orientationVal == ExifInterface.ORIENTATION_ROTATE_270 ) rotate = 270;
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return rotate;
	}
	
	public static Bitmap loadBitmap(String path){
		
		int rotate = getRotate(path);
		
		Bitmap fileBitmap = BitmapFactory.decodeFile(path);
		// When the rotation is 0, the rotated result may be the same object as the decoded one,
		// and the identity check in recycle then keeps it from being freed.
		Bitmap rotatedFileBitmap = rotateBitmap(fileBitmap,rotate,false);
		
		recycle(fileBitmap,rotatedFileBitmap);
		
		return rotatedFileBitmap;
	}
	
	/**
	 * Bounds are swapped for 90 and 270 degrees because fitting is done on the unrotated pixels,
	 * which become the final height and width only after rotation.
	 */
	public static Bitmap loadBitmap(String path,int maxWidth,int maxHeight,boolean crop){
		
		Point point = getSize(path);
		int rotate = getRotate(path);
		if(rotate == 90 || rotate == 270){
			int temp = maxWidth;
			maxWidth = maxHeight;
			maxHeight = temp;
		}
		// loadBitmap(path) already applies the EXIF rotation
		if(point.x <= maxWidth && point.y <= maxHeight) return loadBitmap(path);
		
		// Picks a power-free integer sample size from the dominant ratio, for example 4000x3000
		// into 1000x1000 without crop: 4000*1000 > 3000*1000, so the ratio is 4000/1000 = 4 and
		// the decode is about 1000x750, which thumbBitmap then returns unchanged.
		int maxRatio = 1;
		if(!crop){
			if((point.x * maxHeight) > (point.y * maxWidth)){
				maxRatio = point.x/maxWidth;
			}else{
				maxRatio = point.y/maxHeight;
			}
		}else{
			if((point.x * maxHeight) > (point.y * maxWidth)){
				maxRatio = point.y/maxHeight;
			}else{
				maxRatio = point.x/maxWidth;
			}
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = maxRatio;
		
		Bitmap fileBitmap = BitmapFactory.decodeFile(path,options);
		Bitmap thumbBitmap = thumbBitmap(fileBitmap, maxWidth, maxHeight, crop);

		recycle(fileBitmap, thumbBitmap);
		
		Bitmap rotatedThumbBitmap = rotateBitmap(thumbBitmap,rotate,false);
		
		recycle(thumbBitmap, rotatedThumbBitmap);
		
		return rotatedThumbBitmap;
	}
	
	public static Bitmap loadBitmap(Context context,int idResource){
		return BitmapFactory.decodeResource(context.getResources(), idResource);
	}
	
	/**
	 * A URI with a non-empty authority is opened through the content resolver; otherwise its path
	 * is read as a local file. Any failure is printed and null is returned.
	 */
	public static Bitmap loadBitmap(Context context,Uri uri){
		Bitmap bitmap = null;
    	InputStream pictureIS;
		try {
			
			String authority = uri.getAuthority();
			if (authority != null && authority.length() >= 1){
	    		pictureIS = context.getContentResolver().openInputStream(uri);
	    	}else{
	    		File pictureFile = new File (uri.getPath());
	    		pictureIS = new FileInputStream (pictureFile);
	    	}
			bitmap = BitmapFactory.decodeStream(pictureIS);
			pictureIS.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static Bitmap loadBitmapAsset(Context context,String fileName){
		Bitmap bitmap = null;
		try {
			InputStream inputStream = context.getAssets().open(fileName);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Returns null instead of throwing when scaling fails, so callers such as thumbBitmap must
	 * handle a null result.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight){
		 
		Bitmap resizedBitmap = null;
		
		try{

			resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return resizedBitmap;
	}
	
	/**
	 * Returns the input itself when it already fits, so callers must not recycle the input without
	 * checking identity.
	 */
	public static Bitmap thumbBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean crop){

		if(bitmap == null) return null;
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		if(width <= maxWidth && height <= maxHeight) return bitmap;
	
		Bitmap processedBitmap;
		
		if(!crop){
			
			int w = maxWidth;
			int h = maxHeight;
	        // Compares the aspect ratios by cross-multiplying, which avoids floating point; for
	        // 800x600 into 400x400, 800*400 > 600*400, so h = 600*400/800 = 300 and the output is
	        // 400x300.
	        if ((width * maxHeight) > (height * maxWidth)) {
	            h = (height * maxWidth) / width;
	        } else {
	            w = (width * maxHeight) / height;
	        }
	        processedBitmap = resizeBitmap(bitmap, w, h);
	        
		}else{
			
            if (width > maxWidth && height > maxHeight) {  //REspeta la distorcion

            	int w = maxWidth;
				int h = maxHeight;
				
	            // The other dimension grows here so the scaled image covers the box; for 800x600
	            // into 400x400, w = 800*400/600 = 533, then x = (533-400)/2 = 66 centres the
	            // 400x400 crop.
	            if ((width * maxHeight) > (height * maxWidth)){ //Si el uno es mas grande que el otro
					w = (width * maxHeight) / height;
	            } else {
					h = (height * maxWidth) / width;
	            }
	            
				int x = (w - maxWidth) / 2;
				int y = (h - maxHeight) / 2;

				Bitmap scaledBitmap = resizeBitmap(bitmap, w, h);
				
				// If scaling handed back the same object, the input is returned uncropped.
				if(bitmap == scaledBitmap) return bitmap;
				
				w = maxWidth;
				h = maxHeight;
				processedBitmap = cropBitmap(scaledBitmap, x, y, w, h);
				recycle(scaledBitmap, processedBitmap);
                
            } else {
					
				// Only one side is too large, so nothing is scaled; a centred region with the
				// box's aspect ratio is cut instead, for example 300x800 into 400x400 gives h =
				// 400*300/400 = 300 and y = (800-300)/2 = 250.
				int w = width;
				int h = height;
					
				if(width <= maxWidth){
					h = maxHeight * width / maxWidth;
	            }else {
					w = maxWidth * height / maxHeight;
	            }
				
				int x = (width - w) / 2;
				int y = (height - h) / 2;
				
				processedBitmap = cropBitmap(bitmap, x, y, w, h);
            }			
		}

        return processedBitmap;	
	}
	
	/**
	 * Draws the mask into a new bitmap, then paints the cropped source with SRC_IN so source
	 * pixels survive only where the mask is opaque. The intermediate thumbnail is freed unless it
	 * is the source itself.
	 */
	public static Bitmap maskBitmap(Bitmap src, Bitmap mask) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Bitmap maskBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap srcBitmap = thumbBitmap(src, mask.getWidth(), mask.getHeight(), true);
        Canvas canvas = new Canvas(maskBitmap);
        canvas.drawBitmap(mask, 0, 0, paint);
        
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        paint.setXfermode(null);
        
        recycle(srcBitmap, src);
        
        return maskBitmap;
    }
	
	public static Bitmap rotateBitmap(Bitmap bitmap,int angle,boolean invert) {
		
		if(bitmap == null) return null;
		
		Matrix matrix = new Matrix();
		// The horizontal mirror is applied before the rotation, both about the same centre pivot.
		if (invert) matrix.preScale(-1, 1);
		matrix.postRotate(angle, bitmap.getWidth()/2.0F, bitmap.getHeight()/2.0F);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,true);
	}

	public static Bitmap cropBitmap(Bitmap bitmap,Rect rect){
		return cropBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
	}

	public static Bitmap cropBitmap(Bitmap bitmap,int x,int y,int width,int height) {
		
		if(bitmap == null) return null;
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		// Returns null when the region runs past the right or bottom edge instead of letting
		// createBitmap throw.
		if ((x + width <= w) && (y + height <= h)) {
			return Bitmap.createBitmap(bitmap, x, y, width, height);
		}else{
			return null;
		}
	}

	public static Bitmap captureBitmap(View view){
		Bitmap capturedBitmap = createBitmap(view.getWidth(), view.getHeight());
		Canvas canvas = new Canvas(capturedBitmap);
		view.draw(canvas);
	    return capturedBitmap;
	}
	
	public static Bitmap captureBitmap(View view,int x,int y,int width,int height){
		Bitmap captureBitmap = createBitmap(width, height);
    	Canvas canvas = new Canvas(captureBitmap);
    	
    	canvas.save();
        // Shifting by the negative offset places the view's point (x, y) at the bitmap's origin;
        // save and restore limit the shift to this draw.
        canvas.translate(-x, -y);
        view.draw(canvas);
        canvas.restore();
        
        return captureBitmap;
    }
	
	public static void drawBitmap(Bitmap target, int x, int y, Bitmap bitmap){
		
		if(target == null || bitmap == null) return;
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The destination rectangle has the source's own size, so the bitmap is drawn unscaled at
        // (x, y).
        Rect destRect = new Rect(x, y, x+bitmap.getWidth(), y+bitmap.getHeight());
        
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(bitmap, null, destRect, paint);
    }
	
	public static void drawBitmap(Bitmap target, Rect destRect, Bitmap bitmap){
		
		if(target == null || bitmap == null) return;
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(bitmap, null, destRect, paint);
    }
	
	public static boolean saveFile(Bitmap bitmap, String path){
		
		if(bitmap == null) return false;
		
		FileOutputStream fos = null;
		
		try {

			File pictureFile = new File(path);
			pictureFile.createNewFile();
			
			fos = new FileOutputStream(pictureFile);
			// PNG is lossless, so the quality value has no effect here; any exception, including a
			// failed close in finally, makes the method return false.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			
		}catch(IOException e){
			e.printStackTrace();
			return false;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
			
		}finally{
			if (fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}

		return true;
	}
	
	public static boolean saveFile(Bitmap bitmap, String path,int compression){
		
		if(bitmap == null) return false;
		
		FileOutputStream fos = null;
		
		try {

			File pictureFile = new File(path);
			pictureFile.createNewFile();
			
			fos = new FileOutputStream(pictureFile);
			// The compression value is the JPEG quality from 0 to 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG,compression, fos);
			
		}catch(IOException e){
			e.printStackTrace();
			return false;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
			
		}finally{
			if (fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}

		return true;
	}
	
	public static void recycle(Bitmap bitmap){
		if(bitmap == null) return;
		try{
			bitmap.recycle();
		}catch (Exception e) {
		}
	}
	
	public static void recycle(Bitmap bitmap,Bitmap bitmap2){
		// Skips recycling when both references are the same object, so a step that returned its
		// input unchanged keeps that bitmap usable.
		if(bitmap == null || bitmap == bitmap2) return;
		try{
			bitmap.recycle();
		}catch (Exception e) {
		}
	}
	
}
