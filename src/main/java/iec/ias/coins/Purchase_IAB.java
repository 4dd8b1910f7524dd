/*
 * Drives Google Play in-app billing through IabHelper to buy coin sets and subscriptions, and
 * reports each outcome to an IEC_NewListener. The constructor creates the helper and, once the
 * network checker runs its callback, starts setup on a background thread; setup success is handled
 * on the supplied handler, which then queries inventory. The inventory query restores owned items:
 * config entries with negative coin values are subscriptions and are reported as success directly,
 * while others are consumed first and reported from the consume listener. buyCoinSet starts the
 * same chain on demand, keeping the SKU and coin count in fields so a purchase can begin after
 * setup or the query finishes. The host activity must forward onActivityResult and call
 * shouldBeCalledAfterDestroy.
 */
package iec.ias.coins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import iec.ias.inapp.google.IabHelper;
import iec.ias.inapp.google.IabResult;
import iec.ias.inapp.google.Inventory;
import iec.ias.inapp.google.Purchase;
import iec.tools.IEC_NetworkStatusChecker;
import iec.utils.ULog;
import iec.utils.inapp.IEC_NewListener;

public class Purchase_IAB {

	private static final String TAG = "IEC Google In-App V3";
	/**
	 * Negative coin counts mark subscriptions; checkInventory treats any negative config value as
	 * one and compares against these four only to pick a log label.
	 */
	public static int RESULT_SUB_WEEK = -1;
	public static int RESULT_SUB_2WEEK = -2;
	public static int RESULT_SUB_MONTH = -3;
	public static int RESULT_SUB_YEAR = -4;

	/**
	 * status_setup only ever holds INIT, SETUP_ING, SETUP_OK or SETUP_FAIL, so the check in
	 * onActivityResult (at least 2 and not 3) passes for SETUP_OK alone.
	 */
	public final static int IAB_STATUS_INIT = 0,
	// setup
			IAB_STATUS_SETUP_ING = 1, IAB_STATUS_SETUP_OK = 2, IAB_STATUS_SETUP_FAIL = 3,
			// query inventory
			IAB_STATUS_QR_IVTR_ING = 4, IAB_STATUS_QR_IVTR_SUCCESS = 5, IAB_STATUS_QR_IVTR_FAIL = 6,
			// purchase
			IAB_STATUS_PURCHASE_ING = 7, IAB_STATUS_PURCHASE_SUCCESS = 8, IAB_STATUS_PURCHASE_FAIL = 9;

	private Activity mActivity;

	// The helper object
	private IabHelper mHelper;

	// called when consumption is complete
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Reports the coins held in COIN_RESULT when this callback runs, so that field must still
		// describe the consumed item at this point.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log("Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				Log("Consumption successful. Provisioning.");
				doPurchaseSuccess(purchase);
			}
			else {
				complain("Error while consuming: " + result + "\nPlease try again (But you don't have to pay again.).");
				iap_result.onPurchaseFail(result.getMessage());
				status_purchase = IAB_STATUS_PURCHASE_FAIL;
			}

			dismissLoading();
			Log("End consumption flow.");
		}
	};

	// Handler
	private Handler mHandler;
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs this object;
	 * dialogs and purchase results are posted here, while setup results go to mHandler.
	 */
	private Handler hr = new Handler();

	private IEC_NewListener iap_result;

	/**
	 * Pending purchase parameters shared by buyCoinSet, checkInventory and startPurchased; the
	 * restore loop also overwrites COIN_RESULT.
	 */
	private String SKU_USED = "";
	private int COIN_RESULT = 0;

	/**
	 * Returns true only when setup succeeded and the helper recognised the result, telling the
	 * activity not to handle it itself.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (status_setup >= IAB_STATUS_SETUP_OK && status_setup != IAB_STATUS_SETUP_FAIL)
			if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// handled by the helper
				Log("onActivityResult handled by IABUtil.");
				return true;
			}
		return false;
	}

	public void shouldBeCalledAfterDestroy() {
		Log("Destroying helper.");
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}

	/**
	 * The constructor's hr parameter shadows the field of that name, so the network checker
	 * receives the caller's handler.
	 */
	public Purchase_IAB(Activity act, Handler hr, IEC_NewListener newListener) {
		mActivity = act;
		mHandler = hr;
		iap_result = newListener;
		
		String base64EncodedPublicKey = IAS_Me_Config.IAB_PUBLIC_KEY;
		Log("Creating IAB helper.");
		mHelper = new IabHelper(act, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);

		// auto start setup.
		IEC_NetworkStatusChecker.CheckIfNetworkAvlb(act, hr, new IEC_NetworkStatusChecker.DoIfNetwork() {

			@Override
			public void toDo() {
				startSettingUp(false);
			}
		}, false);

	}

	/**
	 * Runs only from INIT or SETUP_FAIL, so a failed setup is retried by the next buyCoinSet;
	 * purchaseIfSetupOK is passed on so a buy requested before setup continues once setup
	 * succeeds.
	 */
	private void startSettingUp(final boolean purchaseIfSetupOK) {
		if (status_setup == IAB_STATUS_INIT || IAB_STATUS_SETUP_FAIL == status_setup) // just one time to setup.
		{
			new Thread(new Runnable() {
				public void run() {
					status_setup = IAB_STATUS_SETUP_ING;
					// //// 1. starting setup.
					Log("Starting setup.");
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(final IabResult result) {
							mHandler.post(new Runnable() {
								public void run() {
									Log("Setup finished.");
									if (!result.isSuccess()) {
										// Oh noes, there was a problem.
										dismissLoading();
										complain("Problem setting up in-app billing: " + result);
										status_setup = IAB_STATUS_SETUP_FAIL;
										return;
									}
									status_setup = IAB_STATUS_SETUP_OK;
									// //// 2. query Inventory
									Log("Setup successful. Querying inventory.");
									checkInventory(purchaseIfSetupOK);
								}
							});
						}
					});
				}
			}).start();

		}
	}

	/**
	 * Does nothing while a query is already running; a purchase requested by a caller in that
	 * window depends on the running query's own flag.
	 */
	private void checkInventory(final boolean purchaseIfNotResult) {
		if (IAB_STATUS_QR_IVTR_ING != status_inventory) {
			if (purchaseIfNotResult) showLoading("please wait...");
			willPurchaseAfter = purchaseIfNotResult;
			status_inventory = IAB_STATUS_QR_IVTR_ING;
			mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					Log("Query inventory finished.");
					if (!result.isFailure()) {
						status_inventory = IAB_STATUS_QR_IVTR_SUCCESS;
						Log("Query inventory was successful.");
						boolean hasRestore = false;
						Purchase purchase;
						String[] sku;
						// Each config entry is "coins,sku": for example "100,x" gives COIN_RESULT
						// 100 and a consumable, while "-3,x" is logged as a monthly subscription.
						for (int i = 0; i < IAS_Me_Config.IAB_COIN_SET_SKU.length; i++) {
							sku = IAS_Me_Config.IAB_COIN_SET_SKU[i].split(",");
							if (inventory.hasPurchase(sku[1])) {
								hasRestore = true;
								COIN_RESULT = Integer.parseInt(sku[0]);
								purchase = inventory.getPurchase(sku[1]);
								// Subscriptions are not consumed, so they stay owned and are
								// reported again on every inventory query.
								if (COIN_RESULT < 0) {
									// is a subscription
									if (purchase != null) {
										String subTime = "weekly";
										if (RESULT_SUB_2WEEK == COIN_RESULT) subTime = "2 weeks";
										else if (RESULT_SUB_MONTH == COIN_RESULT) subTime = "monthly";
										else if (RESULT_SUB_YEAR == COIN_RESULT) subTime = "yearly";

										Log("Found subscription available. " + subTime + " subscription.");

										doPurchaseSuccess(purchase);
									}

								} else {
									// update the gold
									Log("We have it. Consuming it.");

									// Consuming frees the item to be bought again; coins are
									// granted only once consumption succeeds, in
									// mConsumeFinishedListener.
									mHelper.consumeAsync(purchase, mConsumeFinishedListener);

								}
							}
						}	// end of for loop .

						// A requested purchase starts only when nothing was restored; otherwise
						// the loading dialog shown for the request is closed.
						if (!hasRestore && purchaseIfNotResult) {
							startPurchased();
						}
						else {
							dismissLoading();
						}
					}
					else {
						status_inventory = IAB_STATUS_QR_IVTR_FAIL;
						// Even when the query fails, a requested purchase still goes ahead using
						// the SKU_USED stored by buyCoinSet.
						if (purchaseIfNotResult) {
							startPurchased();
						}
					}
				}
			});
		}
	}

	boolean willPurchaseAfter = false;

	/**
	 * Three paths: ready setup and inventory buy at once; a finished-but-unsuccessful or unstarted
	 * query reruns it with purchase; no setup yet starts setup with purchase. In each deferred
	 * path the SKU and coins are stored first for startPurchased() to reuse.
	 */
	public void buyCoinSet(String sku, int result_coins) {
		showLoading("Please wait...");
		if (IAB_STATUS_SETUP_OK == status_setup) {
			if (IAB_STATUS_QR_IVTR_SUCCESS == status_inventory) {
				startPurchased(sku, result_coins);
			}
			else {
				SKU_USED = sku;
				COIN_RESULT = result_coins;
				if (IAB_STATUS_QR_IVTR_ING == status_inventory) {
					Toast.makeText(mActivity, "please wait for initialization.", Toast.LENGTH_LONG).show();
				}
				else {
					checkInventory(true);
				}
			}

		}
		else {
			SKU_USED = sku;
			COIN_RESULT = result_coins;
			startSettingUp(true);
		}
	}

	/**
	 * Passed to launchPurchaseFlow so handleActivityResult can match the returning result to this
	 * flow.
	 */
	private static final int RC_REQUEST = 92654;

	private int status_setup = IAB_STATUS_INIT;
	private int status_inventory = IAB_STATUS_INIT;
	private int status_purchase = IAB_STATUS_INIT;

	/**
	 * A null or empty sku keeps the stored SKU_USED and COIN_RESULT, which is how the no-argument
	 * overload resumes a deferred buy.
	 */
	private void startPurchased(String sku, int result_coins) {
		if (mActivity == null || mActivity.isFinishing()) {
			try {
				this.dismissLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		if (IAB_STATUS_PURCHASE_ING == status_purchase) {
			Toast.makeText(mActivity, "Please wait for the previous purchase.", Toast.LENGTH_LONG).show();
			this.dismissLoading();
			return;
		}

		// // 3. buy
		if (sku!=null && sku.length()>0) {
			SKU_USED = sku;
			COIN_RESULT = result_coins;
		}
		Log("Launching purchase flow for purchase.");
		status_purchase = IAB_STATUS_PURCHASE_ING;

		new Thread(new Runnable() {
			public void run() {
				// it should be called in a thread
				mHelper.launchPurchaseFlow(mActivity, SKU_USED, RC_REQUEST,
						new IabHelper.OnIabPurchaseFinishedListener() {
							public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
								// handle the result on the handler's thread
								hr.post(new Runnable() {
									public void run() {

										Log("Purchase finished: " + result + ", purchase: " + purchase);
										if (result.isFailure()) {
											complain("Error purchasing: " + result);
											iap_result.onPurchaseFail(result.getMessage());
											dismissLoading();
											status_purchase = IAB_STATUS_PURCHASE_FAIL;
											return;
										}

										purchase.getPurchaseState();

                                        Log("Purchase successful.");

										// Only a purchase whose SKU equals the requested one is
										// consumed and credited.
										if (purchase.getSku().equals(SKU_USED)) {
                                            // successfully purchased.
                                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                                        }
										else {
											Log("But sku is not matched...");
											complain("Error while consuming: sku is not matched!");
											status_purchase = IAB_STATUS_PURCHASE_FAIL;
											dismissLoading();
										}

									}
								});
							}
						});
			}
		}).start();

	}

	private void startPurchased() {
		startPurchased(null, 0);
	}

	/**
	 * Passes 0, the coin count, and "package;sku;token;orderId" to the listener, then logs the raw
	 * purchase data at debug level.
	 */
	private void doPurchaseSuccess(Purchase purchase) {
		iap_result.onPurchaseSuccess(
				0, 
				COIN_RESULT, 
				purchase.getPackageName() 
					+ ";" + purchase.getSku() 
					+ ";" + purchase.getToken() 
					+ ";" + purchase.getOrderId());

		StringBuffer sb = new StringBuffer("Purchase Datas:\n");
		sb.append("\ngetOrderId=").append(purchase.getOrderId());
		sb.append("\ngetOriginalJson=").append(purchase.getOriginalJson());
		sb.append("\ngetPurchaseState=").append(purchase.getPurchaseState());
		sb.append("\ngetPurchaseTime=").append(purchase.getPurchaseTime());
		ULog.debug(sb.toString());

		status_purchase = IAB_STATUS_PURCHASE_SUCCESS;
	}

	/** *** Utils functions *** */
	private ProgressDialog myDialog = null;

	/**
	 * Posting lets callers on any thread use it; an already showing dialog is kept rather than
	 * stacked, and it cannot be cancelled by the user.
	 */
	private void showLoading(final String tipString) {
		hr.post(new Runnable() {
			@Override
			public void run() {
				if (null != myDialog && myDialog.isShowing()) {
					return;
				}
				try {
					myDialog = ProgressDialog.show(mActivity, "", tipString);
					myDialog.setCancelable(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Posted after any earlier showLoading on the same handler, so it closes that dialog; does
	 * nothing when no dialog is showing.
	 */
	private void dismissLoading() {
		hr.post(new Runnable(){

			@Override
			public void run() {
				if (null != myDialog && myDialog.isShowing()) {
					try {
						myDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}});
	}

	/**
	 * Builds an AlertDialog on mActivity, so it must run on the UI thread; callers here reach it
	 * from posted runnables or helper callbacks.
	 */
	private void complain(String message) {
		Log.e(TAG, "**** IAB Error: " + message);
		alert("Error: " + message);
	}

	private void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log("Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Debug-level log under TAG; Log.d still resolves to android.util.Log because a method name
	 * cannot qualify a call.
	 */
	private void Log(String debugLogString) {
		Log.d(TAG, debugLogString);
	}
}
