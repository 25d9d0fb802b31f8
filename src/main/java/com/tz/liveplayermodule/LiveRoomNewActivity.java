/*
 * Plays a course's recorded lessons in a VideoView or joins its live class through LiveSDK, with
 * chat, PPT images and offline downloads beside them. onCreate loads the lesson groups with
 * getNodes or getLiveRoomApp, chosen by the "new" extra; both fill dataTreeList and
 * playBackListMap in one order and then call checkPrivilegeIsFree, which sets hasPower.
 * MyItemClick sends a row either to getSign, enterRoom and onInitSuccess, or to playVideo, which
 * resolves a URL for startCurVideoView. OkHttp callbacks use runOnUiThread for view work, and
 * their failures, like the back key, end in setFinish.
 */
package com.tz.liveplayermodule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LiveRoomNewActivity extends FragmentActivity implements View.OnClickListener{


    /**
     * Chat messages of the live room, shown by listView1Adapter; the receive-message subscription
     * in onInitSuccess appends to it, and nothing in this class removes entries.
     */
    private List<IMessageModel> iMessageModelList;

    /**
     * Plays recorded lessons. initVideoView binds it to mController, and both startCurVideoView
     * and onRestart load videoPath into it.
     */
    private VideoView videoView;
    private ImageButton fullScreenImage;
    /**
     * Shown while a video is preparing and hidden by whichever onPrepared listener is installed,
     * at the same moment fullScreenImage appears.
     */
    private LinearLayout loadingView;
    private MediaController mController;
    // 定义一个MediaPlayer对象
    private MediaPlayer mediaPlayer;
    private ImageView back_img,share_img, change_size_img;
    private TextView item_title;

    /**
     * Download button, visible in playback mode; onLaunchSuccess hides it once a live room opens.
     */
    private ImageView down_video_img;
    /**
     * Orientation toggle, hidden in onCreate and shown only after a live room launches.
     */
    private ImageView full_screen_img;

    /**
     * Speed picker panel: change_size_img opens it and each of the four speed buttons closes it
     * again.
     */
    private LinearLayout change_size_layout;

    private ListView down_listview;

    /**
     * Link of the latest room announcement, set by the announcement subscription in onInitSuccess
     * together with content.
     */
    private String contentUrl;

    private Subscription subscription;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Static handle to the WeChat API, reassigned by regToWx on each onCreate and used by the
     * share button.
     */
    private static IWXAPI api;

    private ListViewDownAdapter listViewDownAdapter;
    /**
     * Rows of the download panel, refilled by getRalationDownloads. type 0 means not downloaded, 1
     * downloading and 2 finished, mirroring completeType null or "0", "1" and "2" of the matching
     * DAO record; the handler writes percentages into each row's progress.
     */
    private List<RalationDownloads.ResultBean> resultBeanList;

    /**
     * Whether the user may open lessons. It is false until a checkPrivilegeIsFree reply with code
     * 200 arrives, and both the row and the group click handlers test it.
     */
    private boolean hasPower;

    /**
     * Passed to CommonUtils.keepScreenOn in onCreate, onInitSuccess, onRestart and onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * URL of the recorded video now playing: set from getVideoUrl's reply or from a type-3 row,
     * reloaded by onRestart and handed to the full-screen activity.
     */
    private String videoPath;
    /**
     * Compared with the "new" extra in onCreate and checkPrivilegeIsFree; a missing extra reads as
     * 0 and therefore counts as playback.
     */
    private int BACK_VIDEO = 0;
    private int LIVE_VIDEO = 1;

    private int datePosition = 0;

    private boolean isPlayVideo;

    /**
     * PPT image URLs of the current lesson. getIntro replaces the contents in place, and tapping
     * an image opens ShowPPTActivity with the whole list.
     */
    private List<String> pptImgList;

    /**
     * False until the first playVideo call; after that, each playVideo first reports the progress
     * of the video it replaces.
     */
    private boolean playNextVideo;
    /**
     * Id of the row now playing. While it is non-empty, setFinish and the next playVideo report
     * its progress; a failed report clears it.
     */
    private String playId;

    private ListView3Adapter listView3Adapter;

    private List<PlayBackListBean> playBackListBeanList;

    private RelativeLayout videoLayout;//视频布局
	
	/**
	 * Position in milliseconds for onRestart to seek to. onPause and a full-screen result set it,
	 * and startCurVideoView resets it to 0.
	 */
	private int playCurrent;//视频播放时间
	
    /**
     * Container of the live renderer and the PPT fragment, made visible only when a live room
     * launches and hidden again when a recorded row is picked.
     */
    private FrameLayout recorderLayout;

    private RecyclerAdapter recyclerAdapter;

    private ListView1Adapter listView1Adapter;
    private List<ClassListBean.ResultBean.ListBean> listView2List;

    /**
     * greenDAO access to download records: completeType "1" marks a download started here, "2" one
     * finished in downLoadFile's onComplete.
     */
    private DownloadInfoDao downloadInfoDao;

    /**
     * Controls of the recorded-video player, shown for playback and hidden while a room is live.
     */
    private View videoController;

    /**
     * The one loading dialog shared by every request, built on first use by buildProgressDialog.
     */
    private AlertDialog progressDialog;

    /**
     * Lower part of the screen; in portrait initView gives it two thirds of the screen height.
     */
    private LinearLayout liveRoomLayout;
    private TextView liveRoomContent;
    private LinearLayout liveRoomContentLayout;

    private EditText etMessage;

    /**
     * Request code for FullScreenLiveVideoActivity, matched in onActivityResult.
     */
    private int FULL_SCREEN_LIVE_VIDEO_BACK = 1003;

    /**
     * Renderer view of the live stream; onInitSuccess swaps in a new one for each room.
     */
    private TextureView textureView;
    /**
     * Recorder and player of the current room, taken from it in onInitSuccess.
     */
    private LPRecorder recorder;
    private LPPlayer player;

    /**
     * Holds the tab panes. The download button and close_down swap it with down_layout, so only
     * one of the two shows at a time.
     */
    private LinearLayout layout_bottom;

    /**
     * Panes of tabs one to three; showView makes at most one of them visible.
     */
    private RelativeLayout layout_bottom1;
    private LinearLayout layout_bottom2;
    private LinearLayout layout_bottom3;

    private LinearLayout down_layout;
    private ImageView close_down;
    private LinearLayout layout1;
    /**
     * Speed buttons for 1.0x, 1.25x, 1.5x and 2.0x, handled in onClick.
     */
    private ImageView change_size_img1,change_size_img2,change_size_img3,change_size_img4;
    /**
     * Tab labels and underline views that showView recolours and toggles.
     */
    private TextView text1,text2,text3;
    private View view1,view2,view3;

    /**
     * Groups for recyclerAdapter, one per chapter or lesson, in the order of playBackListMap's
     * keys; entries are only appended, so a group's position stays fixed.
     */
    private List<SecondaryListAdapter.DataTree> dataTreeList;
    /**
     * Rows of each group keyed by its index, so MyItemClick can turn the adapter's group and item
     * index back into a PlayBackListBean.
     */
    private Map<Integer,List<PlayBackListBean>> playBackListMap;

    private RecyclerView listview2;
    private ListView listview1;

    /**
     * Signed user id, empty until onLaunchSuccess copies it; onInitSuccess asks the player for
     * that user's audio.
     */
    private String userId = "";

    /**
     * Room from enterRoom. It is quit before another room is entered, when a recorded row is
     * picked and in onDestroy; chat sending checks it for null.
     */
    private LiveRoom liveRoom;
    /**
     * Text of the latest announcement, set with contentUrl.
     */
    private String content;

    /**
     * 将应用注册到微信
     */
    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);

        //将应用的appId注册到微信
        api.registerApp(APP_ID);
    }

    /**
     * Sets up in a fixed order: the window feature before setContentView, the DAO before pending
     * downloads restart, views before any request, and the loading dialog before the list request
     * whose callback dismisses it. The last lines put the screen in its playback layout until a
     * room launches.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        // Removing the saved fragment state before super.onCreate stops FragmentActivity from
        // recreating fragments such as the PPT fragment; onInitSuccess is the only place one is
        // added.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call precedes it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_live_room_new);

        downloadInfoDao = GreenDaoManager.getInstance(this).getNewSession().getDownloadInfoDao();

        List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
        // Records still marked "1" were started but not yet marked finished by onComplete, so each
        // is downloaded again. Position 0 is passed; while resultBeanList is still empty the
        // handler drops their progress messages, and once the panel is loaded they update row 0.
        downloadInfoList.addAll(downloadInfoDao.queryBuilder().where(DownloadInfoDao.Properties.CompleteType.eq("1")).list());
        for(DownloadInfo downloadInfo:downloadInfoList){
            downLoadFile(0,downloadInfo.getUrl(),downloadInfo.getFileId());
        }

        // Screen stays on and bright while this activity runs; onDestroy turns both off again.
        CommonUtils.keepScreenOn(wakeLock,this,true);

        CommonUtils.keepScreenLongLight(this, true);

        // Registered before initView wires the share button that uses api.
        regToWx();

        initView();

        initVideoView();

        // Shown here and dismissed by the success or failure callback of getNodes or
        // getLiveRoomApp.
        buildProgressDialog(false);

        // 0 or a missing extra loads recorded lessons; any other value loads the live lesson list.
        if (getIntent().getIntExtra("new", 0) == BACK_VIDEO) {//回放
            getNodes();
        } else {//直播
            getLiveRoomApp();
        }

        // Starts in playback layout on the second tab: the first tab, its pane, the live container
        // and the orientation toggle stay hidden until onLaunchSuccess shows them.
        showView(2);
        layout1.setVisibility(View.GONE);
        layout_bottom1.setVisibility(View.GONE);
        recorderLayout.setVisibility(View.GONE);
        videoController.setVisibility(View.VISIBLE);
        down_video_img.setVisibility(View.VISIBLE);
        full_screen_img.setVisibility(View.GONE);

    }

    /**
     * Binds the VideoView and a MediaController to each other. The onPrepared listener set here
     * serves every load until onRestart installs its own, which also seeks to playCurrent.
     */
    private void initVideoView() {
        videoView = findViewById(R.id.video_view);
        fullScreenImage = findViewById(R.id.full_screen_image);
        loadingView = findViewById(R.id.loading_view);
        fullScreenImage.setOnClickListener(this);

        mController = new MediaController(this);
        videoView.setMediaController(mController);
        mController.setMediaPlayer(videoView);
        // Playback begins only here, once setVideoPath's asynchronous prepare completes; the
        // player is kept so setPlaySpeed can change its rate.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                videoView.start();
                loadingView.setVisibility(View.GONE);
                fullScreenImage.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * videoPath must be set before calling. This shows the loading view and starts an asynchronous
     * prepare; the onPrepared listener hides the loading view again and starts playback. A new
     * video starts at 0, also under the listener from onRestart, which seeks to playCurrent.
     */
    public void startCurVideoView(){
        System.out.println("videoPath==:"+videoPath);
        playCurrent = 0;
        loadingView.setVisibility(View.VISIBLE);
        fullScreenImage.setVisibility(View.GONE);
        videoView.setVideoPath(videoPath);
    }

    /**
     * Asks the server whether itemId of this course is open to the user and stores the answer in
     * hasPower. type is "1" for the playback list and "4" for the live list, matching the branch
     * onCreate chose. It runs after a list loads, with the id of the first row of the first group.
     */
    private void checkPrivilegeIsFree(String itemId){
        String type = "1";
        if(getIntent().getIntExtra("new", 0) == BACK_VIDEO){
            type = "1";
        }else{
            type = "4";
        }
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("token", getIntent().getStringExtra("token"));
        formBody.add("type", type);
        formBody.add("id",getIntent().getStringExtra("course_id"));
        formBody.add("item",itemId);
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle")+"/api.php?c=Ucenter&a=checkPrivilegeIsFree")
                .post(formBody.build()).build();

        // Callbacks run on an OkHttp worker thread, so toasts and view work are posted with
        // runOnUiThread, and setFinish moves itself to the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cancelProgressDialog();
                LiveRoomNewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomNewActivity.this,"获取数据失败",Toast.LENGTH_LONG).show();
                    }
                });

                setFinish();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                cancelProgressDialog();
                // string() reads the whole body and closes it, so the body can be consumed only
                // once.
                String checkPrivilegeIsFreeResponse = response.body().string();
                System.out.println("checkPrivilegeIsFree==:" + checkPrivilegeIsFreeResponse);

                final IntroBean checkPrivilegeIsFree = new Gson().fromJson(checkPrivilegeIsFreeResponse, IntroBean.class);
                // The code is boxed, so it is checked for null before the comparison with 200; any
                // other reply, a missing code included, leaves hasPower false.
                if (checkPrivilegeIsFree.getCode()!= null && checkPrivilegeIsFree.getCode() == 200) {
                    LiveRoomNewActivity.this.runOnUiThread(new Runnable() {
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
	
    /**
     * Dispatches by view id for every button bound in initView and initVideoView: back, share,
     * download panel, orientation, full-screen playback, download all, download manager and the
     * speed picker.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.back_img) {
            setFinish();
        } else if (viewId == R.id.share_img) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = getIntent().getStringExtra("username");// 小程序原始id
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = "示例学员端";                    // 小程序消息title
            msg.description = "示例学员端";               // 小程序消息desc

            Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
            msg.thumbData = CommonUtils.Bitmap2Bytes(thumb); // 小程序消息封面图片

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A millisecond timestamp gives each share request its own transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        } else if (viewId == R.id.down_video_img) {
            // The panel opens only if both storage permissions are granted; RxPermissions emits
            // one combined Boolean for the pair.
            RxPermissions rxPermission = new RxPermissions(this);
            Observable<Boolean> ob = rxPermission.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ob.subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Boolean aBoolean) {
                    if (aBoolean) {
                        // Toggles the panel: opening hides layout_bottom and loads the list behind
                        // the loading dialog, closing restores layout_bottom.
                        if(down_layout.getVisibility() == View.GONE){
                            layout_bottom.setVisibility(View.GONE);
                            down_layout.setVisibility(View.VISIBLE);

                            buildProgressDialog(false);
                            getRalationDownloads();
                        }else{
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
        } else if (viewId == R.id.full_screen_img) {
            // Branches on the requested orientation, not the measured one. From landscape it
            // returns to portrait with the video one third of the screen height, e.g. 640 of 1920
            // pixels; otherwise it turns landscape with the video filling the screen.
            RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) this.videoLayout.getLayoutParams();
            if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                videoLayoutParams.height = CommonUtils.getScreenHeight(this) / 3;
                videoLayoutParams.width = CommonUtils.getScreenWidth(this);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                videoLayoutParams.height = CommonUtils.getScreenHeight(this);
                videoLayoutParams.width = CommonUtils.getScreenWidth(this);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            this.videoLayout.setLayoutParams(videoLayoutParams);
        } else if (viewId == R.id.full_screen_image) {
            System.out.println(" videoView.getCurrentPosition():"+videoView.getCurrentPosition());
            System.out.println(" mediaPlayer.getCurrentPosition():"+mediaPlayer.getCurrentPosition());
            Intent intent = new Intent(LiveRoomNewActivity.this, FullScreenLiveVideoActivity.class);
            intent.setFlags(10002);
            intent.putExtra("filePath", videoPath);
            intent.putExtra("Current", videoView.getCurrentPosition());
            // Started for a result so the position reached in full screen comes back to
            // onActivityResult.
            startActivityForResult(intent, FULL_SCREEN_LIVE_VIDEO_BACK);
        } else if (viewId == R.id.close_down) {
            layout_bottom.setVisibility(View.VISIBLE);
            down_layout.setVisibility(View.GONE);
        } else if (viewId == R.id.down_all_text) {
            for(RalationDownloads.ResultBean resultBean : resultBeanList){
                if(resultBean.getType() == 0){
                    DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.setUrl(resultBean.getVideo_url());
                    downloadInfo.setFileId(resultBean.getVideo_id());
                    downloadInfo.setFileName(resultBean.getTitle());
                    downloadInfo.setCompleteType("1");
                    // An empty duration is stored as 0; a non-numeric one makes parseInt throw
                    // NumberFormatException.
                    if(!CommonUtils.isEmpty(resultBean.getDuration())){
                        downloadInfo.setDuration(Integer.parseInt(resultBean.getDuration()));
                    }else{
                        downloadInfo.setDuration(0);
                    }
                    downloadInfoDao.insert(downloadInfo);

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        downLoadFile(viewId, resultBean.getVideo_url(),resultBean.getVideo_id());
                    } else {
                        Toast.makeText(LiveRoomNewActivity.this, "手机版本过低，不支持下载", Toast.LENGTH_SHORT).show();
                    }

                    resultBean.setType(1);
                    listViewDownAdapter.notifyDataSetChanged();
                }
            }
        } else if (viewId == R.id.down_manage) {
            startActivity(new Intent(LiveRoomNewActivity.this, LocalVideoActivity.class));
        } else if (viewId == R.id.change_size_img) {
            // Opens the speed panel; each speed button closes it before applying its rate.
            change_size_layout.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.change_size_img1) {
            change_size_layout.setVisibility(View.GONE);
            setPlaySpeed(1.00f);
        } else if (viewId == R.id.change_size_img2) {
            change_size_layout.setVisibility(View.GONE);
            setPlaySpeed(1.25f);
        } else if (viewId == R.id.change_size_img3) {
            change_size_layout.setVisibility(View.GONE);
            setPlaySpeed(1.50f);
        } else if (viewId == R.id.change_size_img4) {
            change_size_layout.setVisibility(View.GONE);
            setPlaySpeed(2.00f);
        }
    }

    /**
     * On RESULT_OK from the full-screen player, stores its final position in playCurrent and shows
     * the loading view. The seek happens in the onPrepared listener installed by onRestart, which
     * reads playCurrent when it fires.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if(requestCode == FULL_SCREEN_LIVE_VIDEO_BACK){
                loadingView.setVisibility(View.VISIBLE);
                fullScreenImage.setVisibility(View.GONE);
                playCurrent =  data.getIntExtra("Current", 0);

            }
        }
    }

    /**
     * Changes the rate of the prepared player. A null player means no video has prepared yet, and
     * below API 23 setPlaybackParams does not exist, so both cases only show a toast.
     */
    private void setPlaySpeed(float speed){
        if(mediaPlayer != null)
        {
            if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                // Setting a non-zero speed starts a paused MediaPlayer, so the not-playing branch
                // pauses again to keep the video stopped.
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                }else{
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                    mediaPlayer.pause();
                }

            } else {
                Toast.makeText(LiveRoomNewActivity.this, "您的手机版本过低，无法倍数播放", Toast.LENGTH_SHORT).show();
            }
        }else
        {
            Toast.makeText(LiveRoomNewActivity.this, "视频加载中，请稍后再试", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Looks up views, binds click listeners, sizes the video area for the current orientation and
     * creates the adapters for the chat, lesson, PPT and download lists. It runs before any
     * request is sent, and the request callbacks use these fields.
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

        back_img.setOnClickListener(this);
        share_img.setOnClickListener(this);

        down_video_img.setOnClickListener(this);
        full_screen_img.setOnClickListener(this);
        change_size_img.setOnClickListener(this);
        change_size_img1.setOnClickListener(this);
        change_size_img2.setOnClickListener(this);
        change_size_img3.setOnClickListener(this);
        change_size_img4.setOnClickListener(this);


        recorderLayout = findViewById(R.id.activity_join_code_video);

        liveRoomLayout = findViewById(R.id.live_room_layout);
        liveRoomContent = findViewById(R.id.live_room_content);
        liveRoomContentLayout = findViewById(R.id.live_room_content_layout);

        videoController = findViewById(R.id.videocontroller);

        // Landscape gives the video the whole screen. Portrait gives it one third of the height
        // and liveRoomLayout two thirds, e.g. 640 and 1280 of 1920; videoController is handed the
        // same LayoutParams object, so it takes the video's size.
        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) this.videoLayout.getLayoutParams();
        if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            videoLayoutParams.height = CommonUtils.getScreenHeight(this);
            videoLayoutParams.width = CommonUtils.getScreenWidth(this);
        }else{
            videoLayoutParams.height = CommonUtils.getScreenHeight(this) / 3;
            videoLayoutParams.width = CommonUtils.getScreenWidth(this);

            ViewGroup.LayoutParams liveRoomLayoutParams = this.liveRoomLayout.getLayoutParams();
            liveRoomLayoutParams.height = CommonUtils.getScreenHeight(this) * 2 / 3;
            this.liveRoomLayout.setLayoutParams(liveRoomLayoutParams);
            this.videoController.setLayoutParams(videoLayoutParams);
        }

        this.videoLayout.setLayoutParams(videoLayoutParams);



        layout1 = findViewById(R.id.layout1);
        // The second and third tab headers only need click listeners, so they stay local.
        LinearLayout layout2 = findViewById(R.id.layout2);
        LinearLayout layout3 = findViewById(R.id.layout3);

        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);

        layout_bottom = findViewById(R.id.layout_bottom);

        layout_bottom1 = findViewById(R.id.layout_bottom1);
        layout_bottom2 = findViewById(R.id.layout_bottom2);
        layout_bottom3 = findViewById(R.id.layout_bottom3);

        down_layout = findViewById(R.id.down_layout);
        TextView down_all_text = findViewById(R.id.down_all_text);
        TextView down_manage = findViewById(R.id.down_manage);
        down_all_text.setOnClickListener(this);
        down_manage.setOnClickListener(this);


        item_title = findViewById(R.id.item_title);

        close_down = findViewById(R.id.close_down);
        close_down.setOnClickListener(this);

        item_title.setText(getIntent().getStringExtra("item_title"));

        listview1 = findViewById(R.id.listview1);

        listview2 = findViewById(R.id.listview2);
        ListView listview3 = findViewById(R.id.listview3);

        down_listview = findViewById(R.id.down_listview);
        // The adapter is built on this list; getIntro later replaces its contents and calls
        // notifyDataSetChanged.
        pptImgList = new ArrayList<String>();
        listView3Adapter = new ListView3Adapter(this,pptImgList);
        listview3.setAdapter(listView3Adapter);

        resultBeanList = new ArrayList<RalationDownloads.ResultBean>();
        listViewDownAdapter = new ListViewDownAdapter(this,resultBeanList);
        down_listview.setAdapter(listViewDownAdapter);

        // A row tap acts on its type. Type 0 inserts a record marked "1", starts the download with
        // the row index as position so the handler updates this very row, and sets the row to 1;
        // types 1 and 2 only report that it is downloading or done.
        down_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(resultBeanList.get(position).getType() == 0){

                    Toast.makeText(LiveRoomNewActivity.this, "开始下载", Toast.LENGTH_SHORT).show();

                    DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.setUrl(resultBeanList.get(position).getVideo_url());
                    downloadInfo.setFileId(resultBeanList.get(position).getVideo_id());
                    downloadInfo.setFileName(resultBeanList.get(position).getTitle());
                    if(!CommonUtils.isEmpty(resultBeanList.get(position).getDuration())){
                        downloadInfo.setDuration(Integer.parseInt(resultBeanList.get(position).getDuration()));
                    }else{
                        downloadInfo.setDuration(0);
                    }
                    downloadInfo.setCompleteType("1");
                    downloadInfoDao.insert(downloadInfo);

                    downLoadFile(position,resultBeanList.get(position).getVideo_url(),resultBeanList.get(position).getVideo_id());

                    resultBeanList.get(position).setType(1);
                    listViewDownAdapter.notifyDataSetChanged();

                }else if(resultBeanList.get(position).getType() == 1){
                    Toast.makeText(LiveRoomNewActivity.this, "该课程正在下载中", Toast.LENGTH_SHORT).show();
                }else if(resultBeanList.get(position).getType() == 2){
                    Toast.makeText(LiveRoomNewActivity.this, "该课程下载已完成", Toast.LENGTH_SHORT).show();
                }

            }
        });

        iMessageModelList = new ArrayList<IMessageModel>();
        listView1Adapter = new ListView1Adapter(this,iMessageModelList);
        listview1.setAdapter(listView1Adapter);

        listView2List = new ArrayList<ClassListBean.ResultBean.ListBean>();

        playBackListBeanList = new ArrayList<PlayBackListBean>();

        // Filled in the same loop as dataTreeList, so each group index here matches a group of the
        // adapter.
        playBackListMap = new HashMap<Integer, List<PlayBackListBean>>();

        dataTreeList = new ArrayList<SecondaryListAdapter.DataTree>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        listview2.setLayoutManager(linearLayoutManager);

        listview2.setHasFixedSize(true);
        listview2.addItemDecoration(new RvDividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        // Groups are shown by RecyclerAdapter; item taps go to MyItemClick and header taps to
        // MyGroupClick.
        recyclerAdapter = new RecyclerAdapter(this);
        recyclerAdapter.setOnItemClickListener(new MyItemClick());
        recyclerAdapter.setOnGroupClickListener(new MyGroupClick());
        listview2.setAdapter(recyclerAdapter);

        // Opens ShowPPTActivity at the tapped image; the cast holds because pptImgList is created
        // as an ArrayList above.
        listview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LiveRoomNewActivity.this,ShowPPTActivity.class);
                intent.putStringArrayListExtra("ppt", (ArrayList<String>) pptImgList);
                intent.putExtra("position",position);

                LiveRoomNewActivity.this.startActivity(intent);
            }
        });

        etMessage = findViewById(R.id.activity_login_text_et);

        // Only the IME "go" action is handled. An empty message is consumed by returning true
        // without sending anything. Sending goes through liveRoom, which onInitSuccess assigns;
        // with no room joined the message stays unsent.
        etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) { //点击虚拟键盘上的前往按钮触发操作
                    //强制隐藏键盘
                    CommonUtils.hindInputMethod(LiveRoomNewActivity.this, v);
                    //要执行的操作
                    String message = etMessage.getText().toString();
                    if (TextUtils.isEmpty(message) || liveRoom == null)
                        return true;
                    liveRoom.getChatVM().sendMessage(message);
                    etMessage.setText("");
                    return true;
                }
                return false;
            }
        });


        // Each tab header selects its own pane through showView.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(1);
            }
        });

        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(2);
            }
        });

        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(3);
            }
        });
    }

    //切换标签页
    private void showView(int current) {

        // Every tab is first reset to grey, unmarked and hidden, then the requested one is
        // highlighted; a value outside 1 to 3 leaves all three panes hidden.
        text1.setTextColor(Color.parseColor("#FFBBBBBB"));
        text2.setTextColor(Color.parseColor("#FFBBBBBB"));
        text3.setTextColor(Color.parseColor("#FFBBBBBB"));

        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);

        layout_bottom1.setVisibility(View.GONE);
        layout_bottom2.setVisibility(View.GONE);
        layout_bottom3.setVisibility(View.GONE);

        switch (current) {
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

            default:
                break;
        }
    }

    /**
     * Gets the room sign for roomId and enters the room with the user id, nickname and avatar from
     * the reply. Only code "200" leads on to enterRoom; the loading dialog is then dismissed by
     * the launch callbacks.
     */
    private void getSign(final String roomId){
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("token", getIntent().getStringExtra("token"));
        formBody.add("room_id",roomId);
        formBody.add("app",getIntent().getStringExtra("app"));
        formBody.add("major_type",getIntent().getStringExtra("major_type"));
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle")+"/api.php?c=Baijia&a=sign")
                .post(formBody.build()).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cancelProgressDialog();
                LiveRoomNewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomNewActivity.this,"获取数据失败",Toast.LENGTH_LONG).show();
                    }
                });

                setFinish();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String getSignResponse = response.body().string();
                System.out.println("getSign==:" + getSignResponse);

                final SignBean signBean = new Gson().fromJson(getSignResponse, SignBean.class);
                // The code is a string in this reply, unlike the numeric code of IntroBean and
                // GetNodesBean.
                if (signBean.getCode().equals("200")) {
                    enterRoom(roomId,signBean.getResult().getUser().getId(),signBean.getResult().getUser().getNickname(),signBean.getResult().getUser().getAvatar(),signBean.getResult().getSign());
                }
            }
        });
    }

    /**
     * 进入教室
     * @param roomId
     * @param userId
     * @param nickName
     * @param userAvatar
     * @param sign
     */
    private void enterRoom(String roomId, final String userId, final String nickName, String userAvatar, String sign) {

        LPConstants.LPUserType userType = LPConstants.LPUserType.Student;//学生
        // Always joins as a student. The launch callbacks switch the UI to live mode on success
        // and close the screen on error. A room already entered is left first.
        if(liveRoom != null){
            liveRoom.quitRoom();
        }
        // roomId must be decimal digits, or parseLong throws. The returned LiveRoom is kept at
        // once so a later enterRoom can quit it, and onInitSuccess stores the launched room again.
        liveRoom = LiveSDK.enterRoom(this, Long.parseLong(roomId), userId, nickName, userType, userAvatar, sign, new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalSteps) {
                Log.i("init steps", "step:" + step + "/" + totalSteps);
            }

            @Override
            public void onLaunchError(LPError lpError) {
                cancelProgressDialog();
                Log.e("error", lpError.getCode() + " " + lpError.getMessage());
                Toast.makeText(LiveRoomNewActivity.this, lpError.getMessage(), Toast.LENGTH_SHORT).show();
                setFinish();
            }

            @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onLaunchSuccess(LiveRoom room) {
                System.out.println("进如房间成功");
                // Switches the UI to live mode: the first tab becomes visible and selected, the
                // live container replaces the recorded-video controls and speed button, and the
                // orientation toggle replaces the download button.
                layout1.setVisibility(View.VISIBLE);
                showView(1);
                recorderLayout.setVisibility(View.VISIBLE);
                change_size_img.setVisibility(View.GONE);
                videoController.setVisibility(View.GONE);
                down_video_img.setVisibility(View.GONE);
                full_screen_img.setVisibility(View.VISIBLE);
                // The userId parameter shadows the field, hence the qualified name; it is stored
                // before onInitSuccess because that method plays this user's audio.
                LiveRoomNewActivity.this.userId = userId;
                onInitSuccess(room);
                cancelProgressDialog();
            }
        });
    }

    /**
     * Wires the entered room into the UI. It runs once per successful launch, and each run puts a
     * renderer and a PPT fragment into recorderLayout in place of an earlier room's.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onInitSuccess(LiveRoom room) {
        CommonUtils.keepScreenOn(wakeLock,this,true);
        CommonUtils.keepScreenLongLight(this, true);

        this.liveRoom = room;

        // The renderer goes into recorderLayout before the fragment is added to that same
        // container, so the PPT fragment is drawn above it. Those of an earlier room are removed.
        recorderLayout.removeView(textureView);
        textureView = ViETextureViewRenderer.CreateRenderer(this,true);
        recorderLayout.addView(textureView);

        recorder = liveRoom.getRecorder();
        player = liveRoom.getPlayer();//视频播放器

        player.playAudio(userId);

        // Debug output of the speak queue; nothing from it is kept.
        System.out.println("getSpeakQueueVM==getSpeakQueueList"+liveRoom.getSpeakQueueVM().getSpeakQueueList().size());
        System.out.println("getSpeakQueueVM==getApplyList"+liveRoom.getSpeakQueueVM().getApplyList().size());

        for(IMediaModel iUserModel:this.liveRoom.getSpeakQueueVM().getSpeakQueueList()){
            System.out.println("iUserModel==getUserId"+iUserModel.getUser().getUserId());
            System.out.println("iUserModel==getAvatar"+iUserModel.getUser().getAvatar());
            System.out.println("iUserModel==getName"+iUserModel.getUser().getName());
            System.out.println("iUserModel==getType"+iUserModel.getUser().getType());
        }

        // ppt
        LPPPTFragment fragment = new LPPPTFragment();
        fragment.setLiveRoom(liveRoom);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any PPT fragment of an earlier room is removed in the same transaction, so the container
        // holds one at a time.
        Fragment previous = getSupportFragmentManager().findFragmentById(R.id.activity_join_code_video);
        if(previous != null){
            ft.remove(previous);
        }
        ft.add(R.id.activity_join_code_video, fragment);
        // commitAllowingStateLoss lets the commit run even after state was saved, at the cost of
        // the change missing from that saved state.
        ft.commitAllowingStateLoss();
        fragment.setFlingEnable(true);

        // 聊天消息
        liveRoom.getChatVM().getObservableOfReceiveMessage().subscribe(
                new Action1<IMessageModel>() {
                    @Override
                    public void call(IMessageModel model) {
                        System.out.println("收到聊天消息==:"+model.getFrom().getAvatar());

                        // Each message is appended and the list scrolled to its last row.
                        iMessageModelList.add(model);
                        listView1Adapter.notifyDataSetChanged();

                        listview1.setSelection(iMessageModelList.size() - 1);
                    }
                });
        // online number change
        liveRoom.getObservableOfUserNumberChange().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
            }
        });
        // user in
        liveRoom.getObservableOfUserIn().observeOn(AndroidSchedulers.mainThread()).subscribe(new LPBackPressureBufferedSubscriber<IUserInModel>() {
            @Override
            public void call(IUserInModel userModel) {
            }
        });
        //user out
        liveRoom.getObservableOfUserOut()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String userNumber) {
                    }
                });
        // forbid all change
        liveRoom.getObservableOfForbidAllChatStatus().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean forbidAll) {
            }
        });
        // login conflict
        liveRoom.getObservableOfLoginConflict().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ILoginConflictModel>() {
            @Override
            public void call(ILoginConflictModel loginConflictModel) {
            }
        });

        // Online user lists are only logged.
        liveRoom.getOnlineUserVM().getObservableOfOnlineUser().observeOn(AndroidSchedulers.mainThread()).subscribe(new LPErrorPrintSubscriber<List<IUserModel>>() {

            @Override
            public void call(List<IUserModel> iUserModels) {
                for (IUserModel model : iUserModels) {
                    System.out.println(model.getName() + "--" + model.getUserId());
                }
            }
        });

        // announcement change
        liveRoom.getObservableOfAnnouncementChange().observeOn(AndroidSchedulers.mainThread()).subscribe(new LPErrorPrintSubscriber<IAnnouncementModel>() {
            @Override
            public void call(IAnnouncementModel announcement) {
                content = announcement.getContent();
                contentUrl = announcement.getLink();
                System.out.println("公告修改通知:" + announcement.getContent());
                System.out.println("公告修改通知:" + announcement.getLink());
            }
        });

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

        // Room errors after launch are only logged, while launch errors close the screen.
        liveRoom.setOnLiveRoomListener(new OnLiveRoomListener() {
            @Override
            public void onError(LPError e) {
                Log.e("error", e.getMessage());
            }
        });


        // 上台状态变化通知
        liveRoom.getSpeakQueueVM().getObservableOfMediaControl().observeOn(AndroidSchedulers.mainThread()).subscribe(new LPErrorPrintSubscriber<IMediaControlModel>() {
            @Override
            public void call(IMediaControlModel iMediaControlModel) {
            }
        });

        // Only a teacher account asks to start the class.
        if(liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher){
            liveRoom.requestClassStart();
        }

        // A roll call shows a dialog whose OK button answers through rollCallListener.call; on
        // timeout the dialog is dismissed if still showing. The dialog field holds the latest one.
        liveRoom.setOnRollCallListener(new OnPhoneRollCallListener() {
            @Override
            public void onRollCall(int i, final RollCall rollCallListener) {
                dialog = new AlertDialog.Builder(LiveRoomNewActivity.this).setTitle("点名了").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rollCallListener.call();
                    }
                }).create();

                dialog.show();
            }

            @Override
            public void onRollCallTimeOut() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        });


        // Models of users with video on, created anew for each room, rebuilt from the active-user
        // snapshot and kept current by the media change and media new events.
        playerVideoModel = new ArrayList<IMediaModel>();

        LPErrorPrintSubscriber subscriber = new LPErrorPrintSubscriber<List<IMediaModel>>() {
            @Override
            public void call(List<IMediaModel> iMediaModels) {
                // Clearing before the null check means a null snapshot leaves the list empty.
                playerVideoModel.clear();
                if (iMediaModels == null)
                    return;
                for (IMediaModel model : iMediaModels) {
                    if(model.isVideoOn()){
                        playerVideoModel.add(model);
                    }

                }

                for(IMediaModel iMediaModel:playerVideoModel){
                    System.out.println("getUserId=="+"3=="+iMediaModel.getUser().getUserId());
                }

            }
        };
        // requestActiveUsers is sent after the subscriber is attached, so a snapshot it triggers
        // reaches the subscriber.
        liveRoom.getSpeakQueueVM().getObservableOfActiveUsers().subscribe(subscriber);
        liveRoom.getSpeakQueueVM().requestActiveUsers();

        liveRoom.getSpeakQueueVM().getObservableOfMediaChange().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<IMediaModel>() {
            @Override
            public void call(IMediaModel iMediaModel) {
                // Looks up the stored entry by user id. Video turning on with no entry adds the
                // new model; turning off removes the stored entry, and remove(null) changes
                // nothing when there is none. E.g. user 7 reported on twice gives one entry, then
                // off gives none.
                String userId = iMediaModel.getUser().getUserId();
                IMediaModel iMediaModel2 = getVideoMediaById(userId);

                System.out.println("media change:" + iMediaModel.getUser().getName() + "\n");

                if (iMediaModel.isVideoOn()&&!playerVideoModel.contains(iMediaModel2)) {
                    playerVideoModel.add(iMediaModel);
                }
                else if (!iMediaModel.isVideoOn()) {
                    playerVideoModel.remove(iMediaModel2);
                }
                for(IMediaModel iMediaModel1:playerVideoModel){
                    System.out.println("getUserId=="+"2=="+iMediaModel1.getUser().getUserId());
                }
            }
        });
        // A new media adds its model when video is on, without looking for an entry of the same
        // user.
        liveRoom.getSpeakQueueVM().getObservableOfMediaNew().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<IMediaModel>() {
            @Override
            public void call(IMediaModel iMediaModel) {
                System.out.println("media new:" + iMediaModel.getUser().getName() + "\n");
                if (iMediaModel.isVideoOn())
                {
                    playerVideoModel.add(iMediaModel);
                    for(IMediaModel iMediaModel1:playerVideoModel){
                        System.out.println("getUserId=="+"1=="+iMediaModel1.getUser().getUserId());
                    }
                }

            }
        });
    }

    /**
     * Null until onInitSuccess creates it; getVideoMediaById is only called from the media change
     * handler, which is subscribed after that.
     */
    List<IMediaModel> playerVideoModel;

    /**
     * Linear scan returning the first entry whose user id equals userId, or null; each entry's
     * user id must be non-null for equals.
     */
    private IMediaModel getVideoMediaById(String userId) {
        for (IMediaModel model : playerVideoModel) {
            if (model.getUser().getUserId().equals(userId)) {
                return model;
            }
        }

        return null;
    }

    /**
     * Loads the live lesson list. Each lesson becomes one group whose first row is the lesson
     * itself (type 0), followed by its playbacks (type 3) and children (type 4); MyItemClick and
     * playVideo branch on these types.
     */
    private void getLiveRoomApp(){
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("token", getIntent().getStringExtra("token"));
        formBody.add("app", getIntent().getStringExtra("app"));
        formBody.add("major_type",getIntent().getStringExtra("major_type"));
        formBody.add("course_id",getIntent().getStringExtra("course_id"));
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle")+"/api.php?c=live&a=getLiveRoomApp")
                .post(formBody.build()).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cancelProgressDialog();
                LiveRoomNewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomNewActivity.this,"获取数据失败",Toast.LENGTH_LONG).show();
                    }
                });

                setFinish();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String getLiveRoomResponse = response.body().string();
                System.out.println("getLiveRoomApp==:" + getLiveRoomResponse);

                final GetLiveRoomAppBean liveRoomApp = new Gson().fromJson(getLiveRoomResponse, GetLiveRoomAppBean.class);
                // The code is a string in this reply; a code other than "200" only dismisses the
                // dialog.
                if (liveRoomApp.getCode().equals("200")) {
                    List<GetLiveRoomAppBean.ResultBean.ListBean> listBeanList = liveRoomApp.getResult().getList();
                    cancelProgressDialog();

                    for(int i = 0 ; i < listBeanList.size() ; i++ ){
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

                        // Playback and child entries are typed directly on the parsed objects that
                        // go into the group.
                        for(PlayBackListBean playBackListBean:listBeanList.get(i).getPlayback()){
                            playBackListBean.setType(3);
                        }

                        for(PlayBackListBean playBackListBean:listBeanList.get(i).getChildren()){
                            playBackListBean.setType(4);
                        }

                        // Group rows, e.g. a lesson with two playbacks and one child gives four
                        // rows: index 0 the lesson, 1 and 2 the playbacks, 3 the child. This local
                        // list shadows the field of the same name.
                        List<PlayBackListBean> playBackListBeanList = new ArrayList<PlayBackListBean>();

                        playBackListBeanList.add(lessonBean);
                        playBackListBeanList.addAll(listBeanList.get(i).getPlayback());
                        playBackListBeanList.addAll(listBeanList.get(i).getChildren());

                        // Key i equals the group's position in dataTreeList, which MyItemClick
                        // relies on.
                        playBackListMap.put(i,playBackListBeanList);
                        // Group title: the 1-based index converted by CommonUtils.numberToChinese,
                        // a dot, then the lesson title.
                        dataTreeList.add(new SecondaryListAdapter.DataTree(CommonUtils.numberToChinese(i+1)+"."+ listBeanList.get(i).getTitle(), playBackListBeanList));

                    }

                    LiveRoomNewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is updated on the main thread; the privilege check uses
                            // row 0 of group 0, which here is the first lesson itself.
                            recyclerAdapter.setData(dataTreeList);

                            if (!dataTreeList.isEmpty()) {
                                checkPrivilegeIsFree(((PlayBackListBean) dataTreeList.get(0).getSubItems().get(0)).getId());
                            }
                            // With is_live "3" in the intent, getSign is called once for every
                            // lesson row whose is_live is 3; a missing extra counts as not live.
                            // The map is a HashMap, so rows are visited in no fixed order.
                            if("3".equals(getIntent().getStringExtra("is_live"))){
                                Iterator<Map.Entry<Integer, List<PlayBackListBean>>> entries = playBackListMap.entrySet().iterator();
                                while (entries.hasNext()) {

                                    Map.Entry<Integer, List<PlayBackListBean>> entry = entries.next();

                                    for(PlayBackListBean playBackListBean:entry.getValue()){
                                        if(playBackListBean.getType() == 0 && playBackListBean.getIs_live() == 3){
                                            getSign(playBackListBean.getRoom_id());
                                        }
                                    }

                                }
                            }
                        }
                    });
                } else {
                    // Any other code dismisses the dialog and leaves the list empty.
                    cancelProgressDialog();
                }
            }
        });
    }

    /**
     * Loads the recorded-lesson list: one group per chapter, every row typed 2 so playVideo
     * resolves its media id through getVideoUrl. The map and the tree share each chapter's list
     * object.
     */
    private void getNodes(){
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("token", getIntent().getStringExtra("token"));
        formBody.add("app", getIntent().getStringExtra("app"));
        formBody.add("major_type", getIntent().getStringExtra("major_type"));
        formBody.add("id", getIntent().getStringExtra("course_id"));
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle") + "/api.php?c=Course&a=getNodes_new")
                .post(formBody.build()).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cancelProgressDialog();
                LiveRoomNewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomNewActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                    }
                });

                setFinish();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                cancelProgressDialog();

                String getNodesResponse = response.body().string();
                System.out.println("getNodes_new=response=:" + getNodesResponse);
                final GetNodesBean getNodesBean = new Gson().fromJson(getNodesResponse, GetNodesBean.class);

                // The code is numeric in this reply; any other value leaves the list empty, the
                // dialog being dismissed already.
                if (getNodesBean.getCode() == 200) {

                    List<GetNodesBean.ResultBean.ListBeanX> listBeanXList = getNodesBean.getResult().getList();

                    for (int i = 0; i < listBeanXList.size(); i++) {

                        for (PlayBackListBean playBackListBean : getNodesBean.getResult().getList().get(i).getList()) {
                            playBackListBean.setType(2);
                        }

                        playBackListMap.put(i, getNodesBean.getResult().getList().get(i).getList());

                        dataTreeList.add(new SecondaryListAdapter.DataTree(CommonUtils.numberToChinese(i + 1) + "." + getNodesBean.getResult().getList().get(i).getTitle(), getNodesBean.getResult().getList().get(i).getList()));


                    }

                    LiveRoomNewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerAdapter.setData(dataTreeList);
                            // The first row of the first chapter decides hasPower for the whole
                            // list.
                            if (dataTreeList != null && !dataTreeList.isEmpty()) {
                                checkPrivilegeIsFree(((PlayBackListBean) dataTreeList.get(0).getSubItems().get(0)).getId());
                            }
                        }
                    });

                }

            }
        });
    }

    /**
     * PPT
     * @param fileId
     */
    private void getIntro(String fileId,boolean isShowDialog){
        // playVideo, the only caller, passes false; rows of type 2 and 4 already show the dialog
        // for getVideoUrl.
        if(isShowDialog){
            buildProgressDialog(false);
        }
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("token", getIntent().getStringExtra("token"));
        formBody.add("app", getIntent().getStringExtra("app"));
        formBody.add("major_type", getIntent().getStringExtra("major_type"));
        formBody.add("id", fileId);
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle")+"/api.php?c=Course&a=getIntro")
                .post(formBody.build()).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cancelProgressDialog();
                LiveRoomNewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomNewActivity.this,"获取数据失败",Toast.LENGTH_LONG).show();
                    }
                });

                setFinish();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                cancelProgressDialog();
                String getIntroResponse = response.body().string();
                System.out.println("getIntro==:"+getIntroResponse);
                final IntroBean introBean = new Gson().fromJson(getIntroResponse, IntroBean.class);
                // On code 200 the PPT list is replaced with this lesson's images on the main
                // thread; other codes keep the previous lesson's images.
                if(introBean.getCode() == 200){
                    LiveRoomNewActivity.this.runOnUiThread(new Runnable() {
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
     * Loads the course's downloadable items for the panel and marks each with its local state from
     * the DAO.
     */
    private void getRalationDownloads(){
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("token", getIntent().getStringExtra("token"));
        formBody.add("course_id", getIntent().getStringExtra("course_id"));
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle")+"/Course/getRalationDownloads")
                .post(formBody.build()).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cancelProgressDialog();
                LiveRoomNewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomNewActivity.this,"获取数据失败",Toast.LENGTH_LONG).show();
                    }
                });

                setFinish();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                cancelProgressDialog();
                String getRalationDownloadsResponse = response.body().string();
                System.out.println("getRalationDownloads==:"+getRalationDownloadsResponse);
                final RalationDownloads ralationDownloads = new Gson().fromJson(getRalationDownloadsResponse, RalationDownloads.class);
                if (ralationDownloads.getCode().equals("200")) {
                LiveRoomNewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first so reopening the panel does not duplicate rows; only items
                        // with a video URL are kept.
                        resultBeanList.clear();
                        for (RalationDownloads.ResultBean resultBean : ralationDownloads.getResult()) {
                            if (!CommonUtils.isEmpty(resultBean.getVideo_url())){
                                resultBeanList.add(resultBean);
                            }

                        }
                        for(RalationDownloads.ResultBean resultBean : resultBeanList){
                            if(!CommonUtils.isEmpty(resultBean.getVideo_url())){
                                List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
                                // The first DAO record with the same URL sets the row type:
                                // completeType null or "0" gives 0, "1" gives 1, "2" gives 2. A
                                // row without a record keeps the type parsed from the reply.
                                downloadInfoList.addAll(downloadInfoDao.queryBuilder().where(DownloadInfoDao.Properties.Url.eq(resultBean.getVideo_url())).list());
                                if(!downloadInfoList.isEmpty()){


                                    if(downloadInfoList.get(0).getCompleteType() == null){
                                        resultBean.setType(0);
                                    }else if(downloadInfoList.get(0).getCompleteType().equals("2")){
                                        resultBean.setType(2);
                                    }else if(downloadInfoList.get(0).getCompleteType().equals("0")){
                                        resultBean.setType(0);
                                    }else if(downloadInfoList.get(0).getCompleteType().equals("1")){
                                        resultBean.setType(1);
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
     * Resolves a media id to a playable URL; only code "200" starts playback, on the main thread.
     */
    private void getVideoUrl(String mediaId,final String title){
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("mediaid",mediaId);
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle")+"/api.php?c=Course&a=getAlimedia")
                .post(formBody.build()).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cancelProgressDialog();
                LiveRoomNewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomNewActivity.this,"获取数据失败",Toast.LENGTH_LONG).show();
                    }
                });

                setFinish();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                cancelProgressDialog();
                String getVideoUrlResponse = response.body().string();
                System.out.println("getAlimedia==:" + getVideoUrlResponse);

                final GetVideoUrl videoUrl = new Gson().fromJson(getVideoUrlResponse, GetVideoUrl.class);
                if (videoUrl.getCode().equals("200")) {
                    LiveRoomNewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The MP4 entry of the returned URLs becomes the path to play.
                            videoPath = videoUrl.getResult().getUrls().getMp4();
                            startCurVideoView();

                        }
                    });
                }

            }
        });
    }

    /**
     * Reports how far the user watched. progress and duration are whole seconds: 125400 ms played
     * of 3600000 ms is sent as "125" and "3600". A failure closes the screen, just as it does for
     * the list requests, and clears playId so that closing does not report again.
     */
    private void addPlaybackProgress(String playbackId, String progress, String duration, String type, String courseId){
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("token", getIntent().getStringExtra("token"));
        formBody.add("playback_id",playbackId);
        formBody.add("progress",progress);
        formBody.add("duration",duration);
        formBody.add("type",type);
        formBody.add("course_id",courseId);
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle")+"/api.php?c=live&a=addPlaybackProgress")
                .post(formBody.build()).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cancelProgressDialog();
                LiveRoomNewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LiveRoomNewActivity.this,"获取数据失败",Toast.LENGTH_LONG).show();
                    }
                });

                playId = null;
                setFinish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply is only logged.
                cancelProgressDialog();
                String addPlaybackProgressResponse = response.body().string();
                System.out.println("addPlaybackProgress==:" + addPlaybackProgressResponse);
            }
        });
    }

    /**
     * Switches to a lesson row. Types 2 and 4 are resolved through getVideoUrl behind the loading
     * dialog, type 3 plays its own video URL, and other types start no video; the lesson's PPT
     * images are requested in every case.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void playVideo(PlayBackListBean bean){
        // playId still names the outgoing row here, because it is reassigned only at the end, so
        // the report covers the video being left.
        if(playNextVideo){
            if(!CommonUtils.isEmpty(playId)){
                addPlaybackProgress(playId,videoView.getCurrentPosition()/1000+"",videoView.getDuration()/1000+"","0",getIntent().getStringExtra("course_id"));
            }
        }
        System.out.println("getType"+bean.getType());
        System.out.println("getAudio_url"+bean.getAudio_url());
        System.out.println("getUrl"+bean.getUrl());
        System.out.println("getVideoid"+bean.getVideoid());

        if(bean.getType() == 2){
            buildProgressDialog(false);
            getVideoUrl(bean.getVideoid(),bean.getTitle());
        } else if(bean.getType() == 3){
            videoPath = bean.getVideo_url();
            startCurVideoView();
        }else if(bean.getType() == 4){
            buildProgressDialog(false);
            getVideoUrl(bean.getVideoid(),bean.getTitle());
        }
        getIntro(bean.getId(), false);
        playNextVideo =true;
        playId = bean.getId();
    }

    /**
     * Handles a lesson row tap once hasPower is set. A live lesson (type 0 with is_live 3) goes
     * through getSign into its room; any other row is played as recorded video, the live container
     * is hidden and a joined room is quit.
     */
    private class MyItemClick implements RecyclerAdapter.OnItemClickListener {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onItemClickListener( int groupIndex,int itemIndex) {

            if(!hasPower){
                Toast.makeText(LiveRoomNewActivity.this,"没有权限",Toast.LENGTH_LONG).show();
            }else{
                // The indexes come from the adapter built from dataTreeList, whose groups share
                // index and list with this map.
                PlayBackListBean playBackListBean = playBackListMap.get(groupIndex).get(itemIndex);
                if(playBackListBean.getType() == 0 && playBackListBean.getIs_live() ==3){
                    getSign(playBackListBean.getRoom_id());
                }else{
                    playVideo(playBackListBean);
                    recorderLayout.setVisibility(View.GONE);
                    videoController.setVisibility(View.VISIBLE);

                    // Clearing liveRoom afterwards keeps chat sending and onDestroy away from the
                    // quit room.
                    if(liveRoom != null){
                        liveRoom.quitRoom();
                        liveRoom = null;
                    }
                }

            }
        }
    }

    private class MyGroupClick implements RecyclerAdapter.OnGroupClickListener {

        @Override
        public void onGroupClickListener(int groupIndex) {

            // get returns null for a group index with no entry, which is treated like an empty
            // group.
            List<PlayBackListBean> list = playBackListMap.get(groupIndex);

            if(!hasPower || list == null || list.isEmpty()){
                Toast.makeText(LiveRoomNewActivity.this,"没有权限",Toast.LENGTH_LONG).show();
            }else{
                // With permission the tap is only logged.
                System.out.println("groupItemIndex=="+groupIndex);
            }
        }
    }

	
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void downLoadFile(final int position, String url,String fileId) {
        // Progress goes to the handler as a percentage for row position; the DB row changes when
        // onComplete fires.
        DownloadManager.getInstance().download(url, fileId, new DownLoadObserver() {

            @Override
            public void onNext(DownloadInfo downloadInfo) {
                super.onNext(downloadInfo);
                System.out.println(downloadInfo.getFileName()+"==:"+ downloadInfo.getTotal()+"----"+ downloadInfo.getProgress());
                // The zero check avoids dividing by an unknown total. E.g. progress 3145728 of
                // total 12582912 gives 314572800 / 12582912 = 25, sent as arg1 with the row
                // position as arg2.
                if (downloadInfo.getTotal() > 0) {
                    handler.obtainMessage(1000, (int) (downloadInfo.getProgress() * 100 / downloadInfo.getTotal()), position).sendToTarget();
                }
            }

            @Override
            public void onComplete() {
                // downloadInfo is a field inherited from DownLoadObserver, not a parameter; when
                // it is null the finished download is not recorded.
                if (downloadInfo != null) {
                    List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
                    // Marks the record finished: with no record for the URL a new one is inserted
                    // with completeType "2", otherwise the first match gets "2", its save path and
                    // the course id and title from the intent.
                    downloadInfoList.addAll(downloadInfoDao.queryBuilder().where(DownloadInfoDao.Properties.Url.eq(downloadInfo.getUrl())).list());
                    if(downloadInfoList.isEmpty()){
                        DownloadInfo downloadInfo1 = new DownloadInfo();
                        downloadInfo1.setUrl(downloadInfo.getUrl());
                        downloadInfo1.setFileName(downloadInfo.getFileName());
                        downloadInfo1.setFileId(downloadInfo.getFileId());
                        downloadInfo1.setSavePath(downloadInfo.getSavePath());
                        downloadInfo1.setDuration(downloadInfo.getDuration());
                        downloadInfo1.setCompleteType("2");//下载完成
                        downloadInfo1.setClassId(getIntent().getStringExtra("course_id"));
                        downloadInfo1.setClassName(getIntent().getStringExtra("item_title"));
                        downloadInfoDao.insert(downloadInfo1);
                    }else{
                        downloadInfoList.get(0).setSavePath(downloadInfo.getSavePath());
                        downloadInfoList.get(0).setCompleteType("2");//下载完成
                        downloadInfoList.get(0).setClassId(getIntent().getStringExtra("course_id"));
                        downloadInfoList.get(0).setClassName(getIntent().getStringExtra("item_title"));
                        downloadInfoDao.update(downloadInfoList.get(0));
                    }

                    // The panel list is reloaded only while it is open, so the finished row shows
                    // as type 2.
                    if(down_layout.getVisibility() == View.VISIBLE){
                        buildProgressDialog(false);
                        getRalationDownloads();
                    }
                    Toast.makeText(LiveRoomNewActivity.this, "下载完成", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }
    /**
     * Shows the one shared loading dialog, creating it on first use. cancelable only takes
     * effect on that first call; later calls reuse the dialog unchanged. Nothing happens once the
     * activity is destroyed, and isDestroyed needs API 17.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void buildProgressDialog(boolean cancelable) {
        if (this.isDestroyed()) {
            return;
        }
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(R.layout.item_progress_dialog);
            builder.setCancelable(cancelable);
            progressDialog = builder.create();
            progressDialog.show();
        }else{
            progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog was ever built; request callbacks call it on both success and
     * failure.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Back presses and all failure callbacks end up here. Progress is saved first. In landscape
     * the first call only returns to portrait with the one-third video; a later call in portrait
     * finishes the activity. Calls from the request callbacks are moved onto the main thread.
     */
    private void setFinish(){
        if(Looper.myLooper() != Looper.getMainLooper()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setFinish();
                }
            });
            return;
        }
        //保存播放进度
        if(!CommonUtils.isEmpty(playId)){
            addPlaybackProgress(playId,videoView.getCurrentPosition()/1000+"",videoView.getDuration()/1000+"","0",getIntent().getStringExtra("course_id"));
        }
        //取消加载弹窗
        cancelProgressDialog();

        //全屏设置为小屏幕
        if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            // Same resize as the portrait branch of the orientation toggle.
            RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) this.videoLayout.getLayoutParams();

            videoLayoutParams.height = CommonUtils.getScreenHeight(this) / 3;
            videoLayoutParams.width = CommonUtils.getScreenWidth(this);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.videoLayout.setLayoutParams(videoLayoutParams);
            return;
        }
        super.finish();

    }

    /**
     * Back goes through setFinish, so from landscape the first press only returns to portrait.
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
     * VideoView gives up its player when its surface is destroyed while the activity is stopped,
     * so a set videoPath is loaded again. The listener set here replaces initVideoView's for all
     * later loads and seeks to playCurrent after starting.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("onRestart");

        if(!CommonUtils.isEmpty(videoPath)){
            loadingView.setVisibility(View.VISIBLE);
            fullScreenImage.setVisibility(View.GONE);
            videoView.setVideoPath(videoPath);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    loadingView.setVisibility(View.GONE);
                    fullScreenImage.setVisibility(View.VISIBLE);
                    mediaPlayer = mp;
                    mediaPlayer.start();
                    videoView.seekTo(playCurrent);
                }
            });
        }




        CommonUtils.keepScreenOn(wakeLock,this,true);

        CommonUtils.keepScreenLongLight(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("onStop");
    }

    /**
     * Records the position for onRestart to seek back to, and dismisses the loading dialog before
     * the activity leaves the foreground.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPause() {
        super.onPause();
		playCurrent = videoView.getCurrentPosition();
        System.out.println("onPause");

        if(progressDialog != null){
            progressDialog.dismiss();
        }

    }

    /**
     * Quits a joined room, releases JCVideoPlayer videos, lets the screen turn off again and stops
     * the VideoView.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy");

        if(liveRoom != null){
            liveRoom.quitRoom();
            liveRoom = null;
        }

        JCVideoPlayer.releaseAllVideos();

        CommonUtils.keepScreenOn(wakeLock,this,false);

        CommonUtils.keepScreenLongLight(this,false);

        if(videoView != null){
            videoView.stopPlayback();
        }


    }

    /**
     * Latest roll-call dialog, kept so the timeout callback can dismiss it.
     */
    private AlertDialog dialog;

    // 刷新下载列表中对应条目的进度
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 1000 comes from downLoadFile, with arg1 the percent and arg2 the row index;
            // an index not below the list size is ignored.
            if (msg.what ==  1000){
                System.out.println("arg1:"+msg.arg1);
                if (resultBeanList != null && resultBeanList.size() > msg.arg2) {
                    System.out.println("resultBeanList.size()"+resultBeanList.size());
                    resultBeanList.get(msg.arg2).setProgress(msg.arg1+"");
                    listViewDownAdapter.notifyDataSetChanged();
                }
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler.
            return false;
        }

    });
}
