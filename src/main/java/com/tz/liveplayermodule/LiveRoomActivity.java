/*
 * Runs a course screen in one of two modes, picked by the "new" intent extra: a value equal to
 * BACK_VIDEO loads recorded nodes through getNodes, and any other value loads live lessons through
 * getLiveRoomApp. Both loaders fill playBackListMap and dataTreeList, hand the groups to the
 * RecyclerAdapter, and then call checkPrivilegeIsFree, whose hasPower result gates every later
 * entry click. A click either joins a live room (getSign, then enterRoom, then onInitSuccess,
 * which attaches the renderer, PPT fragment, chat and speak-queue subscriptions) or plays a
 * recording in the JCVideoPlayer through playVideo. Progress for the played entry is posted by
 * addPlaybackProgress when the user switches entries and when the screen closes. Download rows
 * come from getRalationDownloads and are tracked in DownloadInfoDao, where CompleteType "1" marks
 * a pending download and "2" a finished one. Every request is an OkHttp form POST to the
 * "urlTitle" base, and its callbacks touch views only through runOnUiThread.
 */
package com.tz.liveplayermodule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baijia.baijiashilian.liveplayer.ViETextureViewRenderer;
import com.baijiahulian.livecore.LiveSDK;
import com.baijiahulian.livecore.context.LPConstants;
import com.baijiahulian.livecore.context.LPError;
import com.baijiahulian.livecore.context.LiveRoom;
import com.baijiahulian.livecore.context.OnLiveRoomListener;
import com.baijiahulian.livecore.launch.LPLaunchListener;
import com.baijiahulian.livecore.listener.OnPhoneRollCallListener;
import com.baijiahulian.livecore.models.imodels.IAnnouncementModel;
import com.baijiahulian.livecore.models.imodels.ILoginConflictModel;
import com.baijiahulian.livecore.models.imodels.IMediaControlModel;
import com.baijiahulian.livecore.models.imodels.IMediaModel;
import com.baijiahulian.livecore.models.imodels.IMessageModel;
import com.baijiahulian.livecore.models.imodels.IUserInModel;
import com.baijiahulian.livecore.models.imodels.IUserModel;
import com.baijiahulian.livecore.ppt.LPPPTFragment;
import com.baijiahulian.livecore.utils.LPBackPressureBufferedSubscriber;
import com.baijiahulian.livecore.utils.LPErrorPrintSubscriber;
import com.baijiahulian.livecore.wrapper.LPPlayer;
import com.baijiahulian.livecore.wrapper.LPRecorder;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tz.liveplayermodule.adapter.ListView1Adapter;
import com.tz.liveplayermodule.adapter.ListView3Adapter;
import com.tz.liveplayermodule.adapter.ListViewDownAdapter;
import com.tz.liveplayermodule.adapter.RecyclerAdapter;
import com.tz.liveplayermodule.adapter.RvDividerItemDecoration;
import com.tz.liveplayermodule.adapter.SecondaryListAdapter;
import com.tz.liveplayermodule.bean.ClassListBean;
import com.tz.liveplayermodule.bean.GetLiveRoomAppBean;
import com.tz.liveplayermodule.bean.GetNodesBean;
import com.tz.liveplayermodule.bean.GetVideoUrl;
import com.tz.liveplayermodule.bean.IntroBean;
import com.tz.liveplayermodule.bean.PlayBackListBean;
import com.tz.liveplayermodule.bean.RalationDownloads;
import com.tz.liveplayermodule.bean.SignBean;
import com.tz.liveplayermodule.downloadUtil.DownLoadObserver;
import com.tz.liveplayermodule.downloadUtil.DownloadInfo;
import com.tz.liveplayermodule.downloadUtil.DownloadManager;
import com.tz.liveplayermodule.greendao.db.DownloadInfoDao;
import com.tz.liveplayermodule.greendao.db.GreenDaoManager;
import com.tz.liveplayermodule.jcvideoplayer.JCVideoPlayer;
import com.tz.liveplayermodule.util.CommonUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Acts as the single click listener for the header, speed and download buttons, and dispatches on
 * the view id in onClick.
 */
public class LiveRoomActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Passed to CommonUtils.keepScreenOn in onCreate and onRestart (to turn it on) and in
     * onDestroy (to turn it off).
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Non-null only while a room is joined. enterRoom and onInitSuccess set it, and both a
     * recording click in MyItemClick and onDestroy quit the room and clear it.
     */
    private LiveRoom liveRoom;

    /**
     * Holds the speak-queue media whose video is on. The active-users push rebuilds it, and the
     * media change and media new events patch it one entry at a time.
     */
    List<IMediaModel> playerVideoModel;

    private TextView item_title;
    private ListView1Adapter listView1Adapter;
    private ListView3Adapter listView3Adapter;
    private ListViewDownAdapter listViewDownAdapter;
    private RecyclerAdapter recyclerAdapter;

    /**
     * Maps a group index, in server list order, to that group's entries. MyItemClick resolves
     * (parent, child) through it. Entry type codes are 0 for a live lesson, 2 for a node
     * recording, 3 for a lesson playback and 4 for a lesson child.
     */
    private Map<Integer, List<PlayBackListBean>> playBackListMap;
    private List<ClassListBean.ResultBean.ListBean> listView2List;
    /**
     * Chat messages in arrival order, appended by the chat subscription and shown by
     * listView1Adapter.
     */
    private List<IMessageModel> iMessageModelList;
    /**
     * One DataTree per group for the RecyclerAdapter. Each tree holds the same list object that
     * playBackListMap stores under that index.
     */
    private List<SecondaryListAdapter.DataTree> dataTreeList;
    private List<PlayBackListBean> playBackListBeanList;
    /**
     * Download rows that have a non-empty video_url, in server order, shown by
     * listViewDownAdapter. Row type 0 means not started, 1 downloading and 2 finished, and list
     * positions match adapter positions.
     */
    private List<RalationDownloads.ResultBean> resultBeanList;

    /**
     * Kept in a field so that onRollCallTimeOut can dismiss the roll-call dialog that onRollCall
     * opened.
     */
    private AlertDialog dialog;

    private JCVideoPlayer videoController;


    private ImageView share_img, back_img, down_video_img, full_screen_img, change_size_img, change_size_img1,
            change_size_img2, change_size_img3, change_size_img4, close_down;

    private ListView listview1, down_listview;

    private TextView liveRoomContent, text1, text2, text3;

    private EditText etMessage;

    private RecyclerView listview2;

    private FrameLayout recorderLayout;

    /**
     * Id of the entry playVideo last started. While it is non-empty, playVideo and setFinish
     * report progress for it.
     */
    private String playId;

    /**
     * Renderer view added to recorderLayout. onInitSuccess removes the previous one and creates a
     * new one for each room.
     */
    private TextureView textureView;

    private Subscription subscription;

    private LPPlayer player;
    private LPRecorder recorder;

    /**
     * Latest announcement text and link, stored by the announcement subscription.
     */
    private String content, contentUrl;

    /**
     * Slide image URLs from getIntro, shown in listview3 and passed whole to ShowPPTActivity.
     */
    private List<String> pptImgList;

    /**
     * Set to the signed-in user number only when a room launches successfully, then passed to
     * player.playAudio.
     */
    private String userId = "";

    private LinearLayout liveRoomLayout, liveRoomContentLayout;

    private LinearLayout layout_bottom, layout_bottom2, layout_bottom3,
            down_layout;

    private RelativeLayout videoLayout;

    private RelativeLayout layout_bottom1;

    /**
     * playNextVideo turns true after the first playVideo, so each later switch reports the
     * previous entry's progress. setFinish reads isPlayVideo: when it is false the activity
     * finishes, otherwise portrait mode only leaves full screen.
     */
    private boolean isPlayVideo, playNextVideo;

    private LinearLayout layout1, change_size_layout;

    /**
     * Compared against the "new" extra, which defaults to 0. Only BACK_VIDEO is tested, so every
     * other value selects the live path.
     */
    private int BACK_VIDEO = 0, LIVE_VIDEO = 1;

    private static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * Static, and reassigned by regToWx on every onCreate. The share click sends through it.
     */
    private static IWXAPI api;

    private int datePosition = 0;

    /**
     * Obtained from a new session in onCreate. Records are looked up by Url, and CompleteType is
     * "0", "1" or "2", mirroring the row types in resultBeanList.
     */
    private DownloadInfoDao downloadInfoDao;

    /**
     * Stays false until checkPrivilegeIsFree receives code 200. Both the entry click and the group
     * click refuse with a toast while it is false.
     */
    private boolean hasPower;

    /**
     * Must run before any share click, because onClick sends through the api this creates.
     */
    private void regToWx() {
        //通过WXAPIFactory工厂获取IWXApI的示例
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        //将应用的appID注册到微信
        api.registerApp(APP_ID);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // The saved support-fragment state is removed before super.onCreate restores fragments.
        // This keeps a PPT fragment from a previous room from being recreated without its
        // LiveRoom, and onInitSuccess adds a fresh one when a room launches.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_live_room);

        downloadInfoDao = GreenDaoManager.getInstance(this).getNewSession().getDownloadInfoDao();

        List<DownloadInfo> downloadInfoList = new ArrayList<>();
        // Reloads every record left pending (CompleteType "1") and restarts its download with
        // position 0. The downLoadFile completion later turns each record to "2".
        downloadInfoList.addAll(downloadInfoDao.queryBuilder().where(DownloadInfoDao.Properties.CompleteType.eq("1")).list());

        for (DownloadInfo downloadInfo : downloadInfoList) {
            downLoadFile(0, downloadInfo.getUrl(), downloadInfo.getFileId());
        }

        // Keeps the screen awake and bright for the whole session; onDestroy turns both off again.
        CommonUtils.keepScreenOn(wakeLock, this, true);
        CommonUtils.keepScreenLongLight(this, true);

        regToWx();

        initView();

        // Shown until the first loader's callback dismisses it, either on success or on the
        // failure path that closes the screen.
        buildProgressDialog(false);

        // Example: an intent with "new" set to 0, or with no "new" extra, calls getNodes; "new"
        // set to 1 calls getLiveRoomApp.
        if (getIntent().getIntExtra("new", 0) == BACK_VIDEO) {
            getNodes();
        } else {
            getLiveRoomApp();
        }

        // Sets the starting state: tab 2 (the lesson list) is selected, the chat tab and its panel
        // stay hidden until a room launches, and the player is shown instead of the room surface.
        showView(2);
        layout1.setVisibility(View.GONE);
        layout_bottom1.setVisibility(View.GONE);

        recorderLayout.setVisibility(View.GONE);
        videoController.setVisibility(View.VISIBLE);
        down_video_img.setVisibility(View.VISIBLE);
        full_screen_img.setVisibility(View.GONE);
        // Primes the player with empty values. playVideo and getVideoUrl call setUp again with a
        // real URL once an entry is chosen.
        videoController.setUp("", "", "");

    }

    /**
     * 检测用户是否有权限
     */
    private void checkPrivilegeIsFree(final String checkId) {
        // Sends type "1" in playback mode and "4" in live mode, together with the entry id as
        // item. The only effect is on hasPower, and the response always dismisses the progress
        // dialog.
        String typeString;
        if (getIntent().getIntExtra("new", 0) == BACK_VIDEO) {
            typeString = "1";
        } else {
            typeString = "4";
        }

        // A new client is built for each request here, as in every other loader in this class.
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("token", getIntent().getStringExtra("token"))
                .add("type", typeString)
                .add("id", getIntent().getStringExtra("course_id"))
                .add("item", checkId)
                .build();
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle") + "/api.php?c=Ucenter&a=checkPrivilegeIsFree")
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue delivers both callbacks on an OkHttp worker thread, which is why the toasts are
        // posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //获取数据失败
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                    }
                });
                // A network failure closes the screen through setFinish, which first reports
                // progress when playId is set.
                setFinish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                cancelProgressDialog();
                // The body can be read only once, so it is kept in responseData for parsing.
                String responseData = response.body().string();
                System.out.println("checkPrivilegeIsFree==:" + responseData);

                final Gson gson = new Gson();
                final IntroBean introBean = gson.fromJson(responseData, IntroBean.class);
                // Example: a body with code 200 sets hasPower to true; any other code, or a
                // missing code, sets it to false.
                if (introBean.getCode() != null && introBean.getCode() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hasPower = true;
                        }
                    });
                } else {
                    hasPower = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch matches one of the ids registered in initView; ids not listed here do
        // nothing.
        int i = v.getId();
        if (i == R.id.back_img) {
            setFinish();
        } else if (i == R.id.share_img) {
            // Builds a mini-program share. userName comes from the "username" extra, the thumbnail
            // is R.drawable.icon converted to bytes, and the message goes to the chat-session
            // scene.
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = getIntent().getStringExtra("username");     // 小程序原始id

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = "示例应用";
            msg.description = "示例应用";
            msg.thumbData = CommonUtils.Bitmap2Bytes(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds gives each share request its own transaction
            // string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        } else if (i == R.id.down_video_img) {
            // Requests both storage permissions. A grant toggles between the download panel and
            // the bottom layout, and opening the panel reloads the rows; a denial leaves the
            // screen unchanged.
            new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Boolean value) {
                    if (value) {
                        if (down_layout.getVisibility() == View.GONE) {
                            layout_bottom.setVisibility(View.GONE);
                            down_layout.setVisibility(View.VISIBLE);

                            buildProgressDialog(false);
                            getRalationDownloads();
                        } else {
                            layout_bottom.setVisibility(View.VISIBLE);
                            down_layout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        } else if (i == R.id.full_screen_img) {
            // Switches between a portrait video strip one third of the screen tall and a
            // full-screen landscape video. Example: with a screen height of 1920 px, going back to
            // portrait sets the height to 640.
            RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams)
                    videoLayout.getLayoutParams();
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                videoLayoutParams.height = CommonUtils.getScreenHeight(this) / 3;
                videoLayoutParams.width = CommonUtils.getScreenWidth(this);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                videoLayoutParams.height = CommonUtils.getScreenHeight(this);
                videoLayoutParams.width = CommonUtils.getScreenWidth(this);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            videoLayout.setLayoutParams(videoLayoutParams);
        } else if (i == R.id.close_down) {
            layout_bottom.setVisibility(View.VISIBLE);
            down_layout.setVisibility(View.GONE);
        } else if (i == R.id.down_all_text) {
            // Only rows with type 0 are stored and started, so rows already downloading (1) or
            // finished (2) are skipped and a second tap starts nothing new.
            for (RalationDownloads.ResultBean resultBean : resultBeanList) {
                if (resultBean.getType() == 0) {
                    DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.setUrl(resultBean.getVideo_url());
                    downloadInfo.setFileId(resultBean.getVideo_id());
                    downloadInfo.setFileName(resultBean.getTitle());
                    downloadInfo.setCompleteType("1");
                    // A non-empty duration must be a plain integer string for parseInt; an empty
                    // duration is stored as 0.
                    if (!CommonUtils.isEmpty(resultBean.getDuration())) {
                        downloadInfo.setDuration(Integer.parseInt(resultBean.getDuration()));
                    } else {
                        downloadInfo.setDuration(0);
                    }
                    downloadInfoDao.insert(downloadInfo);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        downLoadFile(v.getId(), resultBean.getVideo_url(), resultBean.getVideo_id());
                    } else {
                        Toast.makeText(this, "手机版本过低，不支持下载", Toast.LENGTH_SHORT).show();
                    }

                    // Marking the row as downloading makes a later tap on it show the in-progress
                    // toast instead of inserting a second record.
                    resultBean.setType(1);
                    listViewDownAdapter.notifyDataSetChanged();
                }
            }
        } else if (i == R.id.down_manage) {
            // Opens the local downloads screen; this activity stays on the back stack.
            startActivity(new Intent(this, LocalVideoActivity.class));
        } else if (i == R.id.change_size_img) {
            // Opens the speed picker. Each of the four options hides it again and sets 1.0x,
            // 1.25x, 1.5x or 2.0x.
            change_size_layout.setVisibility(View.VISIBLE);
        } else if (i == R.id.change_size_img1) {
            change_size_layout.setVisibility(View.GONE);
            videoController.setPlaySpeed(this, 1.0f);
        } else if (i == R.id.change_size_img2) {
            change_size_layout.setVisibility(View.GONE);
            videoController.setPlaySpeed(this, 1.25f);
        } else if (i == R.id.change_size_img3) {
            change_size_layout.setVisibility(View.GONE);
            videoController.setPlaySpeed(this, 1.5f);
        } else if (i == R.id.change_size_img4) {
            change_size_layout.setVisibility(View.GONE);
            videoController.setPlaySpeed(this, 2.0f);
        }
    }

    /**
     * Finds every view and wires its listener. It must run before showView, which reads text1 to
     * text3 and view1 to view3.
     */
    @SuppressLint("UseSparseArrays")
    private void initView() {
        videoLayout = findViewById(R.id.video_layout);

        back_img = findViewById(R.id.back_img);
        share_img = findViewById(R.id.share_img);
        down_video_img = findViewById(R.id.down_video_img);
        full_screen_img = findViewById(R.id.full_screen_img);
        change_size_img = findViewById(R.id.change_size_img);
        change_size_layout = findViewById(R.id.change_size_layout);
        change_size_img1 = findViewById(R.id.change_size_img1);
        change_size_img2 = findViewById(R.id.change_size_img2);
        change_size_img3 = findViewById(R.id.change_size_img3);
        change_size_img4 = findViewById(R.id.change_size_img4);

        back_img.setOnClickListener(LiveRoomActivity.this);
        share_img.setOnClickListener(LiveRoomActivity.this);
        down_video_img.setOnClickListener(LiveRoomActivity.this);
        full_screen_img.setOnClickListener(LiveRoomActivity.this);
        change_size_img.setOnClickListener(LiveRoomActivity.this);
        change_size_img1.setOnClickListener(LiveRoomActivity.this);
        change_size_img2.setOnClickListener(LiveRoomActivity.this);
        change_size_img3.setOnClickListener(LiveRoomActivity.this);
        change_size_img4.setOnClickListener(LiveRoomActivity.this);

        recorderLayout = findViewById(R.id.activity_join_code_video);

        liveRoomLayout = findViewById(R.id.live_room_layout);
        liveRoomContent = findViewById(R.id.live_room_content);
        liveRoomContentLayout = findViewById(R.id.live_room_content_layout);

        videoController = findViewById(R.id.videocontroller);

        // Sizes the screen in portrait as one third video and two thirds room layout. Example: a
        // height of 1921 gives 640 for the video and 1921 * 2 / 3 = 1280 for the room layout,
        // using integer division.
        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams)
                videoLayout.getLayoutParams();
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            videoLayoutParams.height = CommonUtils.getScreenHeight(this);
            videoLayoutParams.width = CommonUtils.getScreenWidth(this);
        } else {
            videoLayoutParams.height = CommonUtils.getScreenHeight(this) / 3;
            videoLayoutParams.width = CommonUtils.getScreenWidth(this);

            ViewGroup.LayoutParams liveRoomLayoutParams = liveRoomLayout.getLayoutParams();
            liveRoomLayoutParams.height = CommonUtils.getScreenHeight(this) * 2 / 3;

            liveRoomLayout.setLayoutParams(liveRoomLayoutParams);
        }
        videoLayout.setLayoutParams(videoLayoutParams);

        layout1 = findViewById(R.id.layout1);
        LinearLayout layout_2 = findViewById(R.id.layout2);
        LinearLayout layout_3 = findViewById(R.id.layout3);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        // Fills the tab indicator fields declared further down, next to showView.
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);

        layout_bottom = findViewById(R.id.layout_bottom);

        layout_bottom1 = findViewById(R.id.layout_bottom1);
        layout_bottom2 = findViewById(R.id.layout_bottom2);
        layout_bottom3 = findViewById(R.id.layout_bottom3);

        down_layout = findViewById(R.id.down_layout);
        TextView down_all_text = findViewById(R.id.down_all_text);
        TextView down_manage_text = findViewById(R.id.down_manage);
        down_all_text.setOnClickListener(LiveRoomActivity.this);
        down_manage_text.setOnClickListener(LiveRoomActivity.this);

        item_title = findViewById(R.id.item_title);
        close_down = findViewById(R.id.close_down);
        close_down.setOnClickListener(LiveRoomActivity.this);

        item_title.setText(getIntent().getStringExtra("item_title"));

        listview1 = findViewById(R.id.listview1);
        listview2 = findViewById(R.id.listview2);
        ListView listview3 = findViewById(R.id.listview3);
        down_listview = findViewById(R.id.down_listview);

        // These lists are created once here and later only cleared, appended to or refilled, never
        // reassigned.
        pptImgList = new ArrayList<>();

        listView3Adapter = new ListView3Adapter(this, pptImgList);
        listview3.setAdapter(listView3Adapter);

        resultBeanList = new ArrayList<>();

        listViewDownAdapter = new ListViewDownAdapter(this, resultBeanList);
        down_listview.setAdapter(listViewDownAdapter);

        // Acts on the row's state. Type 0 stores a pending record, starts the download and marks
        // the row 1; types 1 and 2 only show a toast. The position passed on is the row index.
        down_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (resultBeanList.get(position).getType() == 0) {
                    Toast.makeText(LiveRoomActivity.this, "开始下载", Toast.LENGTH_SHORT).show();

                    DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.setUrl(resultBeanList.get(position).getVideo_url());
                    downloadInfo.setFileId(resultBeanList.get(position).getVideo_id());
                    downloadInfo.setFileName(resultBeanList.get(position).getTitle());
                    // As in the download-all branch, an empty duration becomes 0 and any other
                    // duration must parse as an int.
                    if (!CommonUtils.isEmpty(resultBeanList.get(position).getDuration())) {
                        downloadInfo.setDuration(Integer.parseInt(resultBeanList.get(position).getDuration()));
                    } else {
                        downloadInfo.setDuration(0);
                    }
                    downloadInfo.setCompleteType("1");
                    downloadInfoDao.insert(downloadInfo);

                    downLoadFile(position, resultBeanList.get(position).getVideo_url(), resultBeanList.get(position).getVideo_id());

                    resultBeanList.get(position).setType(1);
                    listViewDownAdapter.notifyDataSetChanged();
                } else if (resultBeanList.get(position).getType() == 1) {
                    Toast.makeText(LiveRoomActivity.this, "该课程正在下载中", Toast.LENGTH_SHORT).show();
                } else if (resultBeanList.get(position).getType() == 2) {
                    Toast.makeText(LiveRoomActivity.this, "该课程下载已完成", Toast.LENGTH_SHORT).show();
                }
            }
        });

        iMessageModelList = new ArrayList<>();

        listView1Adapter = new ListView1Adapter(this, iMessageModelList);
        listview1.setAdapter(listView1Adapter);

        listView2List = new ArrayList<>();

        playBackListBeanList = new ArrayList<>();
        playBackListMap = new HashMap<>();
        dataTreeList = new ArrayList<>();

        // listview2 is the RecyclerView that lists the groups; the item and group click handlers
        // below decide what a tap does.
        listview2.setLayoutManager(new LinearLayoutManager(this));
        //设置为垂直布局，这也是默认的
        listview2.setHasFixedSize(true);
        //设置分隔线
        listview2.addItemDecoration(new RvDividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerAdapter = new RecyclerAdapter(this);
        //设置item及item中控件的点击事件
        recyclerAdapter.setOnItemClickListener(new MyItemClick());
        recyclerAdapter.setOnGroupClickListener(new MyGroupClick());
        listview2.setAdapter(recyclerAdapter);

        // Opens the slide viewer at the tapped image. The cast is valid because pptImgList was
        // created as an ArrayList in this method.
        listview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LiveRoomActivity.this, ShowPPTActivity.class);
                intent.putStringArrayListExtra("ppt", (ArrayList<String>) pptImgList);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        etMessage = findViewById(R.id.activity_login_text_et);
        etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the GO action sends. Empty text is swallowed but still consumes the action.
                // liveRoom is only set while a room is joined. The chat tab stays visible after a
                // recording leaves the room, and the text is then not sent.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // The keyboard is hidden on every GO, before the empty-text and room checks
                    // run.
                    CommonUtils.hindInputMethod(LiveRoomActivity.this, v);

                    String msg = etMessage.getText().toString();
                    if (TextUtils.isEmpty(msg) || liveRoom == null) {
                        return true;
                    }
                    liveRoom.getChatVM().sendMessage(msg);
                    // The field is cleared only after a send, so text typed while no room is
                    // joined remains in the field.
                    etMessage.setText("");
                    return true;
                }
                return false;
            }
        });

        // layout1, layout_2 and layout_3 select tabs 1, 2 and 3. layout1 stays hidden until a room
        // launches.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(1);
            }
        });

        layout_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showView(2);
            }
        });
        layout_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showView(3);
            }
        });
    }

    private View view1, view2, view3;

    /**
     * First resets all three tabs to #FFBBBBBB text with hidden indicators and panels, then marks
     * the chosen one with #FF000000. A position outside 1 to 3 leaves every panel hidden.
     */
    private void showView(int position) {
        text1.setTextColor(Color.parseColor("#FFBBBBBB"));
        text2.setTextColor(Color.parseColor("#FFBBBBBB"));
        text3.setTextColor(Color.parseColor("#FFBBBBBB"));

        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);

        layout_bottom1.setVisibility(View.GONE);
        layout_bottom2.setVisibility(View.GONE);
        layout_bottom3.setVisibility(View.GONE);

        switch (position) {
            case 1:
                text1.setTextColor(Color.parseColor("#FF000000"));

                view1.setVisibility(View.VISIBLE);

                layout_bottom1.setVisibility(View.VISIBLE);
                break;
            case 2:
                text2.setTextColor(Color.parseColor("#FF000000"));
                view2.setVisibility(View.VISIBLE);
                layout_bottom2.setVisibility(View.VISIBLE);
                break;
            case 3:
                text3.setTextColor(Color.parseColor("#FF000000"));
                view3.setVisibility(View.VISIBLE);
                layout_bottom3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Gets its (parent, child) pair from the adapter and resolves it through playBackListMap. A
     * type 0 entry with is_live 3 joins its room; any other entry goes to playVideo, the room
     * surface is swapped for the player, and any joined room is left.
     */
    private class MyItemClick implements RecyclerAdapter.OnItemClickListener {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onItemClickListener(int parent, int child) {
            if (!hasPower) {
                Toast.makeText(LiveRoomActivity.this, "没有权限", Toast.LENGTH_LONG).show();
            } else {
                PlayBackListBean dataBean = playBackListMap.get(parent).get(child);
                // Example: a type 0 lesson whose is_live is not 3 also reaches playVideo. No
                // branch there starts playback for it, but its slides still load and playId is
                // set.
                if (dataBean.getType() == 0 && dataBean.getIs_live() == 3) {
                    getSign(dataBean.getRoom_id());
                } else {
                    playVideo(dataBean);

                    recorderLayout.setVisibility(View.GONE);
                    videoController.setVisibility(View.VISIBLE);

                    // After this, liveRoom is null, so chat input is ignored until another room
                    // launches.
                    if (liveRoom != null) {
                        liveRoom.quitRoom();
                        liveRoom = null;
                    }
                }
            }
        }
    }

    /**
     * A group tap only checks access: it shows the no-permission toast when hasPower is false or
     * the group is missing or empty, and otherwise only logs the index.
     */
    private class MyGroupClick implements RecyclerAdapter.OnGroupClickListener {
        @Override
        public void onGroupClickListener(int parentItemIndex) {
            List<PlayBackListBean> list = playBackListMap.get(parentItemIndex);
            if (!hasPower || list == null || list.isEmpty()) {
                Toast.makeText(LiveRoomActivity.this, "没有权限", Toast.LENGTH_LONG).show();
            } else {
                System.out.println("groupItemIndex==" + parentItemIndex);
            }
        }
    }

    /**
     * Exchanges a room id for the user id, nickname, avatar and sign that enterRoom needs. A
     * failure closes the screen; a reply other than "200" does nothing, and the launch callbacks
     * in enterRoom dismiss the dialog.
     */
    private void getSign(final String room_id) {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("token", getIntent().getStringExtra("token"))
                .add("room_id", room_id)
                .add("app", getIntent().getStringExtra("app"))
                .add("major_type", getIntent().getStringExtra("major_type"))
                .build();
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle") + "/api.php?c=Baijia&a=sign")
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //获取数据失败
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                    }
                });
                setFinish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                System.out.println("getSign==:" + responseData);

                final Gson gson = new Gson();
                final SignBean signBean = gson.fromJson(responseData, SignBean.class);
                // This reply's code is compared as the string "200", while getNodes and getIntro
                // compare theirs as a number.
                if (signBean.getCode().equals("200")) {
                    enterRoom(room_id, signBean.getResult().getUser().getId(), signBean.getResult().getUser().getNickname(),
                            signBean.getResult().getUser().getAvatar(), signBean.getResult().getSign());
                }
            }
        });
    }

    private void enterRoom(String roomId, final String userNumber, String username, String avatar, String sign) {
        // Every room entered from this screen is entered as a Student.
        LPConstants.LPUserType userType = LPConstants.LPUserType.Student;

        // The returned LiveRoom is stored right away, after leaving any room already entered.
        // onInitSuccess stores it again when launch succeeds.
        if (liveRoom != null) {
            liveRoom.quitRoom();
        }
        // roomId must be a decimal string, because Long.parseLong throws NumberFormatException
        // otherwise.
        liveRoom = LiveSDK.enterRoom(this, Long.parseLong(roomId), userNumber, username, userType, avatar, sign, new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalSteps) {
                Log.i("init steps", "step:" + step + "/" + totalSteps);
            }

            @Override
            public void onLaunchError(LPError lpError) {
                // A launch error shows the SDK message and then closes the screen through
                // setFinish.
                cancelProgressDialog();
                Log.e("error", lpError.getCode() + " " + lpError.getMessage());
                Toast.makeText(LiveRoomActivity.this, lpError.getMessage(), Toast.LENGTH_SHORT).show();
                setFinish();
            }

            @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onLaunchSuccess(LiveRoom room) {
                System.out.println("进如房间成功");

                layout1.setVisibility(View.VISIBLE);

                showView(1);
                recorderLayout.setVisibility(View.VISIBLE);

                change_size_img.setVisibility(View.GONE);
                videoController.setVisibility(View.GONE);
                down_video_img.setVisibility(View.GONE);
                full_screen_img.setVisibility(View.VISIBLE);

                // userId must be set before onInitSuccess runs, because that method passes it to
                // playAudio.
                userId = userNumber;
                onInitSuccess(room);
                cancelProgressDialog();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onInitSuccess(final LiveRoom room) {

        CommonUtils.keepScreenOn(wakeLock, this, true);
        CommonUtils.keepScreenLongLight(this, true);

        liveRoom = room;

        // The renderer view is added to recorderLayout before the PPT fragment. That fragment goes
        // into the same container, activity_join_code_video. Those of an earlier room are removed.
        recorderLayout.removeView(textureView);
        // The renderer is created fresh for each room, after the previous renderer view has been
        // removed.
        textureView = ViETextureViewRenderer.CreateRenderer(this, true);
        recorderLayout.addView(textureView);

        // 创建录制类 LPRecorder 的实例
        recorder = liveRoom.getRecorder();
        // recorder and player are taken from the room just stored, so both belong to the current
        // room only.
        player = liveRoom.getPlayer();

        player.playAudio(userId);

        System.out.println("getSpeakQueueVM==getSpeakQueueList" + liveRoom.getSpeakQueueVM().getSpeakQueueList().size());
        System.out.println("getSpeakQueueVM==getApplyList" + liveRoom.getSpeakQueueVM().getApplyList().size());

        for (IMediaModel iUserModel : liveRoom.getSpeakQueueVM().getSpeakQueueList()) {
            System.out.println("iUserModel==getUserId" + iUserModel.getUser().getUserId());
            System.out.println("iUserModel==getAvatar" + iUserModel.getUser().getAvatar());
            System.out.println("iUserModel==getName" + iUserModel.getUser().getName());
            System.out.println("iUserModel==getType" + iUserModel.getUser().getType());
        }

        // The fragment gets its room before the transaction. Any fragment already in the container
        // is removed in the same transaction, so only one PPT fragment is shown.
        final LPPPTFragment fragment = new LPPPTFragment();
        fragment.setLiveRoom(room);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment previous = getSupportFragmentManager().findFragmentById(R.id.activity_join_code_video);
        if (previous != null) {
            ft.remove(previous);
        }
        ft.add(R.id.activity_join_code_video, fragment);
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after the
        // activity state has been saved.
        ft.commitAllowingStateLoss();

        fragment.setFlingEnable(true);

        //设置聊天消息监听
        liveRoom.getChatVM().getObservableOfReceiveMessage().subscribe(new Action1<IMessageModel>() {
            @Override
            public void call(IMessageModel iMessageModel) {
                System.out.println("收到聊天消息==:" + iMessageModel.getFrom().getAvatar());
                iMessageModelList.add(iMessageModel);
                listView1Adapter.notifyDataSetChanged();

                listview1.setSelection(iMessageModelList.size() - 1);
            }
        });

        // 订阅在线用户数量变更 observable，有当前在线用户数量返回
        liveRoom.getObservableOfUserNumberChange().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
            }
        });
        // 订阅用户进入房间 observable，返回进入房间的用户
        liveRoom.getObservableOfUserIn().observeOn(AndroidSchedulers.mainThread()).subscribe(new LPBackPressureBufferedSubscriber<IUserInModel>() {
            @Override
            public void call(IUserInModel iUserInModel) {
            }
        });
        // 订阅用户离开房间 observable，返回离开房间的用户 id
        liveRoom.getObservableOfUserOut().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
            }
        });
        // 订阅全体禁言的状态变化
        liveRoom.getObservableOfForbidAllChatStatus().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isBanOn) {
            }
        });
        // 订阅登录冲突通知 observable
        liveRoom.getObservableOfLoginConflict().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ILoginConflictModel>() {
            @Override
            public void call(ILoginConflictModel iLoginConflictModel) {

            }
        });

        // 监听在线用户的变更
        liveRoom.getOnlineUserVM().getObservableOfOnlineUser().observeOn(AndroidSchedulers.mainThread()).subscribe(new LPErrorPrintSubscriber<List<IUserModel>>() {
            @Override
            public void call(List<IUserModel> iUserModel) {
                for (IUserModel iUserModel1 : iUserModel) {
                    System.out.println(iUserModel1.getName() + "--" + iUserModel1.getUserId());
                }
            }
        });

        // 监听课堂内公告的变更
        liveRoom.getObservableOfAnnouncementChange().observeOn(AndroidSchedulers.mainThread()).subscribe(new LPErrorPrintSubscriber<IAnnouncementModel>() {
            // Keeps only the latest content and link. requestAnnouncement below asks the room for
            // the current announcement once this subscriber is in place.
            @Override
            public void call(IAnnouncementModel iAnnouncementModel) {
                content = iAnnouncementModel.getContent();
                contentUrl = iAnnouncementModel.getLink();
                System.out.println("公告修改通知:" + iAnnouncementModel.getContent());
                System.out.println("公告修改通知:" + iAnnouncementModel.getLink());
            }
        });

        // 请求当前课堂内公告数据
        liveRoom.requestAnnouncement();

        liveRoom.getObservableOfClassStart().subscribe(new LPErrorPrintSubscriber<Void>() {
            @Override
            public void call(Void aVoid) {

            }
        });

        liveRoom.getObservableOfClassEnd().subscribe(new LPErrorPrintSubscriber<Void>() {
            @Override
            public void call(Void aVoid) {

            }
        });

        recorder.getObservableOfLinkType().subscribe(new LPErrorPrintSubscriber<LPConstants.LPLinkType>() {
            @Override
            public void call(LPConstants.LPLinkType lpLinkType) {

            }
        });

        player.getObservableOfLinkType().subscribe(new LPErrorPrintSubscriber<LPConstants.LPLinkType>() {
            @Override
            public void call(LPConstants.LPLinkType lpLinkType) {

            }
        });

        liveRoom.setOnLiveRoomListener(new OnLiveRoomListener() {
            @Override
            public void onError(LPError lpError) {
                Log.e("error", lpError.getMessage());
            }
        });


        liveRoom.getSpeakQueueVM().getObservableOfMediaControl().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LPErrorPrintSubscriber<IMediaControlModel>() {
                    @Override
                    public void call(final IMediaControlModel model) {
                    }
                });

        // Only a Teacher user starts the class from here.
        if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            liveRoom.requestClassStart();
        }


        // onRollCall opens a dialog whose confirm button answers through rollCallListener.call.
        // onRollCallTimeOut closes the stored dialog if it is still showing.
        liveRoom.setOnRollCallListener(new OnPhoneRollCallListener() {
            @Override
            public void onRollCall(int rollCallId, final RollCall rollCallListener) {
                dialog = new AlertDialog.Builder(LiveRoomActivity.this)
                        .setTitle("点名了")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rollCallListener.call();
                            }
                        })
                        .create();
                dialog.show();
            }

            @Override
            public void onRollCallTimeOut() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });


        // A new list is created for each room, so media from a previous room is dropped.
        playerVideoModel = new ArrayList<>();
        LPErrorPrintSubscriber<List<IMediaModel>> lpErrorPrintSubscriber = new LPErrorPrintSubscriber<List<IMediaModel>>() {
            @Override
            public void call(List<IMediaModel> iMediaModels) {

                // Each push replaces the whole list with the entries whose video is on; a null
                // push leaves it empty.
                playerVideoModel.clear();

                if (iMediaModels != null) {
                    for (IMediaModel iMediaModel : iMediaModels) {
                        if (iMediaModel.isVideoOn()) {
                            playerVideoModel.add(iMediaModel);
                        }
                    }

                    for (IMediaModel iMediaModel : playerVideoModel) {
                        System.out.println("getUserId==3==" + iMediaModel.getUser().getUserId());
                    }

                }
            }
        };
        liveRoom.getSpeakQueueVM().getObservableOfActiveUsers().subscribe(lpErrorPrintSubscriber);
        liveRoom.getSpeakQueueVM().requestActiveUsers();

        // Looks up the stored entry by user id. If video turns on and no entry exists for that
        // user, the incoming model is added; if video turns off and an entry exists, that stored
        // entry is removed. Example: user "7" turns video on and is added, then turns it off and
        // the stored model is removed.
        liveRoom.getSpeakQueueVM().getObservableOfMediaChange().observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<IMediaModel>() {
                    @Override
                    public void call(IMediaModel iMediaModel) {
                        String userId = iMediaModel.getUser().getUserId();

                        IMediaModel iMediaModel1 = getVideoMediaById(userId);

                        System.out.println("media change:" + iMediaModel.getUser().getName() + "\n");

                        // When no entry exists, iMediaModel1 is null and contains(null) is false,
                        // so a video-on event adds the model.
                        if (iMediaModel.isVideoOn() && !playerVideoModel.contains(iMediaModel1)) {
                            playerVideoModel.add(iMediaModel);
                        } else if (!iMediaModel.isVideoOn() && playerVideoModel.contains(iMediaModel1)) {
                            playerVideoModel.remove(iMediaModel1);
                        }

                        for (IMediaModel iMediaModel2 : playerVideoModel) {
                            System.out.println("getUserId==2==" + iMediaModel2.getUser().getUserId());
                        }
                    }
                }
        );
        // Appends the new media when its video is on; this event makes no lookup by user id.
        liveRoom.getSpeakQueueVM().getObservableOfMediaNew().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<IMediaModel>() {
            @Override
            public void call(IMediaModel iMediaModel) {
                System.out.println("media new:" + iMediaModel.getUser().getName() + "\n");

                if (iMediaModel.isVideoOn()) {
                    playerVideoModel.add(iMediaModel);
                    for (IMediaModel iMediaModel1 : playerVideoModel) {
                        System.out.println("getUserId==1==" + iMediaModel1.getUser().getUserId());
                    }
                }
            }
        });
    }

    /**
     * Linear scan that returns the first entry whose user id equals userId, or null when none
     * matches. Every stored entry must have a non-null user id for equals to be called.
     */
    private IMediaModel getVideoMediaById(String userId) {
        for (IMediaModel iMediaModel : playerVideoModel) {
            if (iMediaModel.getUser().getUserId().equals(userId)) {
                return iMediaModel;
            }
        }
        return null;
    }

    /**
     * @Description 获取直播详情
     */
    private void getLiveRoomApp() {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("token", getIntent().getStringExtra("token"))
                .add("app", getIntent().getStringExtra("app"))
                .add("major_type", getIntent().getStringExtra("major_type"))
                .add("course_id", getIntent().getStringExtra("course_id"))
                .build();
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle") + "/api.php?c=live&a=getLiveRoomApp")
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //获取数据失败
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                    }
                });
                setFinish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                System.out.println("getLiveRoomApp==:" + responseData);

                final Gson gson = new Gson();
                final GetLiveRoomAppBean getLiveRoomAppBean = gson.fromJson(responseData, GetLiveRoomAppBean.class);
                if (getLiveRoomAppBean.getCode().equals("200")) {
                    final List<GetLiveRoomAppBean.ResultBean.ListBean> listBeanList = getLiveRoomAppBean.getResult().getList();

                    // The dialog is dismissed as soon as a "200" reply arrives; a reply with
                    // another code dismisses it in the else branch.
                    cancelProgressDialog();

                    for (int i = 0; i < listBeanList.size(); i++) {
                        PlayBackListBean lessonBean = new PlayBackListBean();
                        lessonBean.setType(0);

                        lessonBean.setId(listBeanList.get(i).getId());
                        lessonBean.setTitle(listBeanList.get(i).getTitle());
                        lessonBean.setStart_time(listBeanList.get(i).getStart_time());
                        lessonBean.setCourse_id(listBeanList.get(i).getCourse_id());
                        lessonBean.setVideoid(listBeanList.get(i).getVideo_id());
                        lessonBean.setEnd_time(listBeanList.get(i).getEnd_time());
                        lessonBean.setDuration(listBeanList.get(i).getDuration());
                        lessonBean.setFree(listBeanList.get(i).getFree());
                        lessonBean.setRoom_id(listBeanList.get(i).getRoom_id());
                        lessonBean.setOpen_applet_camera(listBeanList.get(i).getOpen_applet_camera());
                        lessonBean.setYear(listBeanList.get(i).getYear());
                        lessonBean.setStart_time2(listBeanList.get(i).getStart_time2());
                        lessonBean.setEnd_time2(listBeanList.get(i).getEnd_time2());

                        lessonBean.setIs_live(listBeanList.get(i).getIs_live());

                        // getPlayback and getChildren must be non-null lists, because both are
                        // iterated here and appended below.
                        for (PlayBackListBean playbackBean : listBeanList.get(i).getPlayback()) {
                            playbackBean.setType(3);
                        }

                        for (PlayBackListBean childrenBean : listBeanList.get(i).getChildren()) {
                            childrenBean.setType(4);
                        }

                        List<PlayBackListBean> groupEntries = new ArrayList<>();

                        groupEntries.add(lessonBean);
                        groupEntries.addAll(listBeanList.get(i).getPlayback());
                        groupEntries.addAll(listBeanList.get(i).getChildren());

                        // The map and the tree share groupEntries, so an index from the adapter
                        // finds the same entry in the map.
                        playBackListMap.put(i, groupEntries);

                        // Example: the third lesson gets the title numberToChinese(3) followed by
                        // "." and the lesson title.
                        dataTreeList.add(new SecondaryListAdapter.DataTree(CommonUtils.numberToChinese(i + 1) + "." +
                                listBeanList.get(i).getTitle(), groupEntries));
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerAdapter.setData(dataTreeList);
                            if (dataTreeList != null && !dataTreeList.isEmpty()) {
                                // Access is checked with the id of the first group's first entry,
                                // here the first lesson itself, and the result then applies to
                                // every entry.
                                checkPrivilegeIsFree(((PlayBackListBean) dataTreeList.get(0).getSubItems().get(0)).getId());
                            }

                            // When the launch intent carries is_live "3", every type 0 entry whose
                            // is_live is 3 is joined through getSign, with no click needed. A
                            // missing is_live extra counts as not live.
                            if ("3".equals(getIntent().getStringExtra("is_live"))) {
                                for (Map.Entry<Integer, List<PlayBackListBean>> listEntry : playBackListMap.entrySet()) {
                                    for (PlayBackListBean dataBean : listEntry.getValue()) {
                                        if (dataBean.getType() == 0 && dataBean.getIs_live() == 3) {
                                            getSign(dataBean.getRoom_id());
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    cancelProgressDialog();
                }
            }
        });
    }

    /**
     * @Description 获取回放详情
     */
    private void getNodes() {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("token", getIntent().getStringExtra("token"))
                .add("app", getIntent().getStringExtra("app"))
                .add("major_type", getIntent().getStringExtra("major_type"))
                .add("id", getIntent().getStringExtra("course_id"))
                .build();
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle") + "/api.php?c=Course&a=getNodes_new")
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //获取数据失败
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                    }
                });
                setFinish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                cancelProgressDialog();
                String responseData = response.body().string();
                System.out.println("getNodes_new=response=:" + responseData);

                final Gson gson = new Gson();
                final GetNodesBean getNodesBean = gson.fromJson(responseData, GetNodesBean.class);
                if (getNodesBean.getCode() == 200) {

                    List<GetNodesBean.ResultBean.ListBeanX> listBeanXList = getNodesBean.getResult().getList();

                    for (int i = 0; i < listBeanXList.size(); i++) {
                        for (PlayBackListBean playbackBean : getNodesBean.getResult().getList().get(i).getList()) {
                            playbackBean.setType(2);
                        }

                        playBackListMap.put(i, getNodesBean.getResult().getList().get(i).getList());

                        dataTreeList.add(new SecondaryListAdapter.DataTree(CommonUtils.numberToChinese(i + 1) + "." +
                                getNodesBean.getResult().getList().get(i).getTitle(), getNodesBean.getResult().getList().get(i).getList()));
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerAdapter.setData(dataTreeList);

                            if (dataTreeList != null && !dataTreeList.isEmpty()) {
                                // As in live mode, only the first group's first entry is checked,
                                // and hasPower then gates every entry.
                                checkPrivilegeIsFree(((PlayBackListBean) dataTreeList.get(0).getSubItems().get(0)).getId());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the slide images for an entry and replaces pptImgList in place on the UI thread.
     * isDialog chooses whether the progress dialog is shown; playVideo passes false.
     */
    private void getIntro(final String item_id, boolean isDialog) {
        if (isDialog) {
            buildProgressDialog(false);
        }

        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("token", getIntent().getStringExtra("token"))
                .add("app", getIntent().getStringExtra("app"))
                .add("major_type", getIntent().getStringExtra("major_type"))
                .add("id", item_id)
                .build();
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle") + "/api.php?c=Course&a=getIntro")
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //获取数据失败
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                    }
                });
                setFinish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                cancelProgressDialog();
                String responseData = response.body().string();
                System.out.println("getIntro==:" + responseData);

                final Gson gson = new Gson();
                final IntroBean introBean = gson.fromJson(responseData, IntroBean.class);
                if (introBean.getCode() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pptImgList.clear();
                            pptImgList.addAll(introBean.getResult().getImages());

                            listView3Adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Reloads the download rows. It keeps the entries with a video_url, then sets each row's type
     * from the first stored record with the same Url: "2" gives 2, "0" or null gives 0, and "1"
     * gives 1. A row with no stored record keeps the type from the server.
     */
    private void getRalationDownloads() {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("token", getIntent().getStringExtra("token"))
                .add("course_id", getIntent().getStringExtra("course_id"))
                .build();
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle") + "/Course/getRalationDownloads")
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //获取数据失败
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                    }
                });
                setFinish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                cancelProgressDialog();
                String responseData = response.body().string();
                System.out.println("getRalationDownloads==:" + responseData);

                final Gson gson = new Gson();
                final RalationDownloads ralationDownloads = gson.fromJson(responseData, RalationDownloads.class);
                if (ralationDownloads.getCode().equals("200")) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing happens on the UI thread, together with the refill, so the
                            // adapter never sees a half-built list.
                            resultBeanList.clear();

                            for (RalationDownloads.ResultBean resultBean : ralationDownloads.getResult()) {
                                if (!CommonUtils.isEmpty(resultBean.getVideo_url())) {
                                    resultBeanList.add(resultBean);
                                }
                            }

                            for (RalationDownloads.ResultBean listBean : resultBeanList) {
                                if (!CommonUtils.isEmpty(listBean.getVideo_url())) {
                                    List<DownloadInfo> downloadInfoList = downloadInfoDao.queryBuilder()
                                            .where(DownloadInfoDao.Properties.Url.eq(listBean.getVideo_url())).list();
                                    if (!downloadInfoList.isEmpty()) {
                                        if (downloadInfoList.get(0).getCompleteType() == null) {
                                            listBean.setType(0);
                                            continue;
                                        }
                                        if (downloadInfoList.get(0).getCompleteType().equals("2")) {
                                            listBean.setType(2);
                                        } else if (downloadInfoList.get(0).getCompleteType().equals("0")) {
                                            listBean.setType(0);
                                        } else if (downloadInfoList.get(0).getCompleteType().equals("1")) {
                                            listBean.setType(1);
                                        }
                                    }
                                }
                            }

                            listViewDownAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Turns a media id into its mp4 URL and starts playback on the UI thread. A non-"200" reply
     * only closes the dialog, and the player stays released.
     */
    private void getVideoUrl(String mediaId, final String title) {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("mediaid", mediaId)
                .build();
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle") + "/api.php?c=Course&a=getAlimedia")
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //获取数据失败
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                    }
                });
                setFinish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                cancelProgressDialog();
                String responseData = response.body().string();
                System.out.println("getAlimedia==:" + responseData);

                final Gson gson = new Gson();
                final GetVideoUrl getVideoUrl = gson.fromJson(responseData, GetVideoUrl.class);
                if (getVideoUrl.getCode().equals("200")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoController.setUp(getVideoUrl.getResult().getUrls().getMp4(), "", title);
                            videoController.playVideo();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the current position and total length for playback_id. A network failure closes the
     * screen, like the other requests, and clears playId so that closing does not report again.
     */
    private void addPlaybackProgress(String playback_id, String progress, String duration, String type, String course_id) {
        // progress and duration are the player's time values converted to strings, and both
        // callers pass "0" as type along with the "course_id" extra.
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("token", getIntent().getStringExtra("token"))
                .add("playback_id", playback_id)
                .add("progress", progress)
                .add("duration", duration)
                .add("type", type)
                .add("course_id", course_id)
                .build();
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle") + "/api.php?c=live&a=addPlaybackProgress")
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //获取数据失败
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                    }
                });
                playId = null;
                setFinish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                cancelProgressDialog();
                String responseData = response.body().string();
                System.out.println("addPlaybackProgress==:" + responseData);
            }
        });
    }

    /**
     * Reports the previous entry, releases the player, then starts the new entry by type: 2 and 4
     * fetch a URL through getVideoUrl, 3 plays video_url directly, and 0 starts nothing. Slides
     * load for every type.
     */
    private void playVideo(PlayBackListBean playBackListBean) {
        // Example: playing A and then B first posts A's position under A's id, because playId
        // changes to B only at the end of this call.
        if (playNextVideo && !CommonUtils.isEmpty(playId)) {
            addPlaybackProgress(playId, videoController.getPlayTime() + "", videoController.getPlayTotalTime() + "", "0",
                    getIntent().getStringExtra("course_id"));
        }

        videoController.release();

        System.out.println("getType" + playBackListBean.getType());
        System.out.println("getAudio_url" + playBackListBean.getAudio_url());
        System.out.println("getUrl" + playBackListBean.getUrl());

        System.out.println("getVideoid" + playBackListBean.getVideoid());

        if (playBackListBean.getType() == 2) {
            buildProgressDialog(false);
            getVideoUrl(playBackListBean.getVideoid(), playBackListBean.getTitle());
        } else if (playBackListBean.getType() == 3) {
            String url = playBackListBean.getVideo_url();
            videoController.setUp(url, "", playBackListBean.getTitle());
            videoController.playVideo();
        } else if (playBackListBean.getType() == 4) {
            buildProgressDialog(false);
            getVideoUrl(playBackListBean.getVideoid(), playBackListBean.getTitle());
        } else if (playBackListBean.getType() == 0) {

        }

        getIntro(playBackListBean.getId(), false);
        playNextVideo = true;
        // Assigned last, after the report above has used the previous id.
        playId = playBackListBean.getId();
    }


    /**
     * Starts a download through DownloadManager and logs progress. On completion it stores the
     * file as finished ("2") with its save path, course id and course title. position does not
     * affect the bookkeeping.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void downLoadFile(final int position, String url, String fileId) {

        DownloadManager.getInstance().download(url, fileId, new DownLoadObserver() {
            @Override
            public void onNext(DownloadInfo downloadInfo) {
                super.onNext(downloadInfo);

                System.out.println(downloadInfo.getFileName() + "==:" + downloadInfo.getTotal() + "----" + downloadInfo.getProgress());
            }

            @Override
            public void onComplete() {
                // downloadInfo here is not a parameter but a value reachable from
                // DownLoadObserver. When it is null, no record is written and no toast appears.
                if (downloadInfo != null) {
                    List<DownloadInfo> downloadInfoList = downloadInfoDao.queryBuilder().where(DownloadInfoDao.Properties.Url
                            .eq(downloadInfo.getUrl())).list();
                    // Inserts a record when none has this URL; otherwise it updates the first
                    // match, keeping its name, file id and duration.
                    if (downloadInfoList.isEmpty()) {
                        DownloadInfo downloadInfoTemp = new DownloadInfo();
                        downloadInfoTemp.setUrl(downloadInfo.getUrl());
                        downloadInfoTemp.setFileName(downloadInfo.getFileName());
                        downloadInfoTemp.setFileId(downloadInfo.getFileId());
                        downloadInfoTemp.setSavePath(downloadInfo.getSavePath());
                        downloadInfoTemp.setDuration(downloadInfo.getDuration());
                        downloadInfoTemp.setCompleteType("2");
                        downloadInfoTemp.setClassId(getIntent().getStringExtra("course_id"));
                        downloadInfoTemp.setClassName(getIntent().getStringExtra("item_title"));
                        downloadInfoDao.insert(downloadInfoTemp);
                    } else {
                        DownloadInfo downloadInfoTemp = downloadInfoList.get(0);
                        downloadInfoTemp.setSavePath(downloadInfo.getSavePath());
                        downloadInfoTemp.setCompleteType("2");
                        downloadInfoTemp.setClassId(getIntent().getStringExtra("course_id"));
                        downloadInfoTemp.setClassName(getIntent().getStringExtra("item_title"));
                        downloadInfoDao.update(downloadInfoTemp);
                    }

                    // The row list is reloaded only while the download panel is open, so a visible
                    // row changes to finished.
                    if (down_layout.getVisibility() == View.VISIBLE) {
                        buildProgressDialog(false);
                        getRalationDownloads();
                    }

                    Toast.makeText(LiveRoomActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Creates one dialog the first time and reuses it afterwards, so cancelable only counts on the
     * first call. It does nothing once the activity is destroyed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void buildProgressDialog(boolean cancelable) {
        if (isDestroyed()) {
            return;
        }

        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(R.layout.item_progress_dialog);
            builder.setCancelable(cancelable);
            progressDialog = builder.create();

            progressDialog.show();
        } else {
            progressDialog.show();
        }
    }

    /**
     * Does nothing until buildProgressDialog has created the dialog at least once.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private AlertDialog progressDialog;

    /**
     * Posts progress for the current entry, closes the dialog, and then either finishes
     * (landscape, or isPlayVideo false) or leaves the player's full screen.
     */
    private void setFinish() {

        if (!CommonUtils.isEmpty(playId)) {
            addPlaybackProgress(playId, videoController.getPlayTime() + "", videoController.getPlayTotalTime() + "", "0",
                    getIntent().getStringExtra("course_id"));
        }

        cancelProgressDialog();

        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || !isPlayVideo) {
            super.finish();
        } else {
            videoController.quitFullScreen();
        }
    }

    /**
     * Back goes through the same path as the back button, so progress is posted on the way out.
     */
    @Override
    public void onBackPressed() {
        setFinish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume");
    }

    /**
     * Restarts the player on return and reapplies the screen-on settings, mirroring onPause.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("onRestart");

        videoController.playStart(videoController);

        CommonUtils.keepScreenOn(wakeLock, this, true);
        CommonUtils.keepScreenLongLight(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("onStop");
    }

    /**
     * Pauses playback and hides the progress dialog whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        videoController.playPause();
        System.out.println("onPause");

        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Leaves any joined room, releases every player and undoes the screen-on settings made in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy");

        if (liveRoom != null) {
            liveRoom.quitRoom();
            liveRoom = null;
        }

        JCVideoPlayer.releaseAllVideos();

        CommonUtils.keepScreenOn(wakeLock, this, false);
        CommonUtils.keepScreenLongLight(this, false);
    }
}
