/*
 * A View that draws the sticker list (dokuyiList) over the photo canvas and runs its own worker
 * thread. The thread advances the list's logic, handles double-tap full-screen toggling and
 * repaints both this view and the main view's pCanvas about every 22 ms. One-finger input goes
 * through pointerPressed, pointerDragged and pointerReleased; two-finger input goes through
 * zoomStart, zoomFeedback and zoomEnd. The static EDTIDFOCUS decides whether a gesture moves,
 * scales or rotates the background photo stored in pCanvas, or is passed on to the list.
 * MainView.STATUS and Editor_Status gate these handlers, and the tap counter is shared between the
 * UI thread and the worker under synchronized(this).
 */
package iec.photo.mytext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import iec.sticker.LoadBitmap;
import iec.tools.Func;

import java.io.IOException;
import java.io.InputStream;

public class DokuyiCanvas extends View implements Runnable {
	/**
	 * Static, so every instance shares it; pointerDragged and the zoom methods read it to pick
	 * photo or sticker handling, and the photo loads, DelPhoto and a tap on the photo set it to
	 * EDTIDPHOTO.
	 */
	static int EDTIDFOCUS = 0;			//当前编辑的对象,现在行有的情况		0  nothing  1  photo		2   sticker
	static int NOTHING = 0;
	static int EDTIDPHOTO = 1;
	static int EDTIDSTICKER = 2;
	
	/**
	 * One-finger touch coordinates are divided by these before use, so at 1 they pass through
	 * unchanged.
	 */
	public static float myscaleX = 1f;
	public static float myscaleY = 1f;
	
	/**
	 * Set once a drag has really moved the photo, so the following release is not also treated as
	 * a tap; pointerReleased clears it.
	 */
	boolean isMovePhoto = false;
	
	/**
	 * Each press stores its time here and increments DoubleTapDown; the worker loop acts when the
	 * count reaches 2 and clears it once 200 ms pass with no new press.
	 */
	long doubleTapTime = 0;
	int DoubleTapDown = 0;
	
	/**
	 * Slot of the last sticker placed by loadSticker(Bitmap...): X plus W gives the next column, Y
	 * plus H the next row, and Y is measured from below the banner.
	 */
	int beforeDokuyiX = 0;
	int beforeDokuyiY = 0;
	int beforeDokuyiW = 0;
	int beforeDokuyiH = 0;
	
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	DokuyiList dokuyiList = new DokuyiList();
	
	public DokuyiCanvas(Context context) {
		super(context);
		// The loop in run() ends once this canvas has been the editor's and no longer is (the editor was left).
		Thread t = new Thread(this);
		// Started in the constructor, so ticking and repainting begin as soon as the canvas
		// exists.
		t.start();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// When the photo canvas is not rectangular, drawing is clipped to a WIDTH-sized square
		// centred vertically: with layout height 1280 and WIDTH 720 the clip runs from y=280 to
		// y=1000. The restore below uses the same test so that save and restore pair up.
		if(!MainActivity.mAct.mView.pCanvas.isRect)
		{
			canvas.save();
			canvas.clipRect(0, (MainActivity.mAct.mainLayout.getHeight()-MainActivity.WIDTH)/2,
					MainActivity.WIDTH, (MainActivity.mAct.mainLayout.getHeight()-MainActivity.WIDTH)/2+MainActivity.WIDTH);
		}
		
		dokuyiList.drawDokuyiList(canvas);
		
		
		if(!MainActivity.mAct.mView.pCanvas.isRect)
		{
			canvas.restore();
		}
	}
	
	@Override
	public void run() {
		// Until this canvas becomes view.dCanvas the loop keeps ticking; after that, it ends the
		// first time another canvas has replaced it.
		boolean shown = false;
		while(true)
		{
				MainView view = MainActivity.mAct.mView;
				if(view != null && view.dCanvas == this) shown = true;
				else if(shown) break;
				dokuyiList.dokuyiListLogic();
				
				
				//如果双击
				if(DoubleTapDown >= 2 && MainView.STATUS != MainView.SAVESCREEN)			
				{
					if(MainView.STATUS == MainView.FULLSCREEN)
					{
						// In full screen the banners come back and STATUS returns to 0. STATUS is
						// changed here on the worker thread at once, while the banner work runs
						// later through hr.
						MainActivity.mAct.hr.post(new Runnable()
						{
							@Override
							public void run() {
								MainActivity.mAct.mView.showUpDownBanner();
							}
						});
						MainView.STATUS = 0;
						DoubleTapDown = 0;
					}
					else  if(MainView.STATUS != MainView.FULLSCREEN)
					{
						MainActivity.mAct.hr.post(new Runnable()
						{
							@Override
							public void run() {
								// Editor_Status is read when the posted runnable runs, not when it
								// was posted.
								if(MainView.Editor_Status == 0)
								{
									MainActivity.mAct.mView.hideUpDownBanner();
									Func.DeBugSword("2--------------------------hideUpDownBanner");
									MainActivity.mAct.mView.changeOtherImageBitmap();
									MainView.Editor_Status = 0;
								}
							}
						});
						MainView.STATUS = MainView.FULLSCREEN;
						DoubleTapDown = 0;
					}
				}
				
				synchronized(this)
				{
					// Example: presses at t=0 and t=150 ms leave the count at 2 for the next pass;
					// presses at t=0 and t=260 ms end with a count of 1, because the loop cleared
					// the first press after 200 ms.
					if(System.currentTimeMillis() - doubleTapTime > 200)
						DoubleTapDown = 0;
				}
				
				postInvalidate();
				if(view != null && view.pCanvas != null)
					view.pCanvas.postInvalidate();			//因为MainView 的更新一直都是 由 DokuyiCanvas 进行的
				// With the 22 ms sleep plus the work done each pass, this gives at most about 45
				// passes per second.
				Func.slp(22);
		}
	}
	
	public void loadLovePoto(String url)
	{
		// The previous photo is recycled before being replaced. Focus moves to the photo even if
		// the new load returns null.
		if(MainActivity.mAct.mView.pCanvas.lovePhoto != null)
		{
			MainActivity.mAct.mView.pCanvas.lovePhoto.recycle();
			MainActivity.mAct.mView.pCanvas.lovePhoto = null;
		}
		
		MainActivity.mAct.mView.pCanvas.lovePhoto = LoadBitmap.getBitmap(url);
		EDTIDFOCUS = EDTIDPHOTO;
		
		if(MainActivity.mAct.mView.pCanvas.lovePhoto != null)
		{
			// X and Y are the top-left corner of the unscaled bitmap, centred in the layout width
			// and in the layout height plus the action bar. Example: layout 720x1100, bar 100,
			// bitmap 600x1600 gives X=60, Y=-200, and since it is portrait the scale is
			// 1200/1600=0.75.
			MainActivity.mAct.mView.pCanvas.lovePhoto_X = (MainActivity.mAct.mainLayout.getWidth()-MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth())/2;
			MainActivity.mAct.mView.pCanvas.lovePhoto_Y = (MainActivity.mAct.mainLayout.getHeight()+MainActivity.mAct.actionBar.getHeight()-MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight())/2;
			if(MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth() < MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight())
				MainActivity.mAct.mView.pCanvas.lovePhoto_Scale = ((float)(MainActivity.mAct.mainLayout.getHeight()+MainActivity.mAct.actionBar.getHeight())/MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight());
			else 
				MainActivity.mAct.mView.pCanvas.lovePhoto_Scale = ((float)MainActivity.mAct.mainLayout.getWidth()/MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth());
		}
		
	}
	
	public void loadLovePoto(Bitmap bitmap)
	{
		if(MainActivity.mAct.mView.pCanvas.lovePhoto != null)
		{
			MainActivity.mAct.mView.pCanvas.lovePhoto.recycle();
			MainActivity.mAct.mView.pCanvas.lovePhoto = null;
		}
		
		// The photo is an immutable ARGB_8888 copy, so the caller's bitmap is not the one later
		// recycled here.
		MainActivity.mAct.mView.pCanvas.lovePhoto = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		MainActivity.mAct.mView.pCanvas.lovePhoto_X = (MainActivity.mAct.mainLayout.getWidth()-MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth())/2;
		MainActivity.mAct.mView.pCanvas.lovePhoto_Y = (MainActivity.mAct.mainLayout.getHeight()+MainActivity.mAct.actionBar.getHeight()-MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight())/2;
		EDTIDFOCUS = EDTIDPHOTO;
		
		if(MainActivity.mAct.mView.pCanvas.lovePhoto != null)
		{
			if(MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth() < MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight())
				MainActivity.mAct.mView.pCanvas.lovePhoto_Scale = ((float)(MainActivity.mAct.mainLayout.getHeight()+MainActivity.mAct.actionBar.getHeight())/MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight());
			else 
				MainActivity.mAct.mView.pCanvas.lovePhoto_Scale = ((float)MainActivity.mAct.mainLayout.getWidth()/MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth());
		}
		
	}
	
	public void loadSticker(String url, int x, int y, int groupID, int sortID, int dokuyiID)
	{
		// The sticker is read from the assets folder drawable/cute/, decoded, and its stream
		// closed before the element is added at the given position.
		InputStream is = Func.getInputStreamByAssets(MainActivity.mAct, "drawable/cute/"+url);
		Bitmap bmp = BitmapFactory.decodeStream(is);
		try {
			if(is != null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		dokuyiList.addObj(new Element(bmp), x, y, groupID, sortID, dokuyiID);
	}

	/**
	 * 要添加的东西， 组ID， 在组中的id，在卖的id
	 * 
	 * @param bit
	 * @param groupID
	 * @param sortID
	 * @param dokuyiID
	 */
	public void loadSticker(Bitmap bit,int groupID, int sortID, int dokuyiID)
	{

		// Places stickers in rows: each one goes to the right of the previous one, wraps to a new
		// row when it would pass WIDTH, and wraps back to the top when the row reaches the layout
		// height minus banner_H. Example: WIDTH 720, previous X=500 W=200, new width 100: x=700 >
		// 620, so x=0 and Y grows by the previous height.
		int x = 0;
		int y = MainActivity.mAct.mView.banner_H;
		
		x = beforeDokuyiX + beforeDokuyiW;
		if(x > MainActivity.WIDTH - bit.getWidth())
		{
			x = 0;
			beforeDokuyiX = 0;
			beforeDokuyiW = 0;
			beforeDokuyiY += beforeDokuyiH;
		}
		
		beforeDokuyiX = x;
		
		// This test uses the previous sticker's height; the new sticker's size is stored only
		// afterwards.
		if(beforeDokuyiY + beforeDokuyiH > MainActivity.mAct.mainLayout.getHeight() - MainActivity.mAct.mView.banner_H)
		{
			beforeDokuyiY = 0;
			beforeDokuyiH = 0;
			y = MainActivity.mAct.mView.banner_H;
		}
		else 
		{
			y = beforeDokuyiY + MainActivity.mAct.mView.banner_H; 
		}
		
		beforeDokuyiW = bit.getWidth();
		beforeDokuyiH = bit.getHeight();
		
		dokuyiList.addObj(new Element(bit),x, y, groupID, sortID, dokuyiID);
	}
	
	/**
	 * Clears the photo, resets its position, scale and rotation, and returns the sticker list to
	 * its cover state.
	 */
	public void DelPhoto()
	{
		if(MainActivity.mAct.mView.pCanvas.lovePhoto != null)
		{
			MainActivity.mAct.mView.pCanvas.lovePhoto.recycle();
			MainActivity.mAct.mView.pCanvas.lovePhoto = null;
		}
		
		
		MainActivity.mAct.mView.pCanvas.lovePhoto_X = 0;
		MainActivity.mAct.mView.pCanvas.lovePhoto_Y = 0;
		MainActivity.mAct.mView.pCanvas.lovePhoto_Scale = 1;
		MainActivity.mAct.mView.pCanvas.lovePhoto_Rotate = 0;
		isMovePhoto = false;
		EDTIDFOCUS = EDTIDPHOTO;
		dokuyiList.backToCover();
		// The stickers are gone, so the next one starts at the top left again.
		beforeDokuyiX = 0;
		beforeDokuyiY = 0;
		beforeDokuyiW = 0;
		beforeDokuyiH = 0;
		
	}
	
	
	
	
	//---------------------- 触屏事件----------------------------------------------------
	float startX = -1;
	/**
	 * All four are -1 between gestures; the first drag seeds last* from start*, and
	 * pointerReleased sets them back to -1.
	 */
	float startY = -1;
	float lastX = -1;
	float lastY = -1;
	boolean hdragged = false;
	boolean vdragged = false;
	
	/**
	 * Finger distance and angle at the previous sample; zoomFeedback applies the change and then
	 * stores the new values, so each step is relative to the last one.
	 */
	float startScale = 0;
	float startRotate = 0;
	float lastmyscaleX = 1;
	float lastmyscaleY = 1;
	/**
	 * Set when a second finger goes down. It suppresses one-finger press and drag until the final
	 * ACTION_UP, so lifting one finger of a pinch does not start a drag.
	 */
	boolean isTouchTwoPoint = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction() is not masked, so for pointer index 1 it yields the ACTION_POINTER_2_*
		// values. With three or more fingers ptCount stays 0 and the event is consumed with no
		// effect.
		int action = event.getAction();
		int ptCount = 0;
		if (event.getPointerCount() <= 2) {
			ptCount = event.getPointerCount();
		}
		
		
		// -------------------------1个点的状况-----------------------
		if (ptCount == 1) {
			// 把手机屏幕的输入坐标缩放为实际手机显示屏幕的坐标大小
			float px = event.getX() / myscaleX;
			float py = event.getY() / myscaleY;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if(!isTouchTwoPoint)
					pointerPressed(px, py);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isTouchTwoPoint)
					pointerDragged(px, py);
				break;
			case MotionEvent.ACTION_UP:
				pointerReleased(px, py);				
				isTouchTwoPoint = false;
				break;

			}
		}

		// ------------------2个点的状况--------------------
		if (ptCount == 2) {
			// 获得两个手指触点
			float xa = 0, ya = 0, xb = 0, yb = 0;
			// If reading a pointer fails, that point stays at (0,0).
			try {
				xa = event.getX(0) / lastmyscaleX;
				ya = event.getY(0) / lastmyscaleY;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				xb = event.getX(1) / lastmyscaleX;
				yb = event.getY(1) / lastmyscaleY;
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN: // 第二个手指按下
				zoomStart(xa, ya, xb, yb);
				isTouchTwoPoint = true;
				// Two-finger coordinates are divided by the scale captured at this moment, not the
				// live one.
				lastmyscaleX = myscaleX;
				lastmyscaleY = myscaleY;
				break;
			case MotionEvent.ACTION_MOVE:
				zoomFeedback(xa, ya, xb, yb);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				zoomEnd(xa, ya, xb, yb);
				break;
			// In both cases the lifted finger's coordinates are passed first: ACTION_POINTER_UP
			// means index 0 lifted, ACTION_POINTER_2_UP means index 1 lifted.
			case MotionEvent.ACTION_POINTER_2_UP:
				zoomEnd(xb, yb, xa, ya);
				break;
			}
		}

		return true;
	}

	public void pointerPressed(float px, float py) {
		// Ignored while saving or typing text; otherwise the press counts towards a double tap and
		// sets the drag origin.
		if(MainView.STATUS == MainView.SAVESCREEN || MainView.STATUS == MainView.EDITORTEXT) return ;
		
		synchronized(this)
		{
			doubleTapTime = System.currentTimeMillis();
			DoubleTapDown ++;
		}
		dokuyiList.pointerPressed(px, py);
		startX = px;
		startY = py;
		hdragged = false;
		vdragged = false;
		
	}
	public void pointerDragged(float px, float py) {
		if(MainView.STATUS == MainView.SAVESCREEN || MainView.STATUS == MainView.EDITORTEXT) return ;
		if(MainView.Editor_Status == MainView.Editor_Character_FullScreen 
				|| MainView.Editor_Status == MainView.Editor_Frames_FullScreen 
				|| MainView.Editor_Status == MainView.Editor_Stickers_FullScreen) return ;
		
		if(lastX < 0 || lastY < 0)
		{
			lastX = startX;
			lastY = startY;
		}
		
		// The photo moves only after the finger is more than WIDTH/20 from the start on either
		// axis (36 px when WIDTH is 720). Since lastX/lastY are updated on every move, the motion
		// before that point is not applied.
		if(EDTIDFOCUS == EDTIDPHOTO)
		{
			if(MainActivity.mAct.mView.pCanvas.lovePhoto != null && (Math.abs(px - startX) > MainActivity.WIDTH/20 || Math.abs(py - startY) > MainActivity.WIDTH/20))
			{
				MainActivity.mAct.mView.pCanvas.lovePhoto_X += (px - lastX);
				MainActivity.mAct.mView.pCanvas.lovePhoto_Y += (py - lastY);
				
				// 检查越界
				float picW = MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth()*MainActivity.mAct.mView.pCanvas.lovePhoto_Scale;
				float picH = MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight()*MainActivity.mAct.mView.pCanvas.lovePhoto_Scale;
				float left = MainActivity.mAct.mView.pCanvas.lovePhoto_X+MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth()/2-MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth()*MainActivity.mAct.mView.pCanvas.lovePhoto_Scale/2;
				float top  = MainActivity.mAct.mView.pCanvas.lovePhoto_Y+MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight()/2- MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight()*MainActivity.mAct.mView.pCanvas.lovePhoto_Scale/2;
				if(left < -(picW - picW/6))
				{
					MainActivity.mAct.mView.pCanvas.lovePhoto_X = -(picW - picW/6) - MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth()/2+MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth()*MainActivity.mAct.mView.pCanvas.lovePhoto_Scale/2;
				}
				if(left > MainActivity.WIDTH - picW/6)
				{
					MainActivity.mAct.mView.pCanvas.lovePhoto_X = MainActivity.WIDTH-picW/6-MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth()/2+MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth()*MainActivity.mAct.mView.pCanvas.lovePhoto_Scale/2;
				}
				if(top < -(picH  - picH/6))
				{
					MainActivity.mAct.mView.pCanvas.lovePhoto_Y = -(picH  - picH/6)-MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight()/2+MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight()*MainActivity.mAct.mView.pCanvas.lovePhoto_Scale/2;
				}
				if(top > MainActivity.mAct.mainLayout.getHeight() - picH/6)
				{
					MainActivity.mAct.mView.pCanvas.lovePhoto_Y = MainActivity.mAct.mainLayout.getHeight()-picH/6-MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight()/2+MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight()*MainActivity.mAct.mView.pCanvas.lovePhoto_Scale/2;
				}
				isMovePhoto = true;
			}
		}
		else 
		{
			dokuyiList.pointerDragged(px, py);
		}
		
		lastX = px;
		lastY = py;
	}
	public void pointerReleased(float px, float py) {
		if(MainView.STATUS == MainView.SAVESCREEN || MainView.STATUS == MainView.EDITORTEXT
				|| MainView.Editor_Status == MainView.Editor_Character_FullScreen 
				|| MainView.Editor_Status == MainView.Editor_Frames_FullScreen 
				|| MainView.Editor_Status == MainView.Editor_Stickers_FullScreen)
		{
			if(MainView.STATUS == MainView.EDITORTEXT)
			{
				InputMethodManager imm = (InputMethodManager) MainActivity.mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive())
				{
					MainActivity.mAct.mView.enterTextLayout.cancelEnter();
				}
			}
			return ;
		}
		
		
		if(MainActivity.mAct.mView.pCanvas.lovePhoto != null)
		{
			//判断 是否点击中了photo
			float picW = MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth()*MainActivity.mAct.mView.pCanvas.lovePhoto_Scale;
			float picH = MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight()*MainActivity.mAct.mView.pCanvas.lovePhoto_Scale;
			float left = MainActivity.mAct.mView.pCanvas.lovePhoto_X+MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth()/2-MainActivity.mAct.mView.pCanvas.lovePhoto.getWidth()*MainActivity.mAct.mView.pCanvas.lovePhoto_Scale/2;
			float top  = MainActivity.mAct.mView.pCanvas.lovePhoto_Y+MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight()/2- MainActivity.mAct.mView.pCanvas.lovePhoto.getHeight()*MainActivity.mAct.mView.pCanvas.lovePhoto_Scale/2;
			
			// A tap that was not a drag goes to the sticker list first; only if the list reports
			// no hit is a tap inside the photo box taken as selecting the photo.
			if(!isMovePhoto)
			{
				if(dokuyiList.pointerReleased(px, py))		//当前element  当前可操作对象
				{
					MainActivity.mAct.mView.changeOtherImageBitmap();
					MainView.Editor_Status = 0;
				}
				else
				{
					if(px > left && px < left+picW && py > top && py < top+picH)
					{
						EDTIDFOCUS = EDTIDPHOTO;
						MainActivity.mAct.mView.changeOtherImageBitmap();
						MainView.Editor_Status = 0;
					}
				}
				
			}
		}
		
		// Resets the state of this gesture so the next press starts a fresh drag.
		isMovePhoto = false;
		startX = -1;
		startY = -1;
		lastX = -1;
		lastY = -1;
	}
	
	
	
	//----------------------- 两点事件   ---------------------------
	public void zoomStart(float x1, float y1, float x2, float y2) {
		if(MainView.STATUS == MainView.SAVESCREEN || MainView.STATUS == MainView.EDITORTEXT) return ;
		float x = x1 - x2, y = y1 - y2;
		// 缩放
		startScale = (float) Math.sqrt(x * x + y * y);
		
		// 旋转
		startRotate = (float) Math.toDegrees(Math.atan2(x, y));

		// 比较是操作元素还是操作图片
		if(EDTIDFOCUS == EDTIDPHOTO)
		{
			//画布
		}
		else if(EDTIDFOCUS == EDTIDSTICKER)
		{
			dokuyiList.zoomStart(x1, y1, x2, y2);
		}
	}
	public void zoomFeedback(float x1, float y1, float x2, float y2) {
		if(MainView.STATUS == MainView.SAVESCREEN || MainView.STATUS == MainView.EDITORTEXT) return ;
		
		float x = x1 - x2, y = y1 - y2;
		if( EDTIDFOCUS == EDTIDPHOTO)
		{
			// 缩放
			float lastScale = (float) Math.sqrt(x * x + y * y);
			// Example: distance 200 then 300 multiplies the scale by 1.5, and the next sample is
			// compared against 300.
			MainActivity.mAct.mView.pCanvas.lovePhoto_Scale *= (lastScale/startScale);
			startScale = lastScale;
			
			// 旋转
			float lastRotate = (float) Math.toDegrees(Math.atan2(x, y));
			MainActivity.mAct.mView.pCanvas.lovePhoto_Rotate -= (lastRotate - startRotate);
			startRotate = lastRotate;
		}
		else if(EDTIDFOCUS == EDTIDSTICKER)
		{
			dokuyiList.zoomFeedback(x1, y1, x2, y2);
		}
	}
	/**
	 * The photo needs nothing at pinch end; sticker focus passes the end to the list.
	 */
	public void zoomEnd(float x1, float y1, float x2, float y2) {
		if(MainView.STATUS == MainView.SAVESCREEN || MainView.STATUS == MainView.EDITORTEXT) return ;
		
		if(EDTIDFOCUS == EDTIDPHOTO)
		{
			
		}
		else if(EDTIDFOCUS == EDTIDSTICKER)
		{
			dokuyiList.zoomEnd(x1, y1, x2, y2);
		}
	}
	
	
}
