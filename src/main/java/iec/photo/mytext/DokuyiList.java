/*
 * Keeps an ordered list of stickers, where later entries sit higher, and draws them onto a
 * screen-sized canvas, handling selection, dragging, pinch scaling and rotation, and deletion
 * through a corner button. Drawing uses a cached full-screen bitmap that holds every sticker
 * except the last, so each frame draws the cache plus one live sticker. addObj, pointerDragged and
 * pointerReleased move the touched or new sticker to the end of the list and bake or rebuild the
 * cache from the rest. Touch handling expects pointerPressed, then any pointerDragged calls, then
 * pointerReleased; pinch expects zoomStart before zoomFeedback.
 */
package iec.photo.mytext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import iec.tools.Func;

import java.util.ArrayList;
import java.util.List;

public class DokuyiList {
	/**
	 * 相框，贴字类
	 * 处理贴字的添加、删除、放大缩小、旋转和移动，并负责绘制。
	 */

	int itemID = -1; // 选中的元素
	/**
	 * Half-size of the delete button and of its square hit box; pointerReleased lowers it to WIDTH
	 * / 20 on narrow screens, e.g. 16 on a 320-wide screen.
	 */
	int radius = 30; // 点触点的半径
	
	/**
	 * The fields from here to showTime drive the rotation arrow: pointerReleased sets the flag and
	 * start time, and dokuyiListLogic fades the alpha out once rotation_Time has passed.
	 */
	boolean isShow_Rotation_arrow = false; // 是否显示移动过后的旋转小箭头
	int rotation_arrow_Rotate_Ani= 0;// 旋转小箭头的转动角度
	float rotation_arrow_alpha_Ani= 1f;// 旋转小箭头的透明度
	long rotation_arrow_Show_Time = 0; // 旋转小箭头开始显示的时间
	long rotation_Time = 800;// 旋转小箭头显示多久后开始淡出
	long showTime = 2000;
	/**
	 * Holds every sticker but the last one already drawn with its own rotation and scale;
	 * drawDokuyiList paints it first instead of redrawing each sticker every frame.
	 */
	Bitmap  bigBitmap = null; // 创建一个全屏大小的Bitmap 用来多元素的绘制相框/字
	Canvas  bigCanvas = null; // 大Bitmap的画板画布
	Paint   paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * A value of -1 marks that no touch is in progress; pointerReleased resets all four.
	 */
	float startX = -1;
	float startY = -1;
	float lastX = -1;
	float lastY = -1;
	boolean hdragged = false;
	boolean vdragged = false;

	/**
	 * Finger distance and angle from the previous pinch event; zoomFeedback applies only the
	 * change since then.
	 */
	float startScale = 0;
	float startRotate = 0;

	List<Element> list = new ArrayList<Element>();

	public DokuyiList() {
		bigBitmap = Bitmap.createBitmap(MainActivity.WIDTH, MainActivity.HEIGHT, Bitmap.Config.ARGB_8888);
		bigCanvas = new Canvas(bigBitmap);
	}

	/**
	 * A sticker with no bitmap is ignored. Otherwise it is placed at (x, y), tagged with the three
	 * ids, shrunk on small screens, and made the selected top sticker.
	 */
	public void addObj(Element element, int x, int y, int groudID, int dokuyiID,
			int whatID) {
		if (element.myBitmap == null)
			return;
		list.add(element);
		int id = list.lastIndexOf(element);
		list.get(id).setPostX((float) x);
		list.get(id).setPostY((float) y);
		list.get(id).setGroudID(groudID);
		list.get(id).setDokuyiID(dokuyiID);
		list.get(id).setWhatID(whatID);
		
		// 如果屏幕宽度小于480分辨率，就等比例缩小相框/字的尺寸
		if (MainActivity.WIDTH < 480 && MainActivity.WIDTH>300){
			// On a 400-wide screen a 300px-wide sticker gets scale 150 / 300 = 0.5; screens up to
			// 300 wide use the next branch with an 80px limit, and 480 or wider keep the scale.
			if ( ((float)list.get(id).getBitmap().getWidth()) >150)
				list.get(id).scale = ((float)150) /(float) list.get(id).getBitmap().getWidth();
		}else if (MainActivity.WIDTH < 320) {
			if ( ((float)list.get(id).getBitmap().getWidth()) > 80)
				list.get(id).scale = ((float)80) /(float) list.get(id).getBitmap().getWidth();
		}	
			
		// The cache is null after backToCover, so it is recreated before baking.
		if (bigCanvas == null) {
			bigBitmap = Bitmap.createBitmap(MainActivity.WIDTH,
					MainActivity.HEIGHT, Bitmap.Config.ARGB_8888);
			bigCanvas = new Canvas(bigBitmap);
		} 
		// The sticker that was on top until now becomes second to last, so it is drawn into the
		// cache with the same rotate-then-scale about its center that drawDokuyiList uses for the
		// live sticker.
		if (list.size() >= 2){
			// 把上一个贴纸画到全屏大的背景图上
			bigCanvas.save();
			bigCanvas.rotate(list.get(list.size() - 2).getRotate(),
					list.get(list.size() - 2).getPostX()
							+ list.get(list.size() - 2).getBitmap().getWidth()
							/ 2, list.get(list.size() - 2).getPostY()
							+ list.get(list.size() - 2).getBitmap().getHeight()
							/ 2);
			bigCanvas.scale(list.get(list.size() - 2).getScale(), list.get(list
					.size() - 2).getScale(), list.get(list.size() - 2)
					.getPostX()
					+ list.get(list.size() - 2).getBitmap().getWidth() / 2,
					list.get(list.size() - 2).getPostY()
							+ list.get(list.size() - 2).getBitmap().getHeight()
							/ 2);
			// 抗锯齿
			bigCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			bigCanvas.drawBitmap(list.get(list.size() - 2).myBitmap, list.get(
					list.size() - 2).getPostX(), list.get(list.size() - 2)
					.getPostY(), paint);// 与前面的操作对应
			bigCanvas.restore();
		}
		itemID = list.size()-1;

	}

	/**
	 * Draws the cache, then the top sticker with its rotation and scale about its unscaled center,
	 * then, when something is selected, a translucent fill, corner marks and the delete button in
	 * that sticker's frame.
	 */
	public void drawDokuyiList(Canvas canvas) {
		
		float w = 0;
		float h = 0;
		float x = 0;
		float y = 0;

		paint.setColor(Color.WHITE);

		// With no stickers nothing is drawn, not even the cache.
		if (list.size() <= 0) return;		
		
		// 先把全屏大的背景图画上，这样避免每次要画就循环画很多
		if (bigBitmap != null) {
			canvas.drawBitmap(bigBitmap, 0f, 0f, paint);
		} else
			Func.DeBugSword("DokuyiList bigBitmap is null");
		w = (float)list.get(list.size()-1).getBitmap().getWidth();
		h = (float)list.get(list.size()-1).getBitmap().getHeight();
		x = list.get(list.size()-1).getPostX();
		y = list.get(list.size()-1).getPostY();
		canvas.save();
		canvas.rotate(list.get(list.size()-1).getRotate(), w / 2f + x, h
				/ 2f + y);
		canvas.scale(list.get(list.size()-1).getScale(), list.get(list.size()-1).getScale(), w / 2f + x,
				h / 2f + y);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)); // 抗锯齿

		canvas.drawBitmap(list.get(list.size()-1).myBitmap, x, y, paint);
		canvas.restore();				
		
		if (itemID >=0){
			
		w = (float)list.get(itemID).getBitmap().getWidth();
		h = (float)list.get(itemID).getBitmap().getHeight();
		x = list.get(itemID).getPostX();
		y = list.get(itemID).getPostY();
		canvas.save();
		canvas.rotate(list.get(itemID).getRotate(), w / 2f + x, h
				/ 2f + y);
		canvas.scale(list.get(itemID).getScale(), list.get(itemID).getScale(), w / 2f + x,
				h / 2f + y);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)); // 抗锯齿
		paint.setColor(0x64FFFFFF); // 当前选中的点边框的颜色
		paint.setStyle(Paint.Style.FILL);
		// The fill and the corner strokes are drawn before scaling is undone, so they follow the
		// sticker's scaled and rotated outline.
		canvas.drawRect(x, y, x + w, y + h, paint);
		paint.setColor(0xffffffff); // 选中的边框角点的颜色
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		// Two strokes form the top-right corner and two the bottom-left, each a third of the side
		// long.
		canvas.drawLine(x + (w - (w / 3f)), y, x + w, y, paint);
		canvas.drawLine(x + w, y, x + w, y + h / 3f, paint);
		canvas.drawLine(x, y + h, x + w / 3f, y + h, paint);
		canvas.drawLine(x, y + (h - (h / 3f)), x, y + h, paint);
		canvas.restore();				
		
		paint.setAlpha(255);
		// ----------------------------------------------------------------------------------------------------
		canvas.save();
		canvas.rotate(list.get(itemID).getRotate(), w / 2f + x, h
				/ 2f + y);
		// 删除按钮位于缩放后贴纸的左上角
		x += (w / 2f) - (list.get(itemID).getScale() * w / 2f);
		// With w = 200 and scale 0.5, x moves by 100 − 50 = 50, the same offset pointerReleased
		// uses for the delete hit box.
		y += (h / 2f) - (list.get(itemID).getScale() * h / 2f);

		//绘制删除按钮圆的边框颜色
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3f);
		paint.setColor(0xff333333);
		paint.setAlpha(125); // 设置透明度
		canvas.drawCircle(x, y, radius, paint);
		//绘制删除按钮圆的背景色
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		paint.setAlpha(255); // 设置透明度
		canvas.drawCircle(x, y, radius, paint);
		paint.setColor(0xFFFB737D); // 绘制的圆里的叉叉的颜色
		//画X		
		canvas.save();
		// Turning a horizontal and a vertical line by 45 degrees gives the cross; each arm reaches
		// three quarters of the radius from the center.
		canvas.rotate(45, x, y);
		paint.setStrokeWidth(8f);
		canvas.drawLine(x - radius / 2 - radius / 4, y, x + radius / 2
				+ radius / 4, y, paint);
		canvas.drawLine(x, y - radius / 2 - radius / 4, x, y + radius / 2
				+ radius / 4, paint);
		canvas.restore();
		canvas.restore();
		// ----------------------------------------------------------------------------------------------------
		}		
	}
			

	/**
	 * Runs once per frame. Keeps the selected angle in 0 to 360 by one wrap per call, and fades
	 * the rotation arrow.
	 */
	public void dokuyiListLogic() {
		if (itemID >=0){
		if (list.get(itemID).rotate >= 360)
			list.get(itemID).rotate -= 360;
		if (list.get(itemID).rotate < 0)
			list.get(itemID).rotate += 360;
		}
		
		// 检查旋转小箭头的时间是不是到时，如果到了就淡出
		if ((isShow_Rotation_arrow == true)&& ((System.currentTimeMillis() - rotation_arrow_Show_Time) > rotation_Time)) {
			// At 0.1 per call the fade takes about ten calls to finish.
			rotation_arrow_alpha_Ani -= 0.1f;
			if (rotation_arrow_alpha_Ani <= 0) {
				rotation_arrow_alpha_Ani = 0f;
				isShow_Rotation_arrow = false;
				// The alpha returns to 1 so the next display starts fully opaque.
				rotation_arrow_alpha_Ani = 1f;
			}
		}
		
	}
	/**
	 * Needs a valid itemID; removing by an int index shifts later stickers down.
	 */
	public void delItemID(){
		list.remove(itemID);
		itemID = -1;
	}

	public int getListSize() {
		return list.size();
	}

	/**
	 * Drops the cache and all stickers and clears the selection; the next addObj rebuilds the
	 * cache.
	 */
	public void backToCover() {
		bigBitmap = null;
		bigCanvas = null;
		list.removeAll(list);
		itemID = -1;
	}

	/**
	 * Only adds degrees; dokuyiListLogic brings the angle back into range.
	 */
	public void setRotate(int deg) {
		if (itemID >=0)
		list.get(itemID).rotate += (float)deg;
	}	

	public void pointerPressed(float x, float y) {
		startX = x;
		startY = y;
		hdragged = false;
		vdragged = false;
	}

	/**
	 * Moves the selected sticker, or with nothing selected, looks for a sticker under the finger
	 * to select and start moving.
	 */
	public void pointerDragged(float x, float y) {
		// On the first drag after a press, the last point is the press point, so the first move
		// step is measured from there.
		if (lastX < 0 || lastY < 0) {
			lastX = startX;
			lastY = startY;
		}
		if (itemID >= 0){ // 如果选中一个贴字
			// A move starts only once the finger leaves the press point by a fifteenth of the
			// bitmap size, e.g. 10px for a 150px-wide sticker; shorter moves stay taps.
			if ((Math.abs(x - startX) > list.get(itemID).myBitmap.getWidth() / 15 || Math
					.abs(y - startY) > list.get(itemID).myBitmap.getHeight() / 15)) {
				 MainActivity.mAct.mView.changeOtherImageBitmap();
				 MainView.Editor_Status = 0;
				// Moves by the step since the previous drag event, not from the press point, so
				// the sticker follows the finger.
				list.get(itemID).post_X+= x - lastX;
				list.get(itemID).post_Y+= y - lastY;

				// 不让贴字超出屏幕一半以上
				if (list.get(itemID).getBitmapScaleX() >= 
						MainActivity.WIDTH-(list.get(itemID).getBitmapScaleWidth()/2))
					list.get(itemID).post_X = MainActivity.WIDTH- (list.get(itemID).getBitmapScaleWidth()/2)- list.get(itemID).getBitmapScale_Off_X();
				// Each clamp keeps at least half the scaled sticker on screen; the wanted scaled
				// edge becomes post_X by subtracting getBitmapScale_Off_X, since getBitmapScaleX
				// is post_X plus that offset.
				if (list.get(itemID).getBitmapScaleX() + list.get(itemID).getBitmapScaleWidth()/2 <=0 )
					list.get(itemID).post_X = -list.get(itemID).getBitmapScale_Off_X() - list.get(itemID).getBitmapScaleWidth()/2;
				if (list.get(itemID).getBitmapScaleY() >= MainActivity.HEIGHT - (list.get(itemID).getBitmapScaleHeight()/2) )
					list.get(itemID).post_Y = MainActivity.HEIGHT- list.get(itemID).getBitmapScaleHeight()/2 - list.get(itemID).getBitmapScale_Off_Y();
				if (list.get(itemID).getBitmapScaleY() + list.get(itemID).getBitmapScaleHeight()/2 <=0)
					list.get(itemID).post_Y = -list.get(itemID).getBitmapScale_Off_Y() - list.get(itemID).getBitmapScaleHeight()/2;
				hdragged = true;
				}
			
		}else{ // 没选中贴字时，拖动时判断是不是点中了某个贴字
			// Tests from the end of the list, the topmost sticker, so the visible one wins where
			// stickers overlap.
			for (int i = list.size()-1 ; i >=0 ; --i) {

				float w = list.get(i).getBitmapScaleWidth();
				float h = list.get(i).getBitmapScaleHeight();
				float  xx = list.get(i).getBitmapScaleX();
				float  yy = list.get(i).getBitmapScaleY();
				if ((Math.abs(x - startX) > list.get(i).myBitmap.getWidth()/ 15 || Math
					.abs(y - startY) > list.get(i).myBitmap.getHeight() / 15)) {				
					// The touch, the scaled center, the angle and the scaled size go to
					// Func.posBeforeRotate, and the returned point is compared with the unrotated
					// scaled rectangle.
					float[] TouchXY = Func.posBeforeRotate(x, y, xx + w / 2f, yy
						+ h / 2f, list.get(i).getRotate(), w, h);
				if (TouchXY[0] > xx && TouchXY[0] < xx + w
						&& TouchXY[1] > yy && TouchXY[1] < yy + h) {
					// 点触点在矩形内，把该贴字移到最上层
					itemID = i;
					// Appending before removing keeps index itemID pointing at the original entry,
					// so the sticker ends up as the last entry.
					list.add(list.get(itemID));					
					list.remove(itemID);
					itemID = list.size()-1;
					DokuyiCanvas.EDTIDFOCUS= DokuyiCanvas.EDTIDSTICKER;
					startX = x;
					startY = y;					
					lastX = startX;
					lastY = startY;
					hdragged = true;
					// The new top sticker must leave the cache, so the cache is redrawn from every
					// other sticker.
					bigBitmap = null;
					bigCanvas = null;
					// 重画除选中贴字以外的所有贴字
					bigBitmap = Bitmap.createBitmap(MainActivity.WIDTH,
							MainActivity.HEIGHT,Bitmap.Config.ARGB_8888);
					bigCanvas = new Canvas(bigBitmap);
					// Stops before the last entry, which drawDokuyiList draws live.
					for (int ii = 0 ; ii < list.size()-1 ; ++ii) {
						w = (float)list.get(ii).getBitmap().getWidth();
						h = (float)list.get(ii).getBitmap().getHeight();												
						xx = list.get(ii).getPostX();
						yy = list.get(ii).getPostY();
						
						bigCanvas.save();
						bigCanvas.rotate(list.get(ii).getRotate(), w / 2f + xx, h
								/ 2f + yy);
						bigCanvas.scale(list.get(ii).getScale(), list.get(ii).getScale(), w / 2f + xx,
								h / 2f + yy);
						// 抗锯齿
						bigCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
								Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
						bigCanvas.drawBitmap(list.get(ii).myBitmap, list.get(ii).getPostX(), list.get(ii)
								.getPostY(), paint);// 与前面的操作对应
						bigCanvas.restore();
					}
				}
			}
		}
	}
		if (!hdragged) {}
		// -----------------------------------------------------------------------
		lastX = x;
		lastY = y;
	}

	/**
	 * Returns true when the release deleted or selected a sticker, or when the gesture moved,
	 * scaled or rotated one; a tap that hits nothing clears the selection and returns false.
	 */
	public boolean pointerReleased(float x, float y) {
		startX = -1;
		startY = -1;
		lastX = -1;
		lastY = -1;

		float w = 0;
		float h = 0;
		float xx = 0;
		float yy = 0;
		if (list.size() <= 0)
			return false;
		// Only taps are hit-tested; after a drag or pinch the selection stays as it is.
		if (!hdragged) {
			// 判断是不是点中了选中的贴字中的删除图标
			if (itemID >=0){
				w = (float)list.get(itemID).getBitmap().getWidth();
				h = (float)list.get(itemID).getBitmap().getHeight();
				xx = list.get(itemID).getPostX();
				yy = list.get(itemID).getPostY();
			
			float[] TouchXY = Func.posBeforeRotate(x, y, xx + w / 2f, yy + h / 2f, list.get(itemID).getRotate(), w, h);
			
			// 删除图标的中心坐标
			xx = list.get(itemID).getPostX() + ((w /2f) - ((w /2f  )* list.get(itemID).scale));
			yy = list.get(itemID).getPostY() + ((h /2f) - ((h /2f  )* list.get(itemID).scale));
			
			// The delete button is tested as a square of side 2 * radius around its center, in the
			// sticker's unrotated frame.
			if (TouchXY[0] > xx - radius
					&& TouchXY[0] < xx + radius
					&& TouchXY[1] > yy - radius
					&& TouchXY[1] < yy + radius) {
				delItemID();
				return true;
			}
			}
			for (int i = list.size()-1 ; i >=0 ; --i) {

				w = list.get(i).getBitmapScaleWidth();
				h = list.get(i).getBitmapScaleHeight();
				// 缩放后贴纸左上角的坐标
				xx = list.get(i).getPostX() + ((float) (list.get(i).getBitmap().getWidth() / 2)
						- list.get(i).scale * (float) (list.get(i).getBitmap().getWidth() / 2));
				yy = list.get(i).getPostY() + ((float) (list.get(i).getBitmap().getHeight() / 2)
						- list.get(i).scale * (float) (list.get(i).getBitmap().getHeight() / 2));
				float[] TouchXY = Func.posBeforeRotate(x, y, xx + w / 2f, yy
						+ h / 2f, list.get(i).getRotate(), w, h);
				if (TouchXY[0] > xx && TouchXY[0] < xx + w
						&& TouchXY[1] > yy && TouchXY[1] < yy + h) {
					// 点触点在矩形内
					if (itemID != i) {
						// The rotation arrow restarts only when a different sticker is picked, not
						// when the selected one is tapped again.
						isShow_Rotation_arrow = true;
						rotation_arrow_Show_Time = System.currentTimeMillis();
					}
					itemID = i;
					list.add(list.get(itemID));					
					list.remove(itemID);
					itemID = list.size()-1;
					DokuyiCanvas.EDTIDFOCUS= DokuyiCanvas.EDTIDSTICKER;
					// -----------------------
					if (MainActivity.WIDTH < 480 ) radius = MainActivity.WIDTH /   20;  
					// ------------------------												
					// 下面是实时更新相框
					if (bigBitmap != null) bigBitmap.recycle();
					// The cache is rebuilt without the newly topped sticker, as in pointerDragged.
					bigBitmap = null;
					bigCanvas = null;
					bigBitmap = Bitmap.createBitmap(MainActivity.WIDTH,
							MainActivity.HEIGHT,Bitmap.Config.ARGB_8888);
					bigCanvas = new Canvas(bigBitmap);
					for (int ii = 0 ; ii < list.size()-1 ; ++ii) {
						w = (float)list.get(ii).getBitmap().getWidth();
						h = (float)list.get(ii).getBitmap().getHeight();												
						xx = list.get(ii).getPostX();
						yy = list.get(ii).getPostY();
						
						bigCanvas.save();
						bigCanvas.rotate(list.get(ii).getRotate(), w / 2f + xx, h
								/ 2f + yy);
						bigCanvas.scale(list.get(ii).getScale(), list.get(ii).getScale(), w / 2f + xx,
								h / 2f + yy);
						// 抗锯齿
						bigCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
								Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
						bigCanvas.drawBitmap(list.get(ii).myBitmap, list.get(ii).getPostX(), list.get(ii)
								.getPostY(), paint);// 与前面的操作对应
						bigCanvas.restore();
					}
					return true;
				}
				
				// Each sticker the tap misses clears the selection, so a tap on empty space leaves
				// nothing selected.
				itemID = -1;
				DokuyiCanvas.EDTIDFOCUS= DokuyiCanvas.NOTHING;
			}
		}

		return hdragged;
	}
	
	// Step 1
	public void zoomStart(float x1, float y1, float x2, float y2) {
		float dx = (x1 - x2);
		float dy = (y1 - y2);
		startScale = (float) Math.sqrt(dx * dx + dy
				* dy);
		// atan2(dx, dy) measures the angle from the y axis, which turns the other way from
		// Canvas.rotate, so zoomFeedback subtracts the change.
		startRotate = (float) Math.toDegrees(Math.atan2(dx, dy));
		hdragged = false;
		vdragged = false;
	}

	// Step 2
	public void zoomFeedback(float x1, float y1, float x2, float y2) {
		if (itemID >= 0) {

			float dx = (x1 - x2);
			float dy = (y1 - y2);
			float lastScale = (float) Math.sqrt(dx * dx
					+ dy * dy);
			// Scale changes by the ratio of finger distances, e.g. a spread from 100px to 150px
			// multiplies it by 1.5.
			list.get(itemID).scale *= (lastScale / startScale);
			startScale = lastScale;

			float lastRotate = (float) Math.toDegrees(Math
					.atan2(dx, dy));

			list.get(itemID).rotate -= (lastRotate - startRotate);
			startRotate = lastRotate;

			hdragged = true;
			vdragged = true;
		}
	}

	public void zoomEnd(float x1, float y1, float x2, float y2) {
	}
}
