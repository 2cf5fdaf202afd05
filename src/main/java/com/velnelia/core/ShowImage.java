/*
 * Shows one post's image full screen from a serialized Post passed under "postData", and lets the
 * user like, report or download it. The like, report, download and count requests all go out
 * through one GetPost, and receivePost handles every reply by its COMMAND field: it updates the
 * heart, continues a report, or stores a new download count. The remaining download count lives in
 * the static ResString.DOWNLOAD_PHOTO and in the config table under "DOWN_COUNT". download_flag
 * decides whether a click downloads at once or first offers a rewarded video ad, whose reward asks
 * the server for more downloads.
 */
package com.velnelia.core;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.velnelia.core.data.DataBase;
import com.velnelia.core.data.DbOpenHelper;
import com.velnelia.core.data.StrFormat;
import com.velnelia.core.struct.Post;
import com.velnelia.core.struct.ResString;
import com.velnelia.core.util.DialMember;
import com.velnelia.core.util.DialReport;
import com.velnelia.core.util.GetFile;
import com.velnelia.core.util.GetPost;
import com.velnelia.core.util.LogD;
import com.velnelia.core.util.TouchImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowImage extends AppCompatActivity {
    LogD logD = new LogD();

    /**
     * Built with this activity as context before onCreate runs. It is opened in onCreate and
     * closed in onDestroy, and its database backs db_post_like.
     */
    DbOpenHelper dbHelper = new DbOpenHelper(this);
    /**
     * Assigned in onCreate only after dbHelper.open(), because it needs the open database handle.
     * The like button uses it to add or delete this post locally.
     */
    DataBase.DB_Post_Like db_post_like = null;

    /**
     * One request sender shared by the like, report, download and count requests. All replies
     * reach the single receivePost listener registered in onCreate, so they are told apart only by
     * COMMAND.
     */
    GetPost getPost = new GetPost();
    ImageButton btnMenu = null;
    ImageButton btnDownload = null;
    ImageButton btnReport = null;
    ImageButton btnLike;
    /**
     * Tracks the heart icon: true shows ic_heart_32 and false shows ic_heart_32_b. It is set from
     * the local table in onCreate and from the server's LIKE_THIS reply, never directly by a
     * click.
     */
    boolean Like_Value = false;

    ImageButton btnLeft = null;
    ImageButton btnCenter = null;
    ImageButton btnRight = null;

    /**
     * Shows the remaining download count and is rewritten from ResString.DOWNLOAD_PHOTO each time
     * the count changes.
     */
    TextView textCount = null;
    // 회원이름 받았나 안받았나?
    boolean getMember_Tag = false;

    // 다운로드 되는지 안되는지
    boolean download_flag = false;
    /**
     * Set to true by completeReceiver when a completion broadcast arrives; nothing in this class
     * sets it back to false.
     */
    boolean download_done = false;

    final TouchImageView imgZoom = null;
    private DownloadManager dm;
    private long enqueue;

    // Add a RewardedVideoAd variable to the Activity class.
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * The post being shown, read from the intent in onCreate. Its IDX, BIG_URL and TAG feed every
     * request and the download.
     */
    private Post post_data;

    /**
     * Returns the text after the last '.', so "a/b.jpg" gives "jpg". With no dot, lastIndexOf
     * returns -1 and the whole string comes back. A trailing dot gives an empty string, which is
     * returned as "".
     */
    public static String getExtension(String fileStr){
        String ext = fileStr.substring(fileStr.lastIndexOf(".")+1,fileStr.length());
        if(TextUtils.isEmpty(ext)){
            return "";
        }else{
            return ext;
        }
    }

    /**
     * On a download-complete broadcast, queries DownloadManager for the row whose id is enqueue
     * and reads its status column.
     */
    class downReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())){
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(enqueue);
                Cursor cursor = dm.query(query);
                if(cursor.moveToFirst()){
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
            }
        }
    }

    /**
     * Registered in onResume for ACTION_DOWNLOAD_COMPLETE. It reacts to every completion broadcast
     * it receives, whatever the download id, by setting download_done and showing the STR_D_END
     * toast.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(!download_done)
            download_done = true;
        Toast.makeText(context, ResString.STR_D_END, Toast.LENGTH_SHORT).show();
    }
};
    /**
     * Pairs with the registration in onResume. Unregistering a receiver that is not registered
     * throws IllegalArgumentException, so these two calls must stay in matching lifecycle methods.
     */
    @Override protected void onPause() {
        super.onPause();
        unregisterReceiver(completeReceiver);
    }

    /**
     * Closes the helper opened in onCreate before the superclass teardown runs.
     */
    @Override protected void onDestroy() {
        dbHelper.close();
        super.onDestroy();
    }

    /**
     * Builds the screen, starts loading the large image, wires the buttons, sets the like state
     * from the local table, and picks download_flag from the stored count and the ad setting.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        post_data = (Post) getIntent().getSerializableExtra("postData");
        setContentView(R.layout.imagezoom);

        dbHelper.open();
        // Must come after dbHelper.open(), because getMDB() supplies the database this wrapper
        // works on.
        db_post_like = new DataBase.DB_Post_Like(this, dbHelper.getMDB());

        // Animated Gif 를 위한 imageView setting(로딩..)
        final ImageView imgLoading = findViewById(R.id.imgLoading);
        final TouchImageView imageView = findViewById(R.id.imageView);
        GlideDrawableImageViewTarget gifImage = new GlideDrawableImageViewTarget(imgLoading);
        // GlideDrawableImageViewTarget lets Glide play the animated waiting resource inside
        // imgLoading.
        Glide.with(this).load(R.mipmap.ic_waiting).into(gifImage);

        GetFile get_File = new GetFile();
        // When GetFile reports back, the loading animation is hidden and the menu button appears.
        get_File.setOnGetFile(new GetFile.GetFileListener() {
            @Override
            public void onGetFile(String result) {
                // progress 제거 , 메뉴 버튼 보이기!
                imgLoading.setVisibility(View.GONE);
                btnMenu.setVisibility(View.VISIBLE);
            }
        });

        // Loads the image at post_data.BIG_URL into imageView. The logo set just below is drawn
        // centred in the same view.
        get_File.GetFile(getApplicationContext(), post_data.BIG_URL, imageView);

        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_logo));

        TextView txtTag = findViewById(R.id.textTag);
        StrFormat str_Format = new StrFormat();
        // StrFormat builds the tag line shown under the image from the post's fields.
        String tagText =str_Format.setTag(post_data);
        txtTag.setText(tagText);

        ImageButton btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
        // Registers the reply handler before any button below can send a request.
        getPost.setOnGetPostData(receivePost);
        btnMenu = findViewById(R.id.btnMenu);
        final LinearLayout subMenu = findViewById(R.id.subMenu);

        textCount = findViewById(R.id.textCount);
        // Loads the stored count into ResString.DOWNLOAD_PHOTO, which the count text and the
        // download_flag choice below both read.
        getDownloadCount();
        textCount.setText(String.valueOf(ResString.DOWNLOAD_PHOTO));

        // menu_flag is static in ResString, so each newly opened image keeps the submenu open or
        // collapsed as it was last left. A scale of 1 shows the submenu and 0 collapses it.
        if(ResString.menu_flag) {
            btnMenu.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_up_float));
            subMenu.setScaleY(1);
        }
        else {
            btnMenu.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_down_float));
            subMenu.setScaleY(0);
        }
        btnMenu.setOnClickListener(new clickMenu());

        btnDownload = findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(new clickDownload());

        btnReport = findViewById(R.id.btnReport);
        btnReport.setOnClickListener(new clickReport());

        btnLike = findViewById(R.id.btnLike);
        btnLike.setOnClickListener(new clickLike());

        btnLeft = findViewById(R.id.btnLeft);
        btnCenter = findViewById(R.id.btnCenter);
        btnCenter.setOnClickListener(new clickCenter("COMM_FACE"));
        btnRight = findViewById(R.id.btnRight);
        btnRight.setOnClickListener(new clickRight("COMM_DROP"));

        // Like Update
        if(db_post_like.CHECK_IDX_DAY(Integer.parseInt(post_data.IDX))) {
            // The heart shows as liked when CHECK_IDX_DAY finds this post's numeric IDX in the
            // local like table.
            Like_Value = true;
            btnLike.setImageResource(R.mipmap.ic_heart_32);
        }
        else {
            Like_Value = false;
            btnLike.setImageResource(R.mipmap.ic_heart_32_b);
        }
        // Forces a redraw so the chosen heart image appears at once.
        btnLike.invalidate();

        imgLoading.setVisibility(View.GONE);

        // download flag
        if(ResString.DOWNLOAD_PHOTO == 0) {
            // A zero count with ads on locks downloads until a reward: Mobile Ads is initialized
            // with the app id, and the rewarded ad is created and loaded. For example, a count of
            // 3, or 0 with AD_CHECK false, sets download_flag to true and a click downloads
            // directly.
            if (ResString.AD_CHECK) {
                // Use an activity context to get the rewarded video instance. Create Admob AD!!!
                MobileAds.initialize(getApplicationContext(), ResString.getResource_String(R.string.Admob_ID));

                initRewardedVideoAd();
                // download_flag becomes false only after initRewardedVideoAd has created
                // mRewardedVideoAd (here or in setDownloadCount), so showRewardedVideoAd can use it.
                download_flag = false;
            } else {
                download_flag = true;
            }
        }
        else {
            download_flag = true;
        }
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Registers the completion receiver that onPause removes, so broadcasts are received only
     * while the activity is in the foreground.
     */
    @Override protected void onResume() {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(completeReceiver, intentFilter);
        super.onResume();
    }

    // AdMob Functions =========================================================================
    public void initRewardedVideoAd() {
        // Create a RewardedVideoAd by getting a RewardedVideoAd instance from the MobileAds class.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // On a reward, the reward's type and amount go to the server as a DOWN_COUNT request. When
        // the ad closes, the next ad is loaded so another one can be shown later.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                askDownloadCount(rewardItem.getType(), rewardItem.getAmount());
                Toast.makeText(getApplicationContext(), ResString.STR_REWARD_DONE, Toast.LENGTH_SHORT).show();
                // Reward the user.

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                ShowImage.this.loadRewardedVideoAd();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }
        });
        // Starts loading the first ad right away, so it may be ready by the time the user taps
        // download.
        loadRewardedVideoAd();
    }
    /**
     * Needs mRewardedVideoAd to have been created by initRewardedVideoAd. The ad unit comes from
     * the Reward_ID string resource.
     */
    public void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(ResString.getResource_String(R.string.Reward_ID),
                new AdRequest.Builder().build());
    }

    /**
     * Shows the ad only if it has finished loading; otherwise the tap does nothing and no reward
     * follows.
     */
    public void showRewardedVideoAd() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }
    // AdMob Functions END ---------------------------------------------------------------------

    private GetPost.GetPostListener receivePost = new GetPost.GetPostListener() {
        // Each reply is a JSON object with PROTOCOL, COMMAND, RESULT and BODY. For LIKE_THIS and
        // DOWN_COUNT, BODY is itself a JSON string. A reply that is not JSON or lacks a key is
        // swallowed by the catch, and state stays unchanged. Commands not listed fall through the
        // switch.
        @Override
        public void onGetPosts(String _resURL, String _resJSON) {
            try {
                JSONObject resJSON = new JSONObject(_resJSON);
                String PROTOCOL = resJSON.getString("PROTOCOL");
                String COMMAND = resJSON.getString("COMMAND");
                String RESULT = resJSON.getString("RESULT");
                String BODY = resJSON.getString("BODY");

                switch (COMMAND) {
                    // Only this reply changes the icon. RESULT "ON" marks the post liked and any
                    // other value unliked, even though clickLike has already changed the local
                    // table.
                    case "LIKE_THIS" : new LogD("Like this response", BODY);
                        JSONObject like_result = new JSONObject(BODY);
                        if(like_result.getString("RESULT").equals("ON")) {
                            Like_Value = true;
                            btnLike.setImageResource(R.mipmap.ic_heart_32);
                        }
                        else {
                            Like_Value = false;
                            btnLike.setImageResource(R.mipmap.ic_heart_32_b);
                        }
                        break;
                    // getMember_Tag is set in clickReport when the reason was "2"; in that case
                    // the member-name dialog opens. Any other reason closes the activity.
                    case "REPORT" :
                        if(getMember_Tag){
                            rptMember();
                        }
                        else {
                            finish();
                        }
                        break;
                    // Finishes the activity once the member tag report has been answered.
                    case "REPORT_TAG" :
                        finish();
                        break;
                    // The server's count, for example {"RESULT":5}, goes through setDownloadCount,
                    // which stores it and updates download_flag and the count text.
                    case "DOWN_COUNT" :
                        // int 값으로 정제해서 받고... 나머지 갯수를 처리하면 될 듯!
                        JSONObject down_count = new JSONObject(BODY);
                        int newCount =down_count.getInt("RESULT");
                        setDownloadCount(newCount);
                        break;
                }
            } catch (JSONException e) {}
        }
    };
    /* DIALOG SHOW AND RESULT======================================================================== */
    private void rptMember() {
        // Opens DialMember seeded with the post's TAG. On dismiss, the tag read back from the
        // dialog is sent as a REPORT_TAG request with the post IDX, and that reply finishes the
        // activity.
        final DialMember mCustomDialog = new DialMember(ShowImage.this, "멤버이름");
        mCustomDialog.show();
        mCustomDialog.setPost_Tag(post_data.TAG);
        mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                String reportMemberTag = mCustomDialog.getPost_Tag();
                if(reportMemberTag != "") {
                    try {
                        JSONObject body = new JSONObject();
                        // "post_idx".toUpperCase() yields "POST_IDX", the key that every request
                        // in this class uses for the post id.
                        body.put("post_idx".toUpperCase(), post_data.IDX);
                        body.put("TAG".toUpperCase(), reportMemberTag);
                        getPost.getData(ShowImage.this, "REPORT_TAG", ResString.getResource_String(R.string.Host_URL), body );
                    } catch (JSONException e) {}
                }
            }
        }); }
    /* DIALOG SHOW AND RESULT END ================================================================== */
    class clickLike implements View.OnClickListener {
        /**
         * Flips the like. If Like_Value is true, the row is deleted by IDX and RESULT "OFF" is
         * sent; otherwise the post is inserted and "ON" is sent. Like_Value and the icon are left
         * for the LIKE_THIS reply to set.
         */
        @Override
        public void onClick(View v) {
            try {
                JSONObject bodyObj = new JSONObject();
                String likeOnOff = "";

                if(Like_Value) {
                    likeOnOff = "OFF";
                    db_post_like.DELETE_IDX(Integer.parseInt( post_data.IDX));
                }
                else {
                    likeOnOff = "ON";
                    db_post_like.INSERT(post_data);
                }
                bodyObj.put("post_idx".toUpperCase(), post_data.IDX);
                bodyObj.put("RESULT", likeOnOff);
                getPost.getData(ShowImage.this, "LIKE_THIS", ResString.getResource_String(R.string.Host_URL), bodyObj );
            } catch (JSONException e) {}
        }
    }

    class clickReport implements View.OnClickListener {
        /**
         * Shows DialReport and, on dismiss, sends a REPORT request with the chosen reason under
         * RESULT. Reason "2" sets getMember_Tag, so the REPORT reply then asks for a member name
         * instead of closing the activity.
         */
        @Override
        public void onClick(View v) {
            final DialReport mCustomDialog = new DialReport(ShowImage.this, ResString.STR_REPORT);
            mCustomDialog.show();
            mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    String reportIdx = mCustomDialog.getmReport_IDX();
                    if(reportIdx != "") {
                        try {
                            JSONObject body = new JSONObject();
                            body.put("post_idx".toUpperCase(), post_data.IDX);
                            body.put("RESULT".toUpperCase(), reportIdx);
                            getPost.getData(ShowImage.this, "REPORT", ResString.getResource_String(R.string.Host_URL), body );

                        } catch (JSONException e) {}
                        if(reportIdx.equals("2")) {
                            getMember_Tag = true;
                        }
                        else {
                            getMember_Tag = false;
                        }
                    }
                }
            });
        }
    }

    class clickLeft implements View.OnClickListener {
        String command = "";
        clickLeft(String _command) { command = _command; }
        @Override public void onClick(View v) {
        }
    }

    class clickCenter implements View.OnClickListener {
        String command = "";
        clickCenter(String _command) { command = _command; }
        @Override public void onClick(View v) {
        }
    }

    class clickRight implements View.OnClickListener {
        String command = "";
        clickRight(String _command) { command = _command; }
        @Override public void onClick(View v) {
        }
    }

    /**
     * Toggles the static menu_flag and animates the submenu's scaleY between 1 and 0 with an
     * accelerate factor of 2. When collapsing, the download and report buttons are hidden only at
     * animation end, so they shrink with the menu. When expanding, they are shown at the start, so
     * they grow into view.
     */
    class clickMenu implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Looked up again here, because the subMenu local in onCreate is not in scope in this
            // class.
            final LinearLayout subMenu = findViewById(R.id.subMenu);
            if(ResString.menu_flag) {
                btnMenu.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_down_float));
                ResString.menu_flag = false;
                subMenu.animate()
                        .scaleY(0)
                        .setInterpolator(new AccelerateInterpolator(2.0f))
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                btnDownload.setVisibility(View.GONE) ;
                                btnReport.setVisibility(View.GONE) ;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });

            } else {
                btnMenu.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_up_float));
                ResString.menu_flag = true;
                subMenu.animate()
                        .scaleY(1)
                        .setInterpolator(new AccelerateInterpolator(2.0f))
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                btnDownload.setVisibility(View.VISIBLE) ;
                                btnReport.setVisibility(View.VISIBLE) ;
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
            }
        }
    }

    /**
     * Opens a separate helper on the config table and loads "DOWN_COUNT" into
     * ResString.DOWNLOAD_PHOTO. An empty result gives 0 and a negative one is raised to 0, so "-2"
     * becomes 0 and "5" becomes 5. A non-numeric value makes parseInt throw NumberFormatException.
     */
    private void getDownloadCount(){
        DbOpenHelper dbHelper = new DbOpenHelper(this);
        dbHelper.open();

        DataBase.DB_Config db_config = new DataBase.DB_Config(dbHelper.getMDB());
        // DB에 Count 항목 있는지 여부 확인!
        String resultCount = db_config.SELECT("DOWN_COUNT");
        if(resultCount == ""){
            ResString.DOWNLOAD_PHOTO = 0;
        }
        else {
            ResString.DOWNLOAD_PHOTO = Integer.parseInt(resultCount);
            if(ResString.DOWNLOAD_PHOTO<0){
                ResString.DOWNLOAD_PHOTO = 0;
            }
        }
    }
    /**
     * Writes the new count to the config table and to the static field, then sets download_flag
     * and refreshes the count text.
     */
    private void setDownloadCount(int newCount){
        DbOpenHelper dbHelper = new DbOpenHelper(this);
        dbHelper.open();
        DataBase.DB_Config db_config = new DataBase.DB_Config(dbHelper.getMDB());
        db_config.UPDATE("DOWN_COUNT", String.valueOf(newCount));
        ResString.DOWNLOAD_PHOTO = newCount;
        // Only a positive count enables downloads; with ads on, a count of zero or less locks them
        // until a reward.
        if(ResString.DOWNLOAD_PHOTO > 0){
            // For example, a count of 2 enables downloads. A count of 0 with ads off leaves
            // download_flag at whatever value it already had.
            download_flag = true;
        }
        else if(ResString.AD_CHECK){
            // Creates the ad when the count first reaches zero after onCreate started with a
            // positive count, so the ad prompt has an instance to show.
            if(mRewardedVideoAd == null) initRewardedVideoAd();
            download_flag = false;
        }
        textCount.setText(String.valueOf(ResString.DOWNLOAD_PHOTO));
    }

    /**
     * Asks the server for more downloads, sending the post IDX, the reward type as AD_SHOW and the
     * amount as REQUEST_NUM. The DOWN_COUNT reply carries the new count.
     */
    private void askDownloadCount(String adtype, int amout){
        try {
            JSONObject bodyObj = new JSONObject();
            bodyObj.put("post_idx".toUpperCase(), post_data.IDX);
            bodyObj.put("AD_SHOW".toUpperCase(), adtype);
            bodyObj.put("REQUEST_NUM".toUpperCase(), amout);

            getPost.getData(ShowImage.this, "DOWN_COUNT", ResString.getResource_String(R.string.Host_URL), bodyObj );

        } catch (JSONException e) {}
    }

    /**
     * First sends a DOWNLOAD request for the post, then queues the system download. The file name
     * is the last path segment of BIG_URL with one fixed substring replaced by the lowercase
     * TEAM_NAME, so ".../x/abc.jpg" is saved as "abc.jpg" under DCIM. The download is allowed over
     * Wi-Fi or mobile data but not while roaming, and a notification shows progress and
     * completion.
     */
    private void startDownload(){
        try {
            JSONObject bodyObj = new JSONObject();
            bodyObj.put("post_idx".toUpperCase(), post_data.IDX);
            getPost.getData(ShowImage.this, "DOWNLOAD".toUpperCase(), ResString.getResource_String(R.string.Host_URL), bodyObj );
            // 다운 받아야함!
            try {
                // 이름 짤라내고,
                String filename = post_data.BIG_URL.substring(post_data.BIG_URL.lastIndexOf('/')+1, post_data.BIG_URL.length() );

                filename = filename.replace( "tumblr" ,ResString.getResource_String(R.string.TEAM_NAME).toLowerCase());
                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                Uri Download_Uri = Uri.parse(post_data.BIG_URL);
                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

                //Restrict the types of networks over which this download may proceed.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                //Set whether this download may proceed over a roaming connection.
                request.setAllowedOverRoaming(false);
                //Set the title of this download, to be displayed in notifications (if enabled).
                request.setTitle(filename);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                //Set the local destination for the downloaded file to a path within the public external storage directory
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, File.separator+ filename );
                // The count is decremented only after enqueue succeeds; an exception here skips
                // the decrement and is swallowed by the catch.
                downloadManager.enqueue(request);
                ResString.DOWNLOAD_PHOTO--;

                textCount.setText(String.valueOf(ResString.DOWNLOAD_PHOTO));
                // Persists the decremented count. For example, going from 1 to 0 with ads on
                // clears download_flag, so the next tap offers the ad.
                setDownloadCount(ResString.DOWNLOAD_PHOTO);
                Toast.makeText(getApplicationContext(), ResString.STR_D_START, Toast.LENGTH_LONG).show();
            }catch(Exception e){}

        } catch (JSONException e) {}
    }

    /**
     * With download_flag set, the download starts. Otherwise a dialog that cannot be cancelled by
     * touch offers the ad: OK shows it, and No closes the dialog. After a reward, askDownloadCount
     * and the DOWN_COUNT reply set the new count, which re-enables downloads when it is positive.
     */
    class clickDownload implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // show the critical Alert Dialog
            if(download_flag) {
                startDownload();
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setMessage(ResString.STR_REWARD)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showRewardedVideoAd();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle( v.getContext().getResources().getString(R.string.app_name) );
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setCancelable(false);
                alert.show();
            }
        }
    }
}
