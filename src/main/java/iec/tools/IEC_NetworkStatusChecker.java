/*
 * Runs a task once the network is available: right away on the calling thread if it is already
 * online, otherwise on the handler's thread once a background poll finds a connection.
 */
package iec.tools;

import android.app.Activity;
import android.os.Handler;

/**
 * 開網路後的動作由AP來定義
 *
 */
public class IEC_NetworkStatusChecker {
	public static void CheckIfNetworkAvlb(final Activity act,final Handler hr,final DoIfNetwork task){
		CheckIfNetworkAvlb(act, hr, task, true);

	}
	
	/**
	 * While offline, the poll checks every 500 ms and stops when the activity is finishing, so the
	 * task may never run; the prompt is optional and does not hold up polling.
	 */
	public static void CheckIfNetworkAvlb(final Activity act,final Handler hr, final DoIfNetwork task,boolean showNotifyIfNotNetwork){
		if(!Func.isNetworkAvailable(act)){
			if(showNotifyIfNotNetwork == true){
				Func.notifyNetworkSet(act, hr);
			}
			
			new Thread(new Runnable(){
				@Override
				public void run() {
					while(!act.isFinishing()){
						if(!Func.isNetworkAvailable(act)){
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}else{
							hr.post(new Runnable(){
								@Override
								public void run() {
									task.toDo();
								}
							});
							break;
						}
					}
				}
				
			}).start();

		}else{
			task.toDo();
		}
	}
	
	public static interface DoIfNetwork {
		public void toDo();
	}
}
