/*
 * Wraps a rewarded-video publisher from the supersonicads SDK. initSuperSonicsSDK gets the
 * publisher, builds a per-device user id and registers orvl as the callback object. orvl then
 * forwards the SDK's results to the caller's SuperSonicAdLitener: credited amounts go to getCoin,
 * and whether videos are available goes to onReceive. It also stores the ad unit count in
 * num_of_video. showVideo, pause, resume and destroy only act once init has created the publisher.
 */
package iec.ad.supersonic;

import android.content.Context;
import android.util.Log;

import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;
import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import iec.utils.MD5;
import iec.utils.Utils;

public class AdSuperSonic {
	Context mContext;

	private String userId = "formal_user";
	private String applicationKey = "YOUR_APPLICATION_KEY";

	public AdSuperSonic(Context context, String applicationKey) {
		this.mContext = context;
		this.applicationKey = applicationKey;
	}


	int state = STATE_INIT;
	public static final int STATE_INIT = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_NO_VIDEO = 2;

	private SuperSonicAdLitener listener;

	public interface SuperSonicAdLitener {
		public void getCoin(int coins);
		public void onReceive(boolean exist_video);
	}

	public void initSuperSonicsSDK(SuperSonicAdLitener listener) {
		mSSAPublisher = SSAFactory.getPublisherInstance(mContext);
		// The listener is set before initRewardedVideo is called, so callbacks started by that
		// call find it; the callbacks call it without a null check.
		this.listener = listener;
		String iemID = MD5.md5sumString(Utils.getDeviceId(mContext));
		// This local shadows the field: the fixed prefix is followed by the MD5 hex of the device
		// id, so each device gets its own id under the same prefix.
		String userId = this.userId + iemID;
		mSSAPublisher.initRewardedVideo(applicationKey, userId, null, orvl);
	}

	private SSAPublisher mSSAPublisher;

	public void showVideo()
	{
		if (mSSAPublisher != null) {
			mSSAPublisher.showRewardedVideo();
		}
	}
	
	int num_of_video = 0;
	public int getVideoNumbers()
	{
		// Returns 0 until onRVInitSuccess has run.
		return num_of_video;
	}


	// Listener as an instance variable
	OnRewardedVideoListener orvl = new OnRewardedVideoListener() {
		@Override
		public void onRVAdClosed() {
			Log.d("super sonics", "onRVAdClosed");
		}

		@Override
		public void onRVAdCredited(int amount) {
			Log.d("super sonics", "onRVAdCredited " + amount);
			listener.getCoin(amount);
		}

		@Override
		public void onRVGeneric(String tag, String data) {
			Log.d("super sonics", "onRVGeneric <" + tag + "> <" + data + ">");
		}

		@Override
		public void onRVInitFail(String message) {
			Log.d("super sonics", "onRVInitFail "+message);
			listener.onReceive(false);
		}


		@Override
		public void onRVInitSuccess(AdUnitsReady event) {
			// A null event is reported the same way as a failed init: no video.
			if (event == null)
				listener.onReceive(false);
			else {
				try {
					num_of_video = Integer.parseInt(event.getNumOfAdUnits());
				} catch (NumberFormatException e) {
					// A count the SDK sends that is not a number is treated as one video, so the
					// init still reports success below.
					num_of_video = 1;
					e.printStackTrace();
				}
				Log.d("super sonics", "onRVInitSuccess getNumOfAdUnits="+event.getNumOfAdUnits());
				listener.onReceive(true);
			}
		}

		@Override
		public void onRVNoMoreOffers() {
			Log.d("super sonics", "onRVNoMoreOffers");
			listener.onReceive(false);
		}
	};

	public void destroy()
	{
	    if(mSSAPublisher != null)
            mSSAPublisher.release(mContext);
	}

	public void resume() {
		if(mSSAPublisher != null)
            mSSAPublisher.onResume(mContext);
	}

	public void pause() {
		if(mSSAPublisher != null)
            mSSAPublisher.onPause(mContext);
	}

}
