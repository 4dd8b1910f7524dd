/*
 * Draws one bitmap at an offset, scaled and rotated about its own centre, and optionally clipped
 * to a square band of the screen. When DokuyiCanvas marks the photo as the edit focus, it also
 * draws a white centre dot and two L-shaped corner handles inside the same transformed canvas, so
 * the handles scale and turn with the picture.
 */
package iec.photo.mytext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.View;

public class PhotoCanvas extends View {
	Bitmap lovePhoto;
	float lovePhoto_X = 0, lovePhoto_Y = 0;//love's photo
	float lovePhoto_Scale = 1; //love's scale
	int lovePhoto_Rotate = 0;  //love's rotate
	/**
	 * When false, onDraw clips to a square as wide as MainActivity.WIDTH, centred vertically in
	 * the main layout.
	 */
	boolean isRect = true;
	Paint paint;            //画笔
  
	public PhotoCanvas(Context context){
		super(context);
		paint    = new Paint(Paint.ANTI_ALIAS_FLAG);
	} 
 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(lovePhoto == null) return;
		float w = lovePhoto.getWidth();
		float h = lovePhoto.getHeight();
		float x = lovePhoto_X;
		float y = lovePhoto_Y;
		canvas.save();
		// Example: with a layout height of 1200 and WIDTH 720, drawing is clipped to rows 240 to
		// 960.
		if(!isRect)
			canvas.clipRect(0, (MainActivity.mAct.mainLayout.getHeight()-MainActivity.WIDTH)/2, MainActivity.WIDTH,(MainActivity.mAct.mainLayout.getHeight()-MainActivity.WIDTH)/2+MainActivity.WIDTH);
		// Scale and rotation both pivot on the bitmap's centre shifted by the offset, so the photo
		// grows and turns in place rather than around the canvas origin.
		canvas.scale(lovePhoto_Scale, lovePhoto_Scale, w/2+x, h/2+y);
		canvas.rotate(lovePhoto_Rotate, w/2+x,h/2+y);		
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(lovePhoto, lovePhoto_X, lovePhoto_Y, paint);
		if(DokuyiCanvas.EDTIDFOCUS==DokuyiCanvas.EDTIDPHOTO)
		{
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(5);
			canvas.drawCircle(x+w/2, y+h/2, 5, paint);
			// Handle arms are a fifth of the shorter side. For example, w=500 and h=300 put the
			// corners at (x+150, y+250) and (x+350, y+50), with 60-pixel arms.
			if(w>=h)
			{
	  			canvas.drawLine(x+w/2-w/5, y+h/2+h/3, x+w/2-w/5+h/5, y+h/2+h/3, paint);
	  			canvas.drawLine(x+w/2-w/5, y+h/2+h/3, x+w/2-w/5, y+h/2+h/3-h/5, paint);
	  			canvas.drawLine(x+w/2+w/5, y+h/2-h/3, x+w/2+w/5-h/5, y+h/2-h/3, paint);
	  			canvas.drawLine(x+w/2+w/5, y+h/2-h/3, x+w/2+w/5, y+h/2-h/3+h/5, paint);
	  			canvas.drawCircle(x+w/2-w/5, y+h/2+h/3, 2, paint);
	  			canvas.drawCircle(x+w/2+w/5, y+h/2-h/3, 2, paint);				
			}
			else
			{
	  			canvas.drawLine(x+w/2-w/3, y+h/2+h/3, x+w/2-w/3+w/5, y+h/2+h/3, paint);
	  			canvas.drawLine(x+w/2-w/3, y+h/2+h/3, x+w/2-w/3, y+h/2+h/3-w/5, paint);
	  			canvas.drawLine(x+w/2+w/3, y+h/2-h/3, x+w/2+w/3-w/5, y+h/2-h/3, paint);
	  			canvas.drawLine(x+w/2+w/3, y+h/2-h/3, x+w/2+w/3, y+h/2-h/3+w/5, paint);
	  			canvas.drawCircle(x+w/2-w/3, y+h/2+h/3, 2, paint);
	  			canvas.drawCircle(x+w/2+w/3, y+h/2-h/3, 2, paint);				
			}
		}
		// Restoring drops the clip, scale and rotation, so later drawing in the view is not
		// transformed.
		canvas.restore();
	}
}
