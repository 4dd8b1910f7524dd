/*
 * Holds one sticker's bitmap, position, rotation, scale and three ids, and derives the scaled size
 * and top-left corner. Scaling is about the bitmap's center, so post_X and post_Y remain the
 * unscaled top-left while the getBitmapScale methods give where the scaled image lies.
 */
package iec.photo.mytext;

import android.graphics.Bitmap;

public class Element {
	/**
	 * 贴纸基类
	 */

    Bitmap myBitmap;
    float post_X = 0; // 当前贴纸bitmap的X坐标
    float post_Y = 0; // 当前贴纸bitmap的Y坐标
    float rotate = 0; // 当前贴纸的旋转角度
    float scale = 1; // 当前贴纸的缩放倍数

    int groudID = 0;  // 用来记录当前贴纸属于哪一页
    int dokuyiID = 0; // 用来记录当前贴纸处于Groud哪一项
    int whatID = 0;   // 用来记录当前贴纸是哪一个字

	
    public Element() {
	}

	public Element(Bitmap bit) {
		// The input bitmap is recycled after copying, so the caller must not draw or read it
		// again.
		myBitmap = bit.copy(Bitmap.Config.ARGB_8888,false);
		bit.recycle();
	}
     
    public Bitmap getBitmap() {
            return myBitmap;
    }
    
    ////////////////////////////////////////////////////// setter
    public void setGroudID(int _id){  groudID = _id;	}
	public void setDokuyiID(int _id){  dokuyiID = _id;	}
	public void setWhatID(int _id){  whatID = _id;	}
	// ----
    public void setPostX(float _x){  post_X = _x;	}
    public void setPostY(float _y){  post_Y = _y;	}    
    public void setRotate(float _rotate){  rotate = _rotate;	}
    public void setScale(float _scale){  scale = _scale;	}
    ////////////////////////////////////////////////////// getter
    public int getGroudID(){  return groudID;	}
	public int getDokuyiID(){  return dokuyiID;	}
	public int getWhatID(){  return whatID;	}
	// ----
	 public float getPostX(){  return post_X;	}
	 public float getPostY(){  return post_Y;	}
	 public float getRotate(){  return rotate;	}
	 public float getScale(){  return scale;	}
	    
    // -------------------------------------------------
    public int getBitmapScaleWidth(){  return (int) ((myBitmap.getWidth()) * scale);    }
    public int getBitmapScaleHeight(){  return (int) ((myBitmap.getHeight()) * scale);    }    
    
    // 缩放后贴纸左上角的坐标
    public float getBitmapScaleX(){
    	// The scaled top-left shifts inward by half the lost width: width 200, scale 0.5 and
    	// post_X 10 give 10 + 100 − 50 = 60.
    	return (post_X+(myBitmap.getWidth()/2f))    	-( ((float)(myBitmap.getWidth()  ) * scale) / 2f)  ;
    }
    public float getBitmapScaleY(){
    	return (post_Y+(myBitmap.getHeight()/2f))    	-( ((float)(myBitmap.getHeight()  ) * scale) / 2f);
    }
    
    // 缩放后左上角相对于原始坐标的偏移
    public float getBitmapScale_Off_X(){
    	 // The same shift as getBitmapScaleX without post_X; it becomes negative when scale
    	 // exceeds 1.
    	 return (myBitmap.getWidth()/2f)    	-( ( ( (float)myBitmap.getWidth()  )  *  scale) / 2f)  ;
    }
    public float getBitmapScale_Off_Y(){
    	 return (myBitmap.getHeight()/2f)    	-( ( ((float)myBitmap.getHeight() ) * scale) / 2.0f)  ;
    }
    
}
