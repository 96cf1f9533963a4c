/*
 * Gathers server addresses, endpoint file names and notification keys as per-instance constants,
 * plus helpers that other code calls on a Config object. The helpers report the device model and
 * the app's version, store strings and joined lists in private SharedPreferences files, check for
 * any connected network, and show a no-internet dialog. The only mutable field, mLastClickTime,
 * starts at zero and no method here reads or writes it.
 */
package com.galsano.sdca.Model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.List;

public class Config {
    public final String BASEURL = "https://www.clubsite.example/";
    public final String MYURL = "https://www.clubsite.example/member_json_v8/";
    public final String IMGURL = "https://www.clubsite.example/member_json/photo/";
    public final String IMGAMIURL = "https://www.clubsite.example/member_json/images/amenities/";
    public final String IMGURLIMG = "https://www.clubsite.example/member_json/images/eventimg/";
    public final String IMGNEWSURL = "https://www.clubsite.example/member_json/images/News/";
    public final String PDFNEWSURL = "https://www.clubsite.example/member_json/images/News/PDF/";
    public final String PDFINBOXSURL = "https://www.clubsite.example/member_json/images/Inbox/PDF/";
    /*REST*/
    public final String member_view_recpt = "member_view_recpt.php";
    public final String payment_history_view = "payment_history_view.php";
    public final String family_detail = "family_detail.php";
    public final String membership_detail = "membership_detail.php";
    public final String check_member_mobile = "check_member_mobile.php";
    public final String send_otp = "send_otp.php";
    public final String update_verify = "update_verify.php";
    public final String get_last_payment_detail = "get_last_payment_detail.php";
    public final String get_payment_history_list = "get_payment_history_list.php";
    public final String get_tot_payment_home = "get_tot_payment_home.php";
    public final String get_news_list = "get_news_list.php";
    public final String get_news_detail = "get_news_detail.php";
    public final String checkserialno = "checkserialno.php";
    public final String getevents = "getevents.php";
    public final String getinboxmessage = "getinboxmessage.php";
    public final String ccavRequestHandler = "disclaimer.php";
    public final String verify_email = "verify_email.php";
    public final String getbadges = "getbadges.php";
    public final String removeEmail = "removeemail.php";
    public final String GetGlobleVersionDetail = "GetGlobleVersionDetail.php";
    public final String DeviceDetailUpdate = "DeviceDetailUpdate.php";
    public final String getamenities = "getamenities.php";
    /**
     * An instance field, so each Config object keeps its own value.
     */
    public long mLastClickTime = 0L;
    public final String inboxNotification = "inboxnotification";
    public final String eventNotification = "eventnotification";
    public final String newsNotification = "newsnotification";
    public final String updateBadgesNotification = "updateBadgesnotification";
    public String GetDeviceModelNo() {
        String model ="";
        // The result is "<manufacturer> <model> <release> <name>", where the last part is the name
        // of the VERSION_CODES field whose value is SDK_INT.
        String name = "";
        // If no field matches SDK_INT, name stays empty and the result ends with a trailing space;
        // if several match, the one iterated last wins.
        for (java.lang.reflect.Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                // getInt(null) reads the static field; any exception, such as from a field that is
                // not an int, is swallowed and that field is skipped.
                if (field.getInt(null) == Build.VERSION.SDK_INT) name = field.getName();
            } catch (Exception e) {
            }
        }
        model = Build.MANUFACTURER +" "+ Build.MODEL + " "+Build.VERSION.RELEASE+" "+ name;
        return model;
    }

    /**
     * Reads versionCode of this app's own package and returns it as decimal text; on
     * NameNotFoundException it returns an empty string, not null.
     */
    public String GetAppVersionCode(Context context){
        try {
            PackageInfo info;
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * Same lookup as GetAppVersionCode but returns versionName, again falling back to an empty
     * string when the package is not found.
     */
    public String GetAppVersionName(Context context){
        try {
            PackageInfo info;
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * Stores one string under KEY in the private preference file named by prefID;
     * getSharedPreferences reads it back from that same file.
     */
    public void saveSharedPreferences(Context context, String KEY, String VALUE, String prefID){
        // commit writes synchronously and blocks until the value is stored.
        SharedPreferences.Editor editor = context.getSharedPreferences(prefID, Context.MODE_PRIVATE).edit();
        editor.putString(KEY, VALUE);
        editor.commit();
    }

    public String getSharedPreferences(Context context, String KEY, String prefID){
        // Returns null when KEY has never been saved in the prefID file.
        return  context.getSharedPreferences(prefID, Context.MODE_PRIVATE).getString(KEY, null);
    }

    /**
     * All list helpers use the fixed file MyArrayPref, so saves here and in the Int variant
     * overwrite each other when given the same KEY.
     */
    public void saveArraySharedPreferences(Context context, String KEY, List<String> gsonString){
        SharedPreferences pref = context.getSharedPreferences("MyArrayPref", Context.MODE_PRIVATE);
        String gsonArray = "";
        for (String item : gsonString) {
            // Each item gets a trailing comma: ["a", "b"] is stored as "a,b," and an empty list as
            // an empty string; a null item is written as the text null.
            gsonArray += item + ",";
        }
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(KEY,gsonArray);
        edit.commit();
    }

    /**
     * Same format for integers: [3, 7] becomes "3,7,", and a null element becomes "null,".
     */
    public void saveArraySharedPreferencesInt(Context context, String KEY, List<Integer> gsonString){
        SharedPreferences pref = context.getSharedPreferences("MyArrayPref", Context.MODE_PRIVATE);
        String gsonArray = "";
        for (Integer item : gsonString) {
            gsonArray += item + ",";
        }
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(KEY,gsonArray);
        edit.commit();
    }

    /**
     * Returns the raw comma-joined text written by either save method, or null if KEY was never
     * saved; it does not split the text.
     */
    public String getArraySharedPreferences(Context context , String KEY){
        SharedPreferences  pref = context.getSharedPreferences("MyArrayPref", Context.MODE_PRIVATE);
        return pref.getString(KEY,null);
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo is in the CONNECTED state; a
     * missing service, a null array or no connected entry all yield false.
     */
    public boolean isConnectingToInternet(Context context){
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Builds and shows a cancellable dialog on the given activity; the Close button only dismisses
     * it and nothing retries the connection.
     */
    public void showAlertForInternet(Activity activity) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle("No Internet Connection");
        alertDialog.setMessage("Please make sure that you are connected to the internet");
        alertDialog.setCancelable(true);
        alertDialog.setButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // alertDialog is effectively final, which lets the anonymous listener capture it.
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
