/*
 * Main screen that shows server posts in a staggered grid, pages in more when the user reaches the
 * bottom, switches tags from the navigation drawer, lists other apps in the options menu and shows
 * a banner ad. onCreate opens the database, copies config strings into ResString, builds the grid
 * and sends the first request; the reply goes through receivePost to setNew_Post, which saves,
 * appends and trims the list. Load_Flag is the shared state for paging: a bottom-of-list request
 * clears it, and a processed or unparsable reply sets it again. While it is clear, scroll and item
 * events are ignored.
 */
package com.velnelia.core;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.velnelia.core.data.ConverterJSON;
import com.velnelia.core.data.DataBase;
import com.velnelia.core.data.DbOpenHelper;
import com.velnelia.core.struct.E_Num;
import com.velnelia.core.struct.GalleryMenu;
import com.velnelia.core.struct.Post;
import com.velnelia.core.struct.ResString;
import com.velnelia.core.util.GetPackgeList;
import com.velnelia.core.util.GetPost;
import com.velnelia.core.util.GridLayoutAdapter;
import com.velnelia.core.util.LogD;
import com.velnelia.core.util.SetMenu;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the navigation listener so drawer selections arrive at onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private AdView mAdView;
    Handler handler = new Handler();
    /**
     * Runs hideBannerAd through the static appActivity, which setAds assigns; hideBannerAd also
     * removes any pending post of this runnable from handler.
     */
    Runnable hide_admob = new Runnable() {
        @Override
        public void run() {
            MainActivity.appActivity.hideBannerAd();
        }
    };


    /**
     * Static handle to the live instance, assigned in setAds only when AD_SHOW is nonzero; the
     * static Native_ methods reach the activity through it.
     */
    public static MainActivity appActivity;
    /**
     * Callback the grid adapter uses to report item events by Rv_ID and adapter position;
     * receiveItem_Event implements it.
     */
    public interface OnEventListener { public void onEvent(E_Num.Rv_ID id, int i); }
    RecyclerView rvMain;
    /**
     * Column count: it starts at 2, and getDisplayMetrics replaces it from the screen width.
     */
    int spanCount = 2;
    int saveY = 0;
    /**
     * Counts DOWN_SUCESS events and wraps back to 0 when it reaches REQUEST_NUM.
     */
    int get_image_count = 0;


    GetPost getPost = new GetPost() ;
    /**
     * The adapter is built over this same list, so each add or remove here is paired with the
     * matching notify call on myRecyclerAdapter.
     */
    ArrayList<Post> clsPost = new ArrayList<>();
    JSONObject jsonDevice = new JSONObject();

    Toolbar mToolbar = null;
    AppBarLayout mBarlayout = null;
    StaggeredGridLayoutManager myLayoutManager = null;
    GridLayoutAdapter myRecyclerAdapter = null;


    ImageView imageLoading = null;


    public static Context mContext;

    /*
    * DATA BASE
    * */
    DbOpenHelper dbHelper = new DbOpenHelper(this);
    /**
     * These table helpers are created in onCreate over one shared database handle.
     */
    DataBase.DB_Device db_device = null;
    DataBase.DB_Post db_post = null;
    DataBase.DB_Post_Like db_post_like = null;
    DataBase.DB_Member db_member = null;
    DataBase.DB_Config db_config =null;

    /**
     * Set true only by onAdLoaded; showBannerAd and hideBannerAd change the ad view's visibility
     * only once it is set.
     */
    boolean isLoadedBannerAd = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staggered_view);

        setAds();

        mContext = this;
        mBarlayout = findViewById(R.id.appBarLayout);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        //툴바 변경
        ActionBar actionBar = getSupportActionBar();
        // Replaces the home-as-up arrow with the gallery drawable.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_gallery);
        //백버튼 추가
        actionBar.setDisplayHomeAsUpEnabled(true);

        //메뉴설정
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState runs after the listener is added, so the toolbar icon matches the drawer's
        // current open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        /**
         *  DATA BASE
         */
        DbOpenHelper helper = new DbOpenHelper(this);
        // Opened before any getMDB call; all five table helpers share this handle.
        helper.open();
        db_device = new DataBase.DB_Device(this,helper.getMDB());
        db_post = new DataBase.DB_Post(this,helper.getMDB());
        db_post_like = new DataBase.DB_Post_Like(this, helper.getMDB()) ;
        db_member =  new DataBase.DB_Member(helper.getMDB());
        db_config = new DataBase.DB_Config(helper.getMDB());


        // Each config row's C_KEY and C_VALUE are handed to ResString.setLang_String, and the
        // cursor is closed after the last row.
        Cursor cursor = helper.getMDB().rawQuery( DataBase.DB_Config.SELECT(), null);
        while (cursor.moveToNext()) {
            String key = cursor.getString(cursor.getColumnIndex("C_KEY"));
            String val = cursor.getString(cursor.getColumnIndex("C_VALUE"));
            ResString.setLang_String(key,val);
        }
        cursor.close();

        imageLoading = findViewById(R.id.imageLoading) ;
        // Animated waiting image. request_new_post shows it, and setNew_Post or a parse failure
        // hides it.
        Glide.with(this).load(R.mipmap.ic_waiting).into(new GlideDrawableImageViewTarget(imageLoading));

        // The grid must exist before getDisplayMetrics, which sets the span on myLayoutManager,
        // the manager that setStaggeredGridLayout creates.
        setStaggeredGridLayout();
        getDisplayMetrics();

        // Registered before the first request so its reply reaches receivePost.
        getPost.setOnGetPostData(receivePost);


        // The first page is requested for whatever REQUEST_TAG currently holds.
        request_new_post();
        // G_MENU is also what onNavigationItemSelected indexes with the selected item's id.
        ResString.G_MENU =  DataBase.DB_Member.getMember();
        new SetMenu(this,navigationView,ResString.G_MENU);

        MobileAds.initialize(this, ResString.getResource_String(R.string.Admob_ID));
    }

    /**
     * Builds a new layout manager and adapter over clsPost and attaches them to rvMain. It runs
     * from onCreate and on every tag change. The new manager takes the spanCount field, so the
     * width-based count from the last getDisplayMetrics carries over.
     */
    private void setStaggeredGridLayout() {
        myLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        myRecyclerAdapter = new GridLayoutAdapter(clsPost);
        myRecyclerAdapter.setParant_Context(getApplicationContext());
        rvMain = findViewById(R.id.rvMain);
        rvMain.setLayoutManager(myLayoutManager);
        rvMain.setAdapter(myRecyclerAdapter);
        myRecyclerAdapter.setOnPostListener(receiveItem_Event);
        rvMain.addOnScrollListener(receiveScroll_Event);
        rvMain.removeAllViewsInLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Every orientation falls to default, so any configuration change recomputes the column
        // count from the new width.
        switch (newConfig.orientation) {
            default:
                getDisplayMetrics();
        }
    }

    @Override protected void onDestroy() {
        new LogD("OOMTEST","onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // item id is the index into F_MENU, used by onOptionsItemSelected
        int i = 0;
        // Entries whose Sign equals this app's package are skipped, but i still advances, so each
        // item id stays its F_MENU index; if entry 1 is this app, items get ids 0 and 2.
        for (GalleryMenu item : ResString.F_MENU) {
            if(item.Sign.equals(getApplication().getPackageName()) == false) {
                menu.add(R.id.group_family, i, 0, item.Title);
            }
            i++;
        }



        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Launch the selected app if installed, otherwise open its market page.
        int id = item.getItemId();
        // The entry's Sign is used as a package name.
        String uri = ResString.F_MENU.get(id).Sign;
        if(new GetPackgeList().getPackgeList(this,uri)){
            PackageManager packageManager = getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else{
            Intent go = new Intent(Intent.ACTION_VIEW);
            go.setData(Uri.parse("market://details?id="+uri));
            startActivity(go);
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // REQUEST_TAG changes for every entry, the privacy and downloads entries included, and the
        // next request_new_post sends it.
        ResString.REQUEST_TAG = ResString.G_MENU.get(id).Sign;

        // The privacy sign opens ShowText and the downloads sign opens the system downloads view.
        // Any other sign is treated as a tag: the list is emptied, the grid rebuilt and the first
        // page requested.
        if(ResString.REQUEST_TAG.equals(ResString.STR_PRIVACY)) {
            Intent go2Privacy = new Intent(getApplicationContext() , ShowText.class);
            startActivity(go2Privacy);
        } else if(ResString.REQUEST_TAG.equals(ResString.STR_DM)){
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            startActivity(intent);
        } else {
            clsPost.clear();
            for(int i = 0 ; i < clsPost.size() ; i ++) clsPost.remove(i);
            setStaggeredGridLayout();
            request_new_post();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Back, with the drawer closed, shows the quit confirmation and is consumed by returning true.
     * Other keys, and back with the drawer open (onBackPressed closes it), take the default path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if(keyCode != KeyEvent.KEYCODE_BACK || drawer.isDrawerOpen(GravityCompat.START)) return super.onKeyDown(keyCode, event);
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MainActivity.this);
        // OK finishes the activity; the negative button only cancels the dialog.
        alert_confirm.setMessage(ResString.STR_Q_QUIT).setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
            }
        }).setNegativeButton(android.R.string.no,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
        });

        AlertDialog alert = alert_confirm.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setIcon(R.mipmap.ic_launcher);
        alert.show();
        return true;
    }

    /**
     * Shows the loading image, and the banner if loaded, then sends GET_POST to Host_URL with the
     * page size and current tag; the reply comes back through receivePost.
     */
    private void request_new_post(){
        showBannerAd();
        JSONObject body = new JSONObject();
        try {
            // The page size is sent as a string, not a number.
            body.put("REQUEST_NUM", String.valueOf(ResString.REQUEST_NUM));
            body.put("tag", ResString.REQUEST_TAG);
        }
        catch (JSONException e) {
        }

        getPost.getData(this, "GET_POST", ResString.getResource_String(R.string.Host_URL), body);
    }

    /**
     * Each post is saved when save is true, then appended and announced one at a time, so
     * clsPost.size()-1 is always the new item's position.
     */
    private void setNew_Post(ArrayList<Post> new_posts, boolean save) {
        for (Post item : new_posts) {
            if(save == true) DataBase.DB_Post.INSERT(item);
            clsPost.add(item);
            myRecyclerAdapter.notifyItemInserted( clsPost.size()-1 );
        }

        // Trims when the list plus one more page would exceed MAX_SAVE. With REQUEST_NUM 10 and
        // MAX_SAVE 50, a list of 45 gives 55 > 50, so the REMOVE_SHOW oldest posts are taken from
        // the front; with REMOVE_SHOW 20, 25 remain.
        if(clsPost.size() + ResString.REQUEST_NUM > ResString.MAX_SAVE) {
            for(int i = 0 ; i < ResString.REMOVE_SHOW ; i++) {
                clsPost.remove(0);
                myRecyclerAdapter.notifyItemRemoved(0);
            }

            /** SCROLL POSITION MANUAL SET */
            int loopcount = clsPost.size();
            for(; loopcount > 0 ;  ) {
                myRecyclerAdapter.notifyItemChanged(loopcount);
                new LogD("notifyItemChanged",String.format("[%s]",loopcount));
                loopcount--;
            }
            myLayoutManager.scrollToPosition(clsPost.size()-3);
        }
        // Hides the loading image only after the new page is in the list.
        imageLoading.setVisibility(View.GONE);
        // Reopens paging, as a reply that does not parse does in receivePost.
        Load_Flag = true;
    }

    /**
     * When scrolling settles and the list cannot scroll further down, Load_Flag is cleared and the
     * next page requested. The flag stays clear until a reply is handled, so repeated bottom
     * events send only one request.
     */
    private RecyclerView.OnScrollListener receiveScroll_Event  = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if(Load_Flag == false) return;
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(Load_Flag == false) return;

            if (!recyclerView.canScrollVertically(1) && Load_Flag) {
                Load_Flag = false;
                request_new_post();
                new LogD("request","NEW POST");
            }
        }
    };

    /**
     * Ignores events while a page request is pending or when the position is past the list's end.
     */
    private OnEventListener receiveItem_Event = new OnEventListener() {
        @Override
        public void onEvent(E_Num.Rv_ID id, int position) {
            if(Load_Flag == false) return;
            if(position >= clsPost.size()) return;

            switch (id) {
                case IMG_THUMB: {
                    if(Load_Flag ) {
                        new LogD("POSITION",String.format(" [ %s / %s ]",position,clsPost.size()));
                        Intent intent = new Intent(getApplicationContext(), ShowImage.class);
                        // putExtra with a Post object needs Post to be Serializable or Parcelable.
                        intent.putExtra("postData", clsPost.get(position));
                        intent.putExtra("postPosition", position);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } break;

                case DOWN_SUCESS: {
                    get_image_count ++;
                    // The counter resets to 0 once it reaches REQUEST_NUM.
                    if(get_image_count == ResString.REQUEST_NUM) {
                        get_image_count = 0;
                    }
                }break;
                default: break;
            }
        }
    };

    /**
     * True when no page request is pending. The first request from onCreate does not clear it.
     */
    boolean Load_Flag = true;


    /**
     * Parses the reply envelope. Only a GET_POST body is converted to posts and passed to
     * setNew_Post with saving on; HAND_SHAKE is logged and TAG or unknown commands are ignored,
     * leaving Load_Flag as it was.
     */
    private GetPost.GetPostListener receivePost = new GetPost.GetPostListener() {
        @Override
        public void onGetPosts(String URL, String result) {
            try {
                JSONObject jRoot = new JSONObject(result);
                // PROTOCOL, COMMAND, RESULT and BODY must all be present. A missing one throws,
                // and the whole response is dropped in the catch, which reopens paging.
                String protocol = jRoot.getString("PROTOCOL");

                String command = jRoot.getString("COMMAND");
                String cmd_result = jRoot.getString("RESULT");
                String json_body = jRoot.getString("BODY");
                ArrayList<Post> new_post;
                switch (command) {
                    case "HAND_SHAKE":
                        Log.d("event",result);
                        break;
                    case "TAG":
                        break;
                    case "GET_POST":
                        ConverterJSON convJSON = new ConverterJSON();
                        new_post = convJSON.JSON2POST(json_body);
                        setNew_Post(new_post, true);
                        break;
                }
            } catch (JSONException e) {
                // A reply that fails to parse still hides the loading image and reopens paging, so
                // the list can request again.
                imageLoading.setVisibility(View.GONE);
                Load_Flag = true;
            }
        }
    };


    private void hideViews() {
        // Slides the toolbar up by its own height with accelerating motion; showViews returns it
        // to 0 with decelerating motion.
        mToolbar.animate().translationY(-mToolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    private void showViews() {
        mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    /**
     * Picks the column count from the pixel width with integer division. Above 1600 the width is
     * divided by 500, above 800 by 400, otherwise by 360. So 2560 gives 5, 1080 gives 2 and 720
     * gives 2.
     */
    private void getDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        //현재 크기
        int width = displayMetrics.widthPixels;


        if(width > 1600){
            spanCount = width / 500;
        }
        else if(width > 800 ){
            spanCount = width / 400;
        }
        else {
            spanCount = width / 360;
        }

        myLayoutManager.setSpanCount(spanCount);


    }

    /**
     * Does nothing when AD_SHOW is 0. Otherwise it stores this instance in appActivity and loads a
     * banner request into adView. The listener marks the ad loaded and shows it; the other
     * callbacks only log.
     */
    private void setAds() {
        if (ResString.AD_SHOW == 0) return;
        appActivity =this;
        MobileAds.initialize(this, ResString.getResource_String(R.string.Admob_ID));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                isLoadedBannerAd = true;
                showBannerAd();
                Log.i("Ads", "onAdLoaded");
            }

            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
            }
        });
    }

    public void showBannerAd() {
        // The loading image becomes visible whatever AD_SHOW holds; the ad view is shown only
        // after a successful load.
        if(ResString.AD_SHOW == 0) imageLoading.setVisibility(View.VISIBLE);
        imageLoading.setVisibility(View.VISIBLE);
        if(isLoadedBannerAd && mAdView != null) mAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the ad view and drops any pending hide_admob post.
     */
    public void hideBannerAd() {
        if(isLoadedBannerAd && mAdView != null) mAdView.setVisibility(View.GONE);
        handler.removeCallbacks(hide_admob);
        mAdView.setVisibility(View.GONE);
    }

    /**
     * Runs showBannerAd on the UI thread, so callers on other threads can use it. appActivity must
     * already be set, which setAds does only when ads are enabled.
     */
    public static void Native_ShowBannerAd() {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                appActivity.showBannerAd();
            }
        });
    }

    /**
     * Runs hideBannerAd on the UI thread through appActivity, with the same precondition as
     * Native_ShowBannerAd.
     */
    public static void Native_HideBannerAd() {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                appActivity.hideBannerAd();
            }
        });
    }

}
