/*
 * Fetches each product's content file into its storage folder in the background and reports
 * progress. One instance per product id is kept in a static map. start queues the id and makes
 * sure three shared worker threads exist; the workers poll the head of the queue every half second
 * and run that instance's attempt. An attempt copies from app assets when the stored url is
 * "local", otherwise it downloads from the stored url or from a url looked up through ThemeItem,
 * and it ends in finish. Progress runs from 0 to MAX_PRGS during a transfer, -1 means the file is
 * complete, and 0 after an attempt means it failed or had nothing to load.
 */
package iec.ias.items;

import android.content.Context;

import iec.utils.MD5;
import iec.utils.ULog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThemeContentDownloader {

    /**
     * Pending ids, shared by all instances and changed only through secureOperate.
     */
    private static List<String> themesToDownload = new ArrayList<String>();
    /**
     * Every instance created is kept here, and this class never removes one. Repeat calls for an
     * id therefore get the same object, with its progress and listener.
     */
    private static Map<String, ThemeContentDownloader> DLMap = Collections.synchronizedMap(new HashMap<String, ThemeContentDownloader>());
    /**
     * Progress scale, where 10000 means the whole file.
     */
    private static final int MAX_PRGS = 10000;

    public static synchronized ThemeContentDownloader getDownloader(String prdtId) {
        // Synchronized so that two callers cannot each create an instance for the same id. The
        // constructor registers the new object in DLMap.
        return DLMap.containsKey(prdtId) ? DLMap.get(prdtId) : new ThemeContentDownloader(prdtId);
    }

    private ThemeContentDownloader(String prdtKRN) {
        this.themeCode = prdtKRN;
        DLMap.put(prdtKRN, this);
    }

    public String getThemeCode() {
        return themeCode;
    }

    private static void secureAdd(String prdtKRN) {
        secureOperate(true, prdtKRN, 0);
    }

    private static String secureGet(int index) {
        return secureOperate(false, "", index);
    }

    /**
     * Synchronized on the class, so adds from callers and removals by the three workers do not
     * interleave. An add skips an id that is already queued. A get removes and returns the entry
     * at index, or returns "" when the queue is shorter.
     */
    private synchronized static String secureOperate(boolean add, String krn, int index) {
        String result = "";
        if (add) {
            if (!themesToDownload.contains(krn)) themesToDownload.add(krn);
        } else {
            if (index < themesToDownload.size()) {
                result = themesToDownload.get(index);
                themesToDownload.remove(index);
            }
        }
        return result;
    }

    private String themeCode;
    private int downloadProgress = 0;
    /**
     * Set by the compare-and-set in startDownloadTry and cleared in finish, so only one attempt
     * per product runs at a time.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    OnProgressChangeListener opcl;

    public void start(Context context) {
        // The id is queued before the workers are ensured, so an already running worker picks it
        // up on its next poll.
        secureAdd(themeCode);
        initThreads(context);
    }


    /**
     * Three workers shared by every instance, so at most three products load at once.
     */
    static MyLoadingThread[] loadingThreads = new MyLoadingThread[3];
    class MyLoadingThread extends Thread{
        public Context mContext;
        public MyLoadingThread(Context context,Runnable r){
            super(r);
            mContext=context;
        }
    }
    /**
     * Each missing worker is created and started once. Existing workers only receive the new
     * context, so later attempts use the context from the latest start call.
     */
    private synchronized void initThreads(Context context) {

        for (int index = 0; index < loadingThreads.length; index++) {
            final int i = index;
            if (loadingThreads[i] == null) {
                loadingThreads[i] = new MyLoadingThread(context, new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            // The id leaves the queue before the attempt. If that instance is
                            // already running, this request is dropped rather than retried. The
                            // loop never exits.
                            String krn = secureGet(0);
                            ThemeContentDownloader tcd = DLMap.get(krn);
                            if (tcd != null) tcd.startDownloadTry(loadingThreads[i].mContext);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                loadingThreads[i].start();
            } else {
                loadingThreads[i].mContext=context;
            }
        }
    }

    private void startDownloadTry(Context context) {
        // Only the caller that switches running from false to true proceeds. Others return at
        // once, leaving progress and listeners unchanged.
        if (running.compareAndSet(false, true)) {
            String url_str = GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "url_content");
            File file = new File(GeneralProduct.getRootPath() + themeCode + File.separator + GeneralProduct.FILE_DEST);
            // With no stored url, ThemeItem.LoadUrlOfTheme is tried. If that also gives nothing,
            // progress is set to 0 and finish runs here, since no loader will call it.
            if (null == url_str || url_str.length() == 0) {
                String url = ThemeItem.LoadUrlOfTheme(context, themeCode);
                if (url != null && url.length() > 0) {
                    loadWithUrl(context, url, file);
                } else {
                    downloadProgress = 0;
                    finish();
                }
            } else if ("local".equals(url_str)) {
                loadWithLocal(context, file);
            } else {
                loadWithUrl(context, url_str, file);
            }
        }
    }

    /**
     * Copies the asset ias/<code>/destfile into place in 128-byte chunks and notifies the listener
     * only when the integer progress changes.
     */
    private void loadWithLocal(Context context, File file) {
        // the caller may have created the file empty: only a readable content file is done
        if (ThemeData.isAvailable(file)) {
            downloadProgress = -1;
        } else {
            File parent = file.getParentFile();
            parent.mkdirs();
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                file.createNewFile();
                is = context.getAssets().open("ias" + File.separator + themeCode + File.separator + GeneralProduct.FILE_DEST);
                // The total comes from available() on the asset stream and is also what gets
                // stored as content_filesize.
                int size = is.available();
                int length = 0;
                byte[] bytesRead = new byte[128];
                int lastPG = 0;
                fos = new FileOutputStream(file);
                float p = 0;
                downloadProgress = 0;
                while ((length = is.read(bytesRead)) > 0) {
                    fos.write(bytesRead, 0, length);
                    p += length;
                    // Example: with size 2,000,000 and 500,000 bytes copied, 10000 * 500000 /
                    // 2000000 = 2500. Using the float accumulator keeps MAX_PRGS times the byte
                    // count out of int arithmetic.
                    downloadProgress = (int) (MAX_PRGS * p / size);
                    if (opcl!=null&&lastPG!=downloadProgress){
                        opcl.onProgressChange(downloadProgress);
                        lastPG=downloadProgress;
                    }
                }
                GeneralProduct.mSQL.updateDatas(themeCode, "content_filesize", String.valueOf(size));
                downloadProgress = -1;
            } catch (IOException e) {
                e.printStackTrace();
                // On a read or write error the partial file is deleted, so a later size check
                // cannot accept it.
                downloadProgress = 0;
                file.delete();
            } finally {
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        finish();
    }

    /**
     * An existing file is reused when its length equals the server's content length and either its
     * MD5 matches the stored filemd5 or, with no MD5 stored, the stored content_filesize also
     * equals that length. Otherwise the file is downloaded.
     */
    private void loadWithUrl(Context context, String url_str, File file) {
        try {
            URL url = new URL(url_str);
            URLConnection conn = url.openConnection();
            conn.connect();
            // getContentLength gives -1 when the server sends no length, and download then returns
            // with progress 0.
            int size = conn.getContentLength();
            boolean exist = false;
            if (!file.exists()) {
                File parent = file.getParentFile();
                parent.mkdirs();
                file.createNewFile();
            } else if (file.length() == size) {
                long sqldatasize = 0;
                try {
                    sqldatasize = Long.parseLong(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "content_filesize"));
                } catch (Exception e) {
                }
                String MD5_String = GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "filemd5");
                if (MD5_String != null && MD5_String.length() > 0) {
                    String md5_local = MD5.md5sumFile(file.getAbsolutePath());
                    if (md5_local.equalsIgnoreCase(MD5_String)) {
                        exist = true;
                        // A matching MD5 is enough on its own; the stored size is then refreshed
                        // to the server's length.
                        if (sqldatasize != size) {
                            GeneralProduct.mSQL.updateDatas(themeCode, "content_filesize", String.valueOf(size));
                        }
                    }
                } else if (sqldatasize == size){
                    exist = true;
                }
            }
            if (exist) {
                downloadProgress = -1;
            } else {
                ULog.debug("download destfile in bg start " + themeCode);
                download(context, file, url_str, size, 2);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A -1 set earlier is kept, so a completed file is not reported as failed.
            if (-1 != downloadProgress) {
                downloadProgress = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (-1 != downloadProgress) {
                downloadProgress = 0;
            }
        }
        // finish runs after success and after each caught exception, which resets running and
        // notifies the listener.
        finish();
    }

    /**
     * tries counts the attempts left. loadWithUrl passes 2, so a size mismatch is retried once by
     * recursion before giving up with progress 0. FileOutputStream truncates the file, so each
     * attempt starts empty.
     */
    private void download(Context context, File file, String url_str, int size, int tries) {
        if (size <= 0) {
            downloadProgress = 0;
            return;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(url_str);
            URLConnection conn = url.openConnection();
            conn.connect();
            is = conn.getInputStream();
            fos = new FileOutputStream(file);

            int length = 0;
            byte[] bytesRead = new byte[128];
            int lastPG = 0;
            downloadProgress = 0;
            if (opcl != null)
                opcl.onProgressChange(downloadProgress);
            float p = 0;
            while ((length = is.read(bytesRead)) > 0) {
                fos.write(bytesRead, 0, length);
                p += length;
                downloadProgress = (int) (MAX_PRGS * p / size);
                if (opcl != null&&lastPG!=downloadProgress) {
                    opcl.onProgressChange(downloadProgress);
                    lastPG=downloadProgress;
                }
            }
            // Success needs both the exact byte count and ThemeData.isAvailable. Only then is
            // content_filesize written, which is the value GeneralProduct's size checks compare
            // against.
            if (size == file.length()) {
                if(ThemeData.isAvailable(file)) {
                    ULog.debug("download destfile in bg success. themeCode=" + themeCode);
                    GeneralProduct.mSQL.updateDatas(themeCode, "content_filesize", String.valueOf(size));
                    downloadProgress = -1;

                    // Cache building for the new theme is started in the background before
                    // returning.
                    ThemeData.getThemeFromPath(file.getAbsolutePath()).startInitCacheInBG(context);
                    try {
                        fos.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }else{
                    // A full-length file that ThemeData rejects stays on disk, with progress 0.
                    fos.close();
                    downloadProgress = 0;
                    ULog.debug("download destfile in bg success, but theme is not available. themeCode=" + themeCode);
                    return;
                }
            }else {
                fos.close();
                if (tries > 1) {
                    ULog.debug("download destfile in bg file misMatch online<" + size + "> local<" + file.length() + ">, try again.  themeCode=" + themeCode);
                    download(context, file, url_str, size, tries - 1);
                } else {
                    downloadProgress = 0;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (-1 != downloadProgress) {
                downloadProgress = 0;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (-1 != downloadProgress) {
                downloadProgress = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (-1 != downloadProgress) {
                downloadProgress = 0;
            }
        } finally {
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Ends the download: it no longer runs, and each listener hears the result once and is let go. */
    private synchronized void finish() {
        running.set(false);
        // Listeners run on the worker thread that made the attempt. The final value they receive
        // is -1 on success or 0 otherwise.
        if (opcl != null)
            opcl.onProgressChange(downloadProgress);
        opcl = null;
    }

    public int getProgress() {
        return downloadProgress;
    }

    public int getMaxProgress() {
        return MAX_PRGS;
    }

    public boolean isRunning() {
        return running.get();
    }

    /**
     * Adding a listener while one is already set wraps both, and the earlier one is called first.
     * finish drops the whole chain, so listeners must be added again for each download.
     */
    public synchronized void setOnProgressChangeListener(OnProgressChangeListener opcl) {
        if (this.opcl!=null) {
            final OnProgressChangeListener opcl_ori=this.opcl;
            this.opcl=new OnProgressChangeListener() {
                @Override
                public void onProgressChange(int progress) {
                    opcl_ori.onProgressChange(progress);
                    // Here opcl is the method parameter, the newly added listener, not the field.
                    if (opcl!=null) opcl.onProgressChange(progress);
                }
            };
        }else {
            this.opcl = opcl;
        }
    }

    public interface OnProgressChangeListener {
        public void onProgressChange(int progress);
    }
}
