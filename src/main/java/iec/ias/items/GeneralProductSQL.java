/*
 * Describes the product table for MyIECSQLDatabase: its database and table names, prdt_id as the
 * main key, and a fixed list of column names exposed by index and count. It also answers whether a
 * product has been purchased.
 */
package iec.ias.items;

import android.content.Context;

import iec.utils.sql.MyIECSQLDatabase;

public class GeneralProductSQL extends MyIECSQLDatabase {
    /**
     * Keys used elsewhere, such as "content_filesize", "filemd5", "appcode" and "valid_date", must
     * match an entry in this list.
     */
    private static final String[] datas = new String[]{"theme_type", "name_en", "name_cn", "name_th", "price", "url_small", "url_banner", "url_large", "des", "url_content","feature_pos", "purchase_state",
    "buytime", "lang", "content_filesize", "small_size", "banner_size", "large_size", "feature_time","update_time", "filemd5", "appcode", "enauthor", "cnauthor",  "thauthor", "endescription", "cndescription", "thdescription", "authoricon", "authorsite","head_size", "is_month", "valid_date"};

    @Override
    public String getDatabaseName() {
        return "iec_app_shop_data.db";
    }

    @Override
    public String getTableName() {
        return "general_product";
    }

    @Override
    public String getMainProperty() {
        return "prdt_id";//main key for the SQL
    }

    @Override
    public String getSubPropertyAt(int i) {
        return datas[i];
    }

    @Override
    public int getSubPropertyCount() {
        return datas.length;
    }

    public GeneralProductSQL(Context context) {
        super(context);
    }

    /**
     * Only the stored value "1", ignoring case, counts as purchased. Null or any other value gives
     * false.
     */
    public boolean isPurchased(String krn){
        String purchase_state = getDataByMainPrpt(krn, "purchase_state");
        return "1".equalsIgnoreCase(purchase_state);
    }
}
