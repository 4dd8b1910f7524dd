/*
 * Locates the on-device folder that holds each product's downloaded files. It also checks whether
 * those files are complete by comparing their size on disk with a size kept in shared preferences
 * or in the product table. The folder name comes from saved preferences, then from the app code,
 * then from "ias", and is cached in static fields. getRootPath() without a context only sees that
 * cache, so a context-taking path call or the folder setter has to run first. initSQL must run
 * before any method that reads the product table through mSQL.
 */
package iec.ias.items;

import android.content.Context;
import android.content.SharedPreferences;

import iec.ias.IASMainActivity;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.coins.IAS_Config;
import iec.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class GeneralProduct {
    public static final String FILE_BANNER = "t_banner";
    public static final String FILE_ICON = "t_icon";
    public static final String FILE_PREV = "t_preview";
    public static final String FILE_DEST = "destfile";
    public static final String FILE_HEAD = "t_head";

    /**
     * Cached folder name. While it is empty, getGeneralPath reloads it and rebuilds PATH.
     */
    private static String FolderName = "";
    public static String IAS_SAVE_NAME = "iasconfig";

    /**
     * Directory below the storage root. It keeps this default until getGeneralPath or
     * setPathFolderName rewrites it.
     */
    private static String PATH = "/.iec/ias/";
    /**
     * Extensions tried by checkThemeFileSize when the plain file is missing or empty. The first
     * non-empty match is renamed to the plain name.
     */
    static final String[] exts = new String[] { ".gif", ".png", ".jpg" };

    String productName = "";
    String productName_cn = "";
    String productId = "";
    String feature_pos = "";
    String is_show = "";
    String add_time = "";
    String udpate_time = "";
    int price = 0;
    String url_pre_small = "";
    String url_pre_banner = "";
    String url_pre_large = "";
    String des = "";
    String url_content = "";

    /**
     * Product table shared by every caller, created once by initSQL and null until then.
     */
    public static GeneralProductSQL mSQL;

    public static void initSQL(Context context) {
        if (mSQL == null) {
            mSQL = new GeneralProductSQL(context);
        }
    }
    
    @Deprecated
    public static final void setPathFolderName(Context context, String name) {
        // A null or empty name leaves the folder and PATH unchanged and only shows a toast.
        if(name!=null && name.length()>0){
            FolderName=name;
            context.getSharedPreferences(IAS_SAVE_NAME, Context.MODE_PRIVATE).edit().putString("foldername", FolderName).apply();
            PATH = "/.iec/"+name+"/";
        }else{
            Utils.toastShort(context, "IAS Path:"+name+" invalid.");
        }
    }

    public static final String getPathFolderName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(IAS_SAVE_NAME, Context.MODE_PRIVATE);
        // The lookup order is the saved name, then the app code, then the fixed "ias", so the
        // result is never empty.
        FolderName = sp.getString("foldername", "");
        if (FolderName.length() == 0){
            FolderName = IAS_Config.getAppCode(context);
        }        
        if(FolderName.length()==0){
            FolderName = "ias";
        }
        return FolderName;
    }

    public static final String getGeneralPath(Context context) {
        // Only a call made while the cache is empty reads preferences. Later calls return the
        // cached PATH even if the preferences change afterwards.
        if (FolderName.length() == 0) {
            FolderName = getPathFolderName(context);
            PATH = "/.iec/"+FolderName+"/";
        }
        return PATH;
    }

    public static String getRootPath() {
        // Uses whatever PATH holds now, which is "/.iec/ias/" if no context-taking call has
        // resolved the folder yet.
        return Utils.SYSTEM_ROOT_STORAGE + PATH;
    }
    public static String getRootPath(Context context) {
        return Utils.SYSTEM_ROOT_STORAGE + getGeneralPath(context);
    }

    public static boolean allFile(String theme_code) {
        // A product is complete when every image check passes and the content file also matches
        // its stored size.
        return allImage(theme_code) && checkThemeFileSize(theme_code, FILE_DEST, "content_filesize");
    }

    public static boolean allImage(String theme_code) {
        // The banner is skipped in the grid UI, and the head image is skipped when URL_HEAD_ENABLE
        // is negative. Each remaining file must match its stored size.
        return checkThemeFileSize(theme_code, FILE_ICON, "small_size") &&
                (IAS_ActivityRoot.UI_GRID == IAS_ActivityRoot.getUI_Type() || checkThemeFileSize(theme_code, FILE_BANNER, "banner_size"))
                && checkThemeFileSize(theme_code, FILE_PREV, "large_size")
                && (ThemeItem.URL_HEAD_ENABLE<0||checkThemeFileSize(theme_code, FILE_HEAD, "head_size"))
                ;
    }

    public static boolean allSmallFile(String theme_code) {
        return checkThemeFileSize(theme_code, FILE_ICON, "small_size")
                        && checkThemeFileSize(theme_code, FILE_DEST, "content_filesize")
                ;
    }

    /**
     * Returns true only when the file has a non-zero length equal to the expected size. keysPrpt
     * is both the suffix of the preference key and the table column that holds that size.
     */
    public static boolean checkThemeFileSize(String theme_code, String file_to_check, String keysPrpt) {
        boolean result = true;
        String path = getRootPath() + theme_code + File.separator + file_to_check;
        File file = new File(path);
        long file_size_onDisk = file.length();
        if (0 == file_size_onDisk) {
            // fall back to an old file stored with an image extension and rename it
            boolean anyExist = false;
            for (int i = 0; i < exts.length; i++) {
                file = new File(path + exts[i]);
                file_size_onDisk = file.length();
                if (file_size_onDisk > 0) {
                    // The length was read before the rename, so the comparison below uses the
                    // renamed file's size.
                    file.renameTo(new File(path));
                    anyExist = true;
                    break;
                }
            }
            if (!anyExist) result = false;
        }

        if (result) {
            // A preference value under theme_code + keysPrpt wins. A stored 0, or no main
            // activity, falls through to the table. A missing or unparsable table value is
            // swallowed and leaves 0, so a non-empty file then fails. Example: a 2048-byte file,
            // preference 0 and table "2048" gives true.
            long size_OnDB = 0;
            try {
                if (IASMainActivity.main_activity != null) {
                    SharedPreferences spf = IASMainActivity.main_activity.getSharedPreferences("file_prefer", Context.MODE_PRIVATE);
                    size_OnDB = spf.getInt(theme_code + keysPrpt, 0);
                }
                if (size_OnDB == 0)
                    size_OnDB = Long.parseLong(GeneralProduct.mSQL.getDataByMainPrpt(theme_code, keysPrpt));
            } catch (Exception e) {
            }

            if (file_size_onDisk == size_OnDB) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public static List<String> getAllSQLThemeWithImage(){
        String APP_CODE = IAS_Config.getAppCodeCache();
        List<String> all_available = mSQL.getAllId("update_time",
                false,
                "appcode=? and (feature_pos<>? OR purchase_state=?)"
                , new String[]{APP_CODE, "2", "1"});
        // An id is dropped when its images are incomplete, or when it has a non-empty stored
        // appcode that differs from the current one, ignoring case. Removing an entry shifts the
        // later ones left, so i steps back to recheck the same index.
        for (int i=0;i<all_available.size();i++) {
            String krn = all_available.get(i);
            String mAppCode = mSQL.getDataByMainPrpt(krn, "appcode");
            if (!allImage(krn) || mAppCode!=null&&mAppCode.length()>0&&!APP_CODE.equalsIgnoreCase(mAppCode)){
               all_available.remove(i);
                i--;
            }
        }
        return all_available;
    }

    public static String getNameFromFolder(Context mContext, String folderName) {
        // The content file starts with a 4-byte length, decoded by Utils.bytesToInt, followed by
        // that many bytes of name text.
        String theme_folder_name = getRootPath() + folderName+ File.separator+"destfile";
        File file = new File(theme_folder_name);
        if(file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] b = new byte[4];
                fis.read(b);
                int len_destfile = Utils.bytesToInt(b);
                // A length that is not positive, or that runs past the remaining bytes, gives the
                // empty-string fallback.
                if (len_destfile > 0 && len_destfile <= file.length() - b.length) {
                    b = new byte[len_destfile];
                    fis.read(b);
                    fis.close();
                    String name_in_file = new String(b);
                    // When the text contains ';', only its first segment is examined. If that
                    // segment has a ':', the part after the first colon is returned, so
                    // "en:Ocean;cn:x" gives "Ocean". Text without ';' is returned whole.
                    if (name_in_file.contains(";")) {
                        String[] s = name_in_file.split(";");
                        if (s[0].contains(":")) {
                            s = s[0].split(":");
                            name_in_file = s[1];
                        }
                    }
                    return name_in_file;
                } else {
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static long checkSubscribedThemeStatus(String prdtId) {
        String valid_date = mSQL.getDataByMainPrpt(prdtId, "valid_date");
        long valideTimeInSQL = 0;
        // A stored "0" means no active subscription and returns 0 without touching the table.
        if (!"0".equalsIgnoreCase(valid_date)) {
            try {
                // A null or unparsable value leaves 0, which counts as expired and is written back
                // as "0".
                valideTimeInSQL = Long.parseLong(valid_date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An expired date is reset to "0" in the table, but the old timestamp is still
            // returned, so callers compare it with the current time themselves.
            if(valideTimeInSQL<System.currentTimeMillis()) {
                mSQL.updateDatas(prdtId, "valid_date", "0");
            }
        }
        return valideTimeInSQL;
    }
}
