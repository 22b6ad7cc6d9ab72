/*
 * Application subclass that, once per process start, captures the application context, builds an
 * external-storage download folder path and a private JSON file handle, and opens the shared
 * preferences that the static members depend on. It also holds shared key names and status
 * strings, plus a dispatcher that gives a download request (link, id, name) to the lowest-numbered
 * of twenty download service classes whose preference slot reads exactly "available", then marks
 * that slot "notavailable". The dispatcher reads static fields assigned in onCreate, so it only
 * works after the Application has been created. This class only ever writes "notavailable" to the
 * slots, so a slot is chosen again only if its key is set back to "available" somewhere else.
 */
package com.ixnofen.maker.wallpaperforu;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Toast;

import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceEight;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceEighteen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceEleven;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceFifteen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceFive;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceFour;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceFourteen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceNine;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceNineteen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceOne;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceSeven;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceSeventeen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceSix;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceSixteen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceTen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceThirteen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceThree;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceTwelve;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceTwenty;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceTwo;

import java.io.File;

/**
 * The framework creates one instance per process and calls onCreate before any activity or service
 * runs, which is what lets the rest of the app read the static fields below without holding a
 * reference to this object.
 */
public class WallpaperForU extends Application {

    /**
     * Application context rather than an activity, so keeping it in a static field does not pin
     * any single screen; the dispatcher uses it to build intents, start services and show toasts.
     * It is null until onCreate runs.
     */
    public static Context context;
    /**
     * Absolute path that ends in a slash, so a file name can be appended directly; for example, a
     * storage root of /storage/emulated/0 gives /storage/emulated/0/WallpaperForU/. The folder is
     * only named here, not created.
     */
    public static String dir_Download;
    public static final String JSON_FOLDER="json";
    public static final String JSON_FILENAME="dashboard.json";
    /**
     * Stays null until onCreate points it at dashboard.json inside the app-private "json"
     * directory; code that reads it before then gets null.
     */
    public static File JSON_FILE=null;

    public static final String TYPE_I = "IMAGE";

    public static final String ID = "id";

    /**
     * Key names kept in one place so other classes agree on them; nothing in this class reads
     * them.
     */
    public static final String SITE = "site";
    public static final String URL = "url";
    public static final String STATUS = "status";
    public static final String SIZE = "size";
    public static final String TYPE = "type";
    public static final String PATH = "path";
    public static final String FILENAME = "filename";
    public static final String IMAGEID= "imageid";
    public static final String POS = "pos";

    /**
     * Status strings for other classes to compare against; this class does not use them itself.
     */
    public static final String IN_PROGRESS = "IN_PROGRESS";
    public static final String PAUSED = "PAUSED";
    public static final String COMPLETED = "COMPLETED";
    public static final String IMPORTED = "IMPORTED";
    public static final String FAILED = "FAILED";

    /**
     * Name of the private preferences file opened in onCreate; the slot keys below are stored in
     * it.
     */
    public static final String APPPREFERENCES = "AppPrefs";

    public static final String FirstTime="firstTimeKey";

    /**
     * One key per download slot. Key N pairs with DownloadService N in the dispatcher, so adding a
     * slot needs a new key, a new service class and a new branch. A missing key reads as "", which
     * counts as not available.
     */
    public static final String CordDownloadManagerone="cordDownloadManageroneKey";
    public static final String CordDownloadManagertwo="cordDownloadManagertwoKey";
    public static final String CordDownloadManagerthree="cordDownloadManagerthreeKey";
    public static final String CordDownloadManagerfour="cordDownloadManagerfourKey";
    public static final String CordDownloadManagerfive="cordDownloadManagerfiveKey";
    public static final String CordDownloadManagersix="cordDownloadManagersixKey";
    public static final String CordDownloadManagerseven="cordDownloadManagersevenKey";
    public static final String CordDownloadManagereight="cordDownloadManagereightKey";
    public static final String CordDownloadManagernine="cordDownloadManagernineKey";
    public static final String CordDownloadManagerten="cordDownloadManagertenKey";
    public static final String CordDownloadManagereleven="cordDownloadManagerelevenKey";
    public static final String CordDownloadManagertwelve="cordDownloadManagertwelveKey";
    public static final String CordDownloadManagerthirteen="cordDownloadManagerthirteenKey";
    public static final String CordDownloadManagerfourteen="cordDownloadManagerfourteenKey";
    public static final String CordDownloadManagerfifteen="cordDownloadManagerfifteenKey";
    public static final String CordDownloadManagersixteen="cordDownloadManagersixteenKey";
    public static final String CordDownloadManagerseventeen="cordDownloadManagerseventeenKey";
    public static final String CordDownloadManagereighteen="cordDownloadManagereighteenKey";
    public static final String CordDownloadManagernineteen="cordDownloadManagernineteenKey";
    public static final String CordDownloadManagertwenty="cordDownloadManagertwentyKey";

    /**
     * Assigned in onCreate; calling the dispatcher before that would dereference null.
     */
    public static SharedPreferences sharedpreferences;


    @Override
    public void onCreate() {
        // The superclass call has to come first for the framework's lifecycle handling.
        super.onCreate();
        context = getApplicationContext();
        // Joining a File with a String uses the File's path text, then adds the folder name and a
        // trailing slash.
        dir_Download = Environment.getExternalStorageDirectory()+"/WallpaperForU/";

        // getDir creates the private "json" directory if it does not exist yet, but the file
        // inside it is not created here.
        JSON_FILE=new File(context.getDir(JSON_FOLDER, Context.MODE_PRIVATE), JSON_FILENAME);

        // MODE_PRIVATE keeps the slot flags readable only by this app; the same instance is shared
        // through the static field.
        sharedpreferences = getSharedPreferences(APPPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Reads all twenty slot flags first and then walks them in order, starting the service for the
     * first slot that equals "available". For example, if slots one and two read "notavailable"
     * and slot three reads "available", DownloadServiceThree is started with the name, link and
     * id, and slot three is set to "notavailable"; slots four to twenty are not touched. If no
     * slot matches, the request is dropped and only a toast is shown, so the caller gets no return
     * value to detect this.
     */
    public static void CordDownloadManager(String link,long id,String name){


        // Every key defaults to "", so on a fresh install with no slot keys written, no branch
        // matches and every call ends in the toast.
        String one = sharedpreferences.getString(CordDownloadManagerone, "");
        String two = sharedpreferences.getString(CordDownloadManagertwo, "");
        String three = sharedpreferences.getString(CordDownloadManagerthree, "");
        String four = sharedpreferences.getString(CordDownloadManagerfour, "");
        String five = sharedpreferences.getString(CordDownloadManagerfive, "");
        String six = sharedpreferences.getString(CordDownloadManagersix, "");
        String seven = sharedpreferences.getString(CordDownloadManagerseven, "");
        String eight = sharedpreferences.getString(CordDownloadManagereight, "");
        String nine = sharedpreferences.getString(CordDownloadManagernine, "");
        String ten = sharedpreferences.getString(CordDownloadManagerten, "");
        String eleven = sharedpreferences.getString(CordDownloadManagereleven, "");
        String twelve = sharedpreferences.getString(CordDownloadManagertwelve, "");
        String thirteen = sharedpreferences.getString(CordDownloadManagerthirteen, "");
        String fourteen = sharedpreferences.getString(CordDownloadManagerfourteen, "");
        String fifteen = sharedpreferences.getString(CordDownloadManagerfifteen, "");
        String sixteen = sharedpreferences.getString(CordDownloadManagersixteen, "");
        String seventeen = sharedpreferences.getString(CordDownloadManagerseventeen, "");
        String eighteen = sharedpreferences.getString(CordDownloadManagereighteen, "");
        String nineteen = sharedpreferences.getString(CordDownloadManagernineteen, "");
        String twenty = sharedpreferences.getString(CordDownloadManagertwenty, "");


        // The match is exact and case-sensitive, so a value such as "Available" or a stray space
        // does not free the slot.
        if(one.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceOne.class);
            // The extras keys "NAME", "URL" and "ID" are what each service has to read; the id is
            // put as a long, so it must be read back as a long extra.
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            // The service is started before the slot is marked, so if the write below fails, the
            // download still runs while the slot stays "available".
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // Marking the slot stops the next call from handing a second download to a service
            // that is already busy.
            editor.putString(CordDownloadManagerone, "notavailable");
            // commit writes synchronously and returns only after the change is stored, so a call
            // made right after this one sees the slot as taken.
            editor.commit();
        }else if(two.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceTwo.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagertwo, "notavailable");
            editor.commit();
        }else if(three.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceThree.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagerthree, "notavailable");
            editor.commit();
        }else if(four.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceFour.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagerfour, "notavailable");
            editor.commit();
        }else if(five.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceFive.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagerfive, "notavailable");
            editor.commit();
        }else if(six.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceSix.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagersix, "notavailable");
            editor.commit();
        }else if(seven.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceSeven.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagerseven, "notavailable");
            editor.commit();
        }else if(eight.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceEight.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagereight, "notavailable");
            editor.commit();
        }else if(nine.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceNine.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagernine, "notavailable");
            editor.commit();
        }else if(ten.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceTen.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagerten, "notavailable");
            editor.commit();
        }else if(eleven.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceEleven.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagereleven, "notavailable");
            editor.commit();
        }else if(twelve.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceTwelve.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagertwelve, "notavailable");
            editor.commit();
        }else if(thirteen.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceThirteen.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagerthirteen, "notavailable");
            editor.commit();
        }else if(fourteen.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceFourteen.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagerfourteen, "notavailable");
            editor.commit();
        }else if(fifteen.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceFifteen.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagerfifteen, "notavailable");
            editor.commit();
        }else if(sixteen.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceSixteen.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagersixteen, "notavailable");
            editor.commit();
        }else if(seventeen.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceSeventeen.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagerseventeen, "notavailable");
            editor.commit();
        }else if(eighteen.equals("available")){
            // Slots near the end of the chain are used only when all earlier slots are taken at
            // the same moment.
            Intent serviceIntent = new Intent(context, DownloadServiceEighteen.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagereighteen, "notavailable");
            editor.commit();
        }else if(nineteen.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceNineteen.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(CordDownloadManagernineteen, "notavailable");
            editor.commit();
        }else if(twenty.equals("available")){
            Intent serviceIntent = new Intent(context, DownloadServiceTwenty.class);
            serviceIntent.putExtra("NAME",name);
            serviceIntent.putExtra("URL",link);
            serviceIntent.putExtra("ID",id);
            context.startService(serviceIntent);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // As in every branch, the key written here must be the same key that was read for this
            // slot, or the slot would never be marked as taken.
            editor.putString(CordDownloadManagertwenty, "notavailable");
            editor.commit();
        }else{
            // Toast.makeText has to run on a thread with a Looper, such as the main thread, so
            // this branch expects the dispatcher to be called from there; the link, id and name
            // are not stored anywhere for a later retry.
            Toast.makeText(context, "Download Queue filled...Wait for them to get finished..Try after that!!!", Toast.LENGTH_LONG).show();
        }


    }

}
