/*
 * Shows a splash image and loads startup data from the server before opening MainActivity. After
 * the storage permission is granted, init posts a CONFIG request and shows an intro image picked
 * by screen orientation. Server replies all arrive in receivePost, which dispatches on COMMAND:
 * CONFIG stores the configuration and requests GET_FAMILY and GET_MENU, and GET_MENU stores the
 * menu and then either offers a home-screen shortcut or schedules go_main. The handler,
 * go_main_posted, upgrade_id, getPost and the static ResString fields are shared between these
 * callbacks.
 */
package com.velnelia.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.velnelia.core.data.ConverterJSON;
import com.velnelia.core.data.DataBase;
import com.velnelia.core.data.DbOpenHelper;
import com.velnelia.core.data.DeviceInfoHandler;
import com.velnelia.core.struct.ResString;
import com.velnelia.core.util.GetFile;
import com.velnelia.core.util.GetPost;
import com.velnelia.core.util.LogD;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Intro extends Activity {

    /**
     * Holds the application context for ResString and the listener callbacks. It is set on every
     * onCreate.
     */
    public static Context iContext;

    /**
     * Package id taken from the BODY of an UPGRADE reply; askUpgrade reads it when the user
     * confirms.
     */
    String upgrade_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iContext = getApplicationContext();
        setContentView(R.layout.imageview);

        // check permission
        this.checkTedPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-posts the delayed launch that onPause removed, so the splash still moves on after the
        // activity returns to the foreground; the full 4000 ms delay starts again.
        if (go_main_posted) handler.postDelayed(go_main, 4000);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops pending runnables so MainActivity is not started while this activity is paused.
        handler.removeCallbacks(go_main);
        // Network
        handler.removeCallbacks(get_menu);
    }

    /**
     * Collects device details, posts them under the MY_DEVICE command and logs each key/value
     * pair; the server's reply comes back through receivePost as MY_DEVICE.
     */
    private void sendDeviceInfo() {

        DeviceInfoHandler deviceInfoHandler;

        deviceInfoHandler = new DeviceInfoHandler();
        // The collected JSON is kept in ResString.jsonDevice, so it stays reachable from other
        // code after this method returns.
        ResString.jsonDevice = deviceInfoHandler.getDeivceInfo(this);

        getPost.getData(this, "MY_DEVICE", ResString.getResource_String(R.string.Host_URL), ResString.jsonDevice);


        try {

            // A JSONException here only skips the remaining log lines; the post has already been
            // sent.
            Iterator<?> iterator = ResString.jsonDevice.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                String value = ResString.jsonDevice.getString(key);

                new LogD(key, value);
            }
        } catch (JSONException ignored) {

        }
    }

    Handler handler = new Handler();
    /**
     * Set once go_main is posted, so onResume posts it again after onPause dropped it.
     */
    boolean go_main_posted = false;
    /**
     * Starts MainActivity and finishes this activity, so Back from the main screen does not return
     * to the splash.
     */
    Runnable go_main = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            Intro.this.finish();
        }
    };
    Runnable get_menu = new Runnable() {
        @Override
        public void run() {
            JSONObject tmp=null;
            // request family menu
            try {
                tmp = new JSONObject();
                tmp.put("GET_FAMILY", "");
                getPost.setOnGetPostData(receivePost);
                getPost.getData(iContext,"GET_FAMILY",
                        ResString.getResource_String(R.string.Host_URL),
                        tmp);

            } catch (JSONException ignored) {}

            // request menu
            try {
                tmp = new JSONObject();
                tmp.put("GET_MENU", "");
                getPost.setOnGetPostData(receivePost);
                getPost.getData(iContext,"GET_MENU",
                        ResString.getResource_String(R.string.Host_URL),
                        tmp);

            } catch (JSONException ignored) {}
        }
    };

    DbOpenHelper dbHelper = new DbOpenHelper(this);

    DataBase.DB_Config db_config=null;

    /**
     * Runs only after the permission grant. It sends the CONFIG request first and then builds the
     * splash view from the local database while the reply is pending.
     */
    private void init() {
        JSONObject jsonPostData = new JSONObject();
        try {
            jsonPostData.put("CONFIG", "");
        } catch (JSONException ignored) {}

        // receivePost is registered before the request so the CONFIG reply, and the replies
        // triggered from it, reach this activity.
        getPost.setOnGetPostData(receivePost);
        getPost.getData(this, "CONFIG", ResString.getResource_String(R.string.Host_URL), jsonPostData);

        // The database must be open before DB_Config is built on its handle; the GET_MENU branch
        // later reuses the same dbHelper.
        dbHelper.open();
        db_config = new DataBase.DB_Config(this, dbHelper.getMDB());

        String img_url = null;

        // Picks the stored intro image for the current orientation. For example, in landscape with
        // an empty INTRO_LANDSCAPE config value, the bundled INTRO_LANDSCAPE string resource is
        // used instead.
        if( this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
            img_url = db_config.SELECT("INTRO_LANDSCAPE");
            if (img_url.equals("")) {
                img_url = ResString.getResource_String(R.string.INTRO_LANDSCAPE);
            }
        } else {
            img_url = db_config.SELECT("INTRO_PORTRAIT");
            if (img_url.equals("")) {
                img_url = ResString.getResource_String(R.string.INTRO_PORTRAIT);
            }
        }


        ImageView intro_image = findViewById(R.id.imageView);
        GetFile getFile = new GetFile();
        // GetFile receives the URL and the target ImageView and fills the view from that URL.
        getFile.GetFile(this, img_url, intro_image);

        ImageButton btnClose = findViewById(R.id.btnClose);
        // The shared imageview layout is reused here, so its close button and text views are
        // hidden to leave only the picture.
        btnClose.setVisibility(View.GONE);

        TextView textview = findViewById(R.id.textInfo);
        textview.setVisibility(View.GONE);

        textview = findViewById(R.id.textTag);
        textview.setVisibility(View.GONE);
    }

    /**
     * Handles every server reply for this screen. Each reply must carry PROTOCOL, COMMAND, RESULT
     * and BODY. If any of them is missing or the text is not JSON, a JSONException is thrown and
     * the reply is only logged. Commands not listed in the switch are ignored.
     */
    private GetPost.GetPostListener receivePost = new GetPost.GetPostListener() {
        @Override
        public void onGetPosts(String url, String result)
        {
            JSONObject json ;
            try {
                json = new JSONObject(result);
                String PROTOCOL = json.getString("PROTOCOL");
                String COMMAND = json.getString("COMMAND");
                String RESULT = json.getString("RESULT");
                String BODY = json.getString("BODY");

                switch (COMMAND) {
                    case "CONFIG":
                        //기본 데이터 생성
                        DataBase.DB_Config.updateJSON_Data(BODY); //configuration table

                        // request family menu
                        try {
                            JSONObject tmp;

                            // Once the configuration is stored, the family menu and the main menu
                            // are requested one after the other; both replies return to this same
                            // listener.
                            tmp = new JSONObject();
                            tmp.put("GET_FAMILY", "");
                            getPost.setOnGetPostData(receivePost);
                            getPost.getData(iContext,"GET_FAMILY",
                                    ResString.getResource_String(R.string.Host_URL),
                                    tmp);

                        } catch (JSONException ignored) {}

                        // request menu
                        try {
                            JSONObject tmp;
                            tmp = new JSONObject();
                            tmp.put("GET_MENU", "");
                            getPost.setOnGetPostData(receivePost);
                            getPost.getData(iContext,"GET_MENU",
                                    ResString.getResource_String(R.string.Host_URL),
                                    tmp);

                        } catch (JSONException ignored) {}


                        break;

                    case "UPGRADE":
                        upgrade_id = BODY;
                        askUpgrade();
                        break;

                    case "MY_DEVICE":
                        new LogD("event",BODY);
                        break;

                    case "GET_FAMILY":
                        ConverterJSON converterJSON =new ConverterJSON();

                        // The parsed family menu is kept in the static ResString.F_MENU field for
                        // other screens.
                        ResString.F_MENU = converterJSON.JSON2FMENU(iContext,BODY);
                        break;

                    case "GET_MENU":
                        ConverterJSON converterJSON1 =new ConverterJSON();
                        // The menu is parsed into ResString.G_MENU and then written to the member
                        // table through the open dbHelper.
                        ResString.G_MENU = converterJSON1.JSON2MENU(BODY);
                        DataBase.DB_Member db_member; //member table
                        db_member = new DataBase.DB_Member(dbHelper.getMDB());
                        db_member.INSERT(ResString.G_MENU);

                        // Device info is sent only after the menu has arrived, so its reply
                        // follows the GET_MENU step.
                        sendDeviceInfo();

                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Intro.this);
                        // makeShortcut writes "isFirst" as "done"; before that the stored value
                        // defaults to the empty string, and the shortcut question is shown.
                        String isFirst = pref.getString("isFirst", "");
                        if (isFirst == "") {
                            askShortcut();
                        }
                        else {
                            // On later launches the splash stays up for 4000 ms (4 s) and then
                            // go_main runs; the flag lets onResume restore the post.
                            handler.postDelayed(go_main, 4000);
                            go_main_posted = true;
                        }

                        break;
                }

            } catch (JSONException e) {
                new LogD("receive", "CONFIG");
            }
        }
    };

    GetPost getPost = new GetPost();

    /**
     * Asks for WRITE_EXTERNAL_STORAGE through TedPermission. Loading starts only on grant; on
     * denial the missing permissions are shown in a toast and the activity closes.
     */
    private void checkTedPermission() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                init();

            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(Intro.this, "no permissions\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
                finish();
            }


        };

        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * Shows a dialog that cannot be dismissed without a choice. Both buttons finish this activity,
     * so go_main never runs on this path.
     */
    private void askUpgrade() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Intro.this);
        alertDialogBuilder.setMessage(ResString.STR_UPGRADE)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                        // Opens the store page for upgrade_id through the market: scheme, then
                        // closes the splash.
                        marketLaunch.setData(Uri.parse("market://details?id=" + upgrade_id));
                        startActivity(marketLaunch);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(this.getResources().getString(R.string.app_name));
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Asks whether to add a home-screen shortcut. Either answer schedules go_main 4000 ms later
     * and sets go_main_posted, and the dialog cannot be cancelled by tapping outside it.
     */
    private void askShortcut() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Intro.this);
        alertDialogBuilder.setMessage(ResString.STR_Q_SHOTCUT)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.postDelayed(go_main, 4000);
                        go_main_posted = true;
                        // The shortcut is created after go_main is posted, so a slow broadcast
                        // does not hold up the delayed launch.
                        makeShortcut();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handler.postDelayed(go_main, 4000);
                        go_main_posted = true;
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(this.getResources().getString(R.string.app_name));
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Builds a launcher intent for this activity and broadcasts an install-shortcut request with
     * the app name and icon, then records that the question has been answered.
     */
    private void makeShortcut() {
        Intent shortcutIntent = new Intent();
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The shortcut targets this splash activity, not MainActivity, so launching from it goes
        // through the same startup sequence.
        shortcutIntent.setClassName(getApplicationContext(), getClass().getName());
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher);
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        // The "duplicate" extra is false, asking the launcher not to add a second identical
        // shortcut.
        intent.putExtra("duplicate", false);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(intent);

        // 바로가기 중복 생성 방지
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        // Storing "done" means the shortcut question is not asked again, because the GET_MENU
        // branch then posts go_main directly; commit writes the value synchronously.
        editor.putString("isFirst", "done");
        editor.commit();
    }

}
