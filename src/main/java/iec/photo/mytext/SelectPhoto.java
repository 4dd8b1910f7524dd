/*
 * Builds the photo-picking screen: a white RelativeLayout with a bottom banner of three touch
 * cells (camera, gallery, another app) and, above it, a CoverFlow of the images listed by
 * LoadImage. The constructor must call loadRes before initBottonBanner, because the banner's
 * drawable and size come from it, and it then marks MainActivity as being in the select-photo
 * state. Picking a cover-flow image, or receiving a bitmap, hands the photo to the main view's
 * canvas through goToSelectFrame, which then detaches this layout and clears
 * MainActivity.selectPhoto.
 */
package iec.photo.mytext;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coverflow.CoverFlow;
import com.coverflow.ImageAdapter;
import com.coverflow.LoadImage;
import com.google.analytics.tracking.android.EasyTracker;

import iec.sticker.PhotoPreference;
import iec.tools.Func;

public class SelectPhoto {
	RelativeLayout selectPhotoLayou;
	LinearLayout cameraLayout,galleryLayout,selectMoreAppsLayout;
	ImageView cameraButton,galleryButton,selectMoreAppsButton;
	
	/**
	 * View ids for the banners; the cover-flow area is laid out below the view with upBannerId and
	 * above the one with bottomBannerId.
	 */
	int upBannerId=11,bottomBannerId=12;
	
	int instruction_Index=1,instruction_Size=2;
	
	Context context;
	
	LoadImage loadImage;
	
	/**
	 * Set after the first cover-flow click, so later clicks do not start another transition.
	 */
	boolean isSelectPhoto=false;
	
	long loadingTime;
	BitmapFactory.Options allOpts = null;
	
	Drawable top_banner;
	int top_banner_w;
	int top_banner_h;

	Drawable bottom_banmer;
	int bottom_banner_w;
	int bottom_banner_h;
	
	public SelectPhoto(Context context){
		this.context=context;
		selectPhotoLayou=new RelativeLayout(context);
		selectPhotoLayou.setBackgroundColor(Color.WHITE);					
		loadRes();
		initBottonBanner();
		
		initSelectPhotoView();
		MainActivity.MSTATUS=MainActivity.MSELECTPHOTO;
	}	
	/**
	 * Shrinks a touched cell to 80% on press and restores it on release; the cell's action runs
	 * only on ACTION_UP. Returning true consumes every event, which is what lets the cell receive
	 * the later ACTION_UP.
	 */
	OnTouchListener onTouchListener=new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			final View view=v;
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				ScaleAnimation acaleAnimation = new ScaleAnimation(1.0f,0.8f ,1.0f, 0.8f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				acaleAnimation.setDuration(100);
				acaleAnimation.setFillAfter(true);
				v.startAnimation(acaleAnimation);
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				ScaleAnimation acaleAnimation = new ScaleAnimation(0.8f,1.0f ,0.8f, 1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				acaleAnimation.setDuration(100);
				acaleAnimation.setFillAfter(true);
				acaleAnimation.setAnimationListener(new AnimationListener() {
					
					public void onAnimationStart(Animation animation) {
					}
					
					public void onAnimationRepeat(Animation animation) {
					}
					
					// Clears the finished animation so the fill-after scale does not stay attached
					// to the view.
					public void onAnimationEnd(Animation animation) {
						view.setAnimation(null);
					}
				});
				v.startAnimation(acaleAnimation);
				// The stored press count shows the popup on the first two camera presses (count 0
				// or 1) and opens the camera directly from the third press on, when count is 2.
				// The count rises on every press.
				if(v.equals(cameraLayout)){
					SharedPreferences preferences=v.getContext().getSharedPreferences("count", Context.MODE_PRIVATE);   
				    int count = preferences.getInt("count", 0);  
				    //显示次数为0也显示PopupWindow
					if(count==0||count==1)
				    	MainActivity.mAct.popup();
				    else{
				    	PhotoPreference.choosePhoto(MainActivity.mAct, PhotoPreference.TAKE_PHOTO);				    	
				    }
				    SharedPreferences.Editor editor = preferences.edit();   
					editor.putInt("count", ++count);   
					editor.commit();  
					
			    	
				}else if(v.equals(galleryLayout)){
					PhotoPreference.choosePhoto(MainActivity.mAct, PhotoPreference.PICK_PHOTO);
				}else if(v.equals(selectMoreAppsLayout)){
					// Opens the app listing for the channel-wrapped package name and records a
					// Cover_screen tracker event for it.
					Func.goToApps(context,Func.wrapPackageForChannel(context,"iec.framesforever.free","cover_icon"));
					EasyTracker.getTracker().sendEvent("Cover_screen",context.getPackageName() ,
		            		"iec.framesforever.free", 1l);
					
				}

			}
			return true;
		}
	};
	
	
	public void initSelectPhotoView(){
		CoverFlow cf=new CoverFlow(context);
		loadImage=new LoadImage(context);
		// Without an SD card, a non-cancelable dialog offers only OK, which finishes the activity.
		// With a card but no images, centred text takes the place of the cover flow.
		if(loadImage.isHadSDCard==false){
			new AlertDialog.Builder(context)
			.setMessage(R.string.not_found_sdcard)
			.setNegativeButton(android.R.string.ok,new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.mAct.finish();
							
						}
					}).setCancelable(false).show();
		}
		else if(loadImage.getData().size()<=0){
			//sd卡里面无图片
			TextView textview = new TextView(context);	
	        textview.setText("0 images available");
	        textview.setTextSize(18);
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
	        		LayoutParams.WRAP_CONTENT);	        
	        params.addRule(RelativeLayout.CENTER_IN_PARENT);	        
	        selectPhotoLayou.addView(textview,params);
		}
		else{
			ImageAdapter imageAdapter=new ImageAdapter(context, loadImage.getData(),R.layout.list_item,new String[] {LoadImage.IMAGE_KEY}, new int[] {R.id.imageview_adapter},R.id.imageview_adapter,MainActivity.WIDTH,MainActivity.HEIGHT);
			imageAdapter.notifyDataSetChanged();
			cf.setAdapter(imageAdapter);
					
			cf.setAnimationCacheEnabled(true);
			// Reopens at the index saved from the last selection, so the cover flow starts on the
			// image chosen before.
			cf.setSelection(MainActivity.mAct.photo_pagerIndex,true);
			cf.setAnimationDuration(500);
					
			cf.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> item,View view,int positon,long id){
					if(isSelectPhoto==false){
						MainActivity.mAct.photo_pagerIndex=positon;
						String imagePath=loadImage.getImagePath(positon);
						goToSelectFrame(imagePath);
						isSelectPhoto=true;
					}					
				}
			});
							
					
			cf.setOnItemSelectedListener(new OnItemSelectedListener(){
						
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {							
				}
						
				public void onNothingSelected(AdapterView<?> parent) {
				}
					
			});
					
			RelativeLayout photo_frame_layout=new RelativeLayout(context);
			photo_frame_layout.setBackgroundColor(0xffe4e4e4);
					
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			photo_frame_layout.addView(cf,params);		
			
			RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			// The cover flow fills the space between the two banner ids.
			params1.addRule(RelativeLayout.ABOVE, bottomBannerId);
			params1.addRule(RelativeLayout.BELOW, upBannerId);
			selectPhotoLayou.addView(photo_frame_layout,params1);
					
		}
	}

	public void initBottonBanner(){
		LinearLayout buttonLayout=new LinearLayout(context);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setId(bottomBannerId);
		buttonLayout.setBackgroundDrawable(bottom_banmer);
		// Builds three equal cells, each a third of the screen width and the banner's height; for
		// example, WIDTH 720 gives 240-pixel cells.
		for(int i=0;i<3;i++){
			LinearLayout linearLayout;
			ImageView imageView;			
			linearLayout=new LinearLayout(context);
			linearLayout.setGravity(Gravity.CENTER);
			
			imageView=new ImageView(context);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			if(i==0){
				cameraLayout=linearLayout;
				cameraButton=imageView;
				imageView.setImageResource(R.drawable.select_photo_camera_imageview);
			}
			else if(i==1){
				galleryLayout=linearLayout;
				galleryButton=imageView;
				imageView.setImageResource(R.drawable.select_photo_gallery_imageview);
			}
			else if(i==2){
				selectMoreAppsLayout=linearLayout;
				selectMoreAppsButton=imageView;
				imageView.setImageResource(R.drawable.select_photo_moreapps_imageview);
			}
			
			linearLayout.setOnTouchListener(onTouchListener);
			LinearLayout.LayoutParams imageView_Params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			linearLayout.addView(imageView,imageView_Params);
			LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(MainActivity.WIDTH/3, bottom_banner_h);
			buttonLayout.addView(linearLayout,params1);
		}
		
		// Uses the scaled asset size from loadRes, so loadRes must already have run.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(bottom_banner_w,bottom_banner_h);
		
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		selectPhotoLayou.addView(buttonLayout,params);
		
	}
	
	/**
	 * Null or empty paths return before any view changes. Otherwise the main view is added and the
	 * photo loaded first, and then the main view slides up from the bottom over 500 ms. The picker
	 * is removed only when the slide ends, so it stays visible behind the incoming view.
	 */
	public void goToSelectFrame(String imagePath){
		if(imagePath==null||imagePath.length()==0){
			return;
		}
		MainActivity.mAct.addMainViewLayout();
		
		MainActivity.mAct.mView.dCanvas.loadLovePoto(imagePath);
				
		Animation frameTranslate=new TranslateAnimation(0,0,MainActivity.HEIGHT,0);
		frameTranslate.setDuration(500);
		frameTranslate.setFillAfter(true);
		frameTranslate.setAnimationListener(new AnimationListener() {
			
			public void onAnimationStart(Animation animation) {				
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				MainActivity.mAct.actionBar.hide();
				selectPhotoLayou.setAnimation(null);
				MainActivity.mAct.mView.mainViewLayout.setAnimation(null);
				MainActivity.mAct.mainLayout.removeView(selectPhotoLayou);
				MainActivity.mAct.selectPhoto=null;
			}
		});
		MainActivity.mAct.mView.mainViewLayout.startAnimation(frameTranslate);		
	}
	
	/**
	 * Swaps the views at once, with no animation. The passed bitmap is recycled after loading, so
	 * the caller must not use it again.
	 */
	public void goToSelectFrame(Bitmap bitmap){
		MainActivity.mAct.addMainViewLayout();
		
		MainActivity.mAct.mView.dCanvas.loadLovePoto(bitmap);
				
		selectPhotoLayou.setAnimation(null);
		MainActivity.mAct.mainLayout.removeView(selectPhotoLayou);
		MainActivity.mAct.selectPhoto=null;
		bitmap.recycle();
	}
	
	/**
	 * 1.初始化Bitmap
	 * 2.加载Drawable
	 */
	public void loadRes(){
		
		allOpts=new BitmapFactory.Options();
		
		// Screens 240 pixels wide or less get half-resolution decoding options.
		if(MainActivity.WIDTH<=240){
			allOpts.inSampleSize=2;
		}else{
			allOpts.inSampleSize=1;
		}
		allOpts.inJustDecodeBounds=false;
		// Scales the banner asset against a 540-pixel width; for example, WIDTH 1080 gives 2.0,
		// which doubles the asset's width and height.
		float mScale=MainActivity.WIDTH / 540f;
		
		Bitmap bmp=Func.getBitmapByAssets(context,"drawable-hdpi/mainback_down.png");
		bottom_banner_w=(int) (bmp.getWidth() * mScale);
		bottom_banner_h=(int) (bmp.getHeight() * mScale);
		bottom_banmer=new BitmapDrawable(context.getResources(),bmp);
	}
	
	public void delRes(){
		
	}
}
