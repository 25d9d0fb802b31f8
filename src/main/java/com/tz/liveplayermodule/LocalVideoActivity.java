/*
 * Lists downloaded videos read from the GreenDao DownloadInfo table at two levels: a base level
 * with one summary row per class name, and a detail level with the videos of one chosen class.
 * showDownload loads the rows, groups them into downloadInfoMap, builds the summary rows into
 * baseDownloadInfoList and wires every listener. The two levels swap by refilling the single
 * downloadInfoList that the adapter holds, and isBaseDate records which level is shown. An edit
 * mode, keyed on the edit label's text, turns item clicks into selection toggles. The delete
 * button removes the selected files from disk and their rows from the table, then reloads
 * everything.
 */
package com.tz.liveplayermodule;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tz.liveplayermodule.downloadUtil.DownloadInfo;
import com.tz.liveplayermodule.greendao.db.DownloadInfoDao;
import com.tz.liveplayermodule.greendao.db.GreenDaoManager;
import com.tz.liveplayermodule.util.CommonUtils;
import com.tz.liveplayermodule.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalVideoActivity extends Activity {

    private ListView local_video_list_view;
    private TextView title, edit_text, choose_all, delete;
    private LinearLayout bottom_layout;
    private LocalVideoAdapter localVideoAdapter;
    private DownloadInfoDao downloadInfoDao;
    /**
     * downloadInfoList is the same object handed to the adapter, so every level switch or reload
     * must clear and refill it in place; assigning a new list would leave the adapter drawing the
     * old one.
     */
    private List<DownloadInfo> downloadInfoList, allDownloadInfoList, baseDownloadInfoList;//downloadInfoList为当前数据，allDownloadInfoList是所有视频集合，baseDownloadInfoList是根据课程名分组集合
    /**
     * The key is the class name and the value holds every loaded row with that name, in query
     * order; the delete handler reads it at the base level to find all videos of a selected group.
     */
    private Map<String, List<DownloadInfo>> downloadInfoMap;//根据课程名分组map
    private AlertDialog progressDialog;
    /**
     * Read by the adapter to show or hide each row's selection image; it is true only between
     * pressing the edit label and cancelling it.
     */
    boolean showChoose = false;
    /**
     * True while summary rows are shown; the back arrow, back key, item clicks, delete and the
     * adapter all branch on it.
     */
    private boolean isBaseDate = true;//判断是否是基础数据
    /**
     * Class name of the group opened from the base level; the delete reload uses it to rebuild the
     * detail list for that same group.
     */
    private String chooseName;//被选择数据的名字

    @SuppressLint("ResourceType")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the support-library fragment key before super.onCreate means no fragment state
        // saved under that key is handed back on recreation.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_local_video);
        Window window = this.getWindow();
        //允许绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(R.color.yellow));
        title = findViewById(R.id.title);

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the detail level the back arrow returns to the summary rows instead of
                // closing; the summary objects are reused, so any selection flags set on them are
                // kept.
                if (isBaseDate == true) {
                    finish();
                } else {
                    isBaseDate = true;
                    downloadInfoList.clear();
                    downloadInfoList.addAll(baseDownloadInfoList);
                    localVideoAdapter.notifyDataSetChanged();
                }
            }
        });
        edit_text = findViewById(R.id.edit_text);
        local_video_list_view = findViewById(R.id.local_video_list_view);

        //编辑时出现的底部布局
        bottom_layout = findViewById(R.id.bottom_layout);
        choose_all = findViewById(R.id.choose_all);
        delete = findViewById(R.id.delete);
        showDownload();
    }

    @Override
    public void onBackPressed() {

        // Same two-step behaviour as the back arrow: a press at the detail level restores the
        // summary list, and a press at the base level finishes.
        if (isBaseDate == true) {
            finish();
        } else {
            isBaseDate = true;
            downloadInfoList.clear();
            downloadInfoList.addAll(baseDownloadInfoList);
            localVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run after onCreate has looked up the views, because it sets the title and attaches the
     * adapter and listeners to them.
     */
    private void showDownload() {
        title.setText("离线缓存");
        allDownloadInfoList = new ArrayList<>();
        //获取数据库里的完成下载的集合
        downloadInfoDao = GreenDaoManager.getInstance(LocalVideoActivity.this).getNewSession().getDownloadInfoDao();
        // Only rows whose CompleteType equals "2" are listed; the delete handler repeats the same
        // query when it reloads.
        allDownloadInfoList.addAll(downloadInfoDao.queryBuilder().where(DownloadInfoDao.Properties.CompleteType.eq("2")).list());
        downloadInfoMap = new HashMap();
        // Groups rows by class name; a class with three rows ends up as one key whose list has
        // three entries.
        for (DownloadInfo downloadInfo : allDownloadInfoList) {
            if (downloadInfoMap.containsKey(downloadInfo.getClassName())) {
                List<DownloadInfo> list = downloadInfoMap.get(downloadInfo.getClassName());
                list.add(downloadInfo);
                downloadInfoMap.put(downloadInfo.getClassName(), list);
            } else {
                List<DownloadInfo> list = new ArrayList<>();
                list.add(downloadInfo);
                downloadInfoMap.put(downloadInfo.getClassName(), list);
            }
        }
        baseDownloadInfoList = new ArrayList<>();
        // Each summary row is a fresh DownloadInfo carrying only the class name, plus the group
        // size as a string in the classId field (for example "3" for three videos), which the
        // adapter shows as the cached count. Order follows the HashMap key set, so group order is
        // not fixed.
        for (String className : downloadInfoMap.keySet()) {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setClassName(className);
            downloadInfo.setClassId("" + downloadInfoMap.get(className).size());
            baseDownloadInfoList.add(downloadInfo);
        }

        downloadInfoList = new ArrayList<>();
        downloadInfoList.addAll(baseDownloadInfoList);
        localVideoAdapter = new LocalVideoAdapter(LocalVideoActivity.this, downloadInfoList);
        local_video_list_view.setAdapter(localVideoAdapter);
        local_video_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The edit label's text doubles as the mode flag: while it reads "编辑", clicks
                // navigate; otherwise they toggle selection on whichever level is shown.
                if (edit_text.getText().toString().equals("编辑")) {
                    if (isBaseDate == true) {
                        isBaseDate = false;
                        downloadInfoList.clear();
                        // downloadInfoList was just cleared, so the group name is read from
                        // baseDownloadInfoList, whose order matches the rows the user saw.
                        chooseName = baseDownloadInfoList.get(i).getClassName();
                        for (DownloadInfo downloadInfo : allDownloadInfoList) {
                            if (downloadInfo.getClassName().equals(chooseName)) {
                                downloadInfoList.add(downloadInfo);
                            }
                        }
                        localVideoAdapter.notifyDataSetChanged();
                    } else {
                        //判断是否存在，用以忽略文件已被删除的情况
                        String url = downloadInfoList.get(i).getUrl();
                        // The on-disk path is savePath + "/" + fileId + "." + the text after the
                        // URL's last dot. For savePath "/sdcard/v", fileId "7" and a URL ending
                        // "a.mp4" it gives "/sdcard/v/7.mp4"; a URL with no dot yields lastIndexOf
                        // -1, so the whole URL becomes the extension. The delete handler and the
                        // adapter build the same path.
                        String file_name = downloadInfoList.get(i).getSavePath() + "/" + downloadInfoList.get(i).getFileId() + "." + url.substring(url.lastIndexOf(".") + 1);
                        File file = new File(file_name);
                        // Rows can outlive their files, so the player opens only when the path is
                        // an existing regular file; the path travels in the "filePath" extra.
                        if (file.exists() && file.isFile()) {
                            Intent intent = new Intent(LocalVideoActivity.this, FullScreenLiveVideoActivity.class);
                            intent.putExtra("filePath", file_name);
                            intent.setFlags(10001);
                            startActivity(intent);
                        } else {
                            Toast.makeText(LocalVideoActivity.this, "该视频已不存在", Toast.LENGTH_LONG).show();
                        }
                    }

                } else {
                    // Selection lives on the DownloadInfo objects themselves, so it survives
                    // adapter refreshes until it is cleared.
                    if (downloadInfoList.get(i).isChoose()) {
                        downloadInfoList.get(i).setChoose(false);
                    } else {
                        downloadInfoList.get(i).setChoose(true);
                    }
                    localVideoAdapter.notifyDataSetChanged();
                    setBottomText();
                }

            }
        });


        edit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to "取消" shows the bottom bar and the selection images. Switching back
                // clears selection on the current list only and resets the bottom labels before
                // the refresh.
                if (edit_text.getText().toString().equals("编辑")) {
                    edit_text.setText("取消");
                    showChoose = true;
                    bottom_layout.setVisibility(View.VISIBLE);
                } else {
                    edit_text.setText("编辑");
                    showChoose = false;
                    bottom_layout.setVisibility(View.GONE);
                    for (DownloadInfo downloadInfo : downloadInfoList) {
                        downloadInfo.setChoose(false);
                    }
                    setBottomText();
                }
                localVideoAdapter.notifyDataSetChanged();
            }
        });

        choose_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label set by setBottomText decides the action: "全选" selects every row of the
                // current list, and any other label clears them all.
                if (choose_all.getText().toString().equals("全选")) {
                    for (DownloadInfo downloadInfo : downloadInfoList) {
                        downloadInfo.setChoose(true);
                    }
                } else {
                    for (DownloadInfo downloadInfo : downloadInfoList) {
                        downloadInfo.setChoose(false);
                    }
                }
                localVideoAdapter.notifyDataSetChanged();
                setBottomText();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the base level a selected summary row stands for its whole group, so every
                // video in that group's map entry has its file and row deleted. At the detail
                // level only the selected videos are removed.
                for (DownloadInfo downloadInfo : downloadInfoList) {
                    if (downloadInfo.isChoose()) {
                        if (isBaseDate == true) {
                            for (DownloadInfo downloadInfo1 : downloadInfoMap.get(downloadInfo.getClassName())) {
                                String url = downloadInfo1.getUrl();
                                String file_name = downloadInfo1.getSavePath() + "/" + downloadInfo1.getFileId() + "." + url.substring(url.lastIndexOf(".") + 1);
                                FileUtil.delete(LocalVideoActivity.this, file_name);
                                downloadInfoDao.delete(downloadInfo1);
                            }
                        } else {
                            String url = downloadInfo.getUrl();
                            String file_name = downloadInfo.getSavePath() + "/" + downloadInfo.getFileId() + "." + url.substring(url.lastIndexOf(".") + 1);
                            FileUtil.delete(LocalVideoActivity.this, file_name);
                            downloadInfoDao.delete(downloadInfo);
                        }
                    }
                }
                // After deleting, all in-memory lists are cleared and rebuilt from a fresh query
                // rather than patched, so groups and counts match what remains in the table.
                allDownloadInfoList.clear();
                downloadInfoList.clear();
                downloadInfoMap.clear();
                baseDownloadInfoList.clear();
                //刷新
                //获取数据库里的完成下载的集合
                downloadInfoDao = GreenDaoManager.getInstance(LocalVideoActivity.this).getNewSession().getDownloadInfoDao();
                allDownloadInfoList.addAll(downloadInfoDao.queryBuilder().where(DownloadInfoDao.Properties.CompleteType.eq("2")).list());
                downloadInfoMap = new HashMap();
                for (DownloadInfo downloadInfo : allDownloadInfoList) {
                    if (downloadInfoMap.containsKey(downloadInfo.getClassName())) {
                        List<DownloadInfo> list = downloadInfoMap.get(downloadInfo.getClassName());
                        list.add(downloadInfo);
                        downloadInfoMap.put(downloadInfo.getClassName(), list);
                    } else {
                        List<DownloadInfo> list = new ArrayList<>();
                        list.add(downloadInfo);
                        downloadInfoMap.put(downloadInfo.getClassName(), list);
                    }
                }
                // baseDownloadInfoList keeps its object and is refilled here, so later back
                // navigation restores the reloaded summaries.
                for (String className : downloadInfoMap.keySet()) {
                    DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.setClassName(className);
                    downloadInfo.setClassId("" + downloadInfoMap.get(className).size());
                    baseDownloadInfoList.add(downloadInfo);
                }
                // The level shown before deleting is kept. At the detail level the list is
                // refiltered by chooseName, and it is empty when the whole group was removed.
                if (isBaseDate == true) {
                    downloadInfoList.addAll(baseDownloadInfoList);
                } else {
                    downloadInfoList.clear();
                    for (DownloadInfo downloadInfo : allDownloadInfoList) {
                        if (downloadInfo.getClassName().equals(chooseName)) {
                            downloadInfoList.add(downloadInfo);
                        }
                    }
                }
                localVideoAdapter.notifyDataSetChanged();
                setBottomText();
            }
        });
    }

    /**
     * Counts the selected rows of the current list to set both bottom labels; for example, 2 of 5
     * selected gives "全选" and "删除(2)". Because the test is count equal to size, an empty list also
     * gets "取消全选".
     */
    private void setBottomText() {
        int chooseCount = 0;
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.isChoose()) {
                chooseCount++;
            }
        }
        if (chooseCount == downloadInfoList.size()) {
            choose_all.setText("取消全选");
        } else {
            choose_all.setText("全选");
        }

        // With nothing selected, the delete label drops its count and switches to the other text
        // colour.
        if (chooseCount == 0) {
            delete.setText("删除");
            delete.setTextColor(Color.parseColor("#FFBBBBBB"));
        } else {
            delete.setText("删除(" + chooseCount + ")");
            delete.setTextColor(Color.parseColor("#FFFF3F00"));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void buildProgressDialog(boolean isCancelable) {
        // The dialog is built only on the first call and reused afterwards, so isCancelable takes
        // effect only on that first call.
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(R.layout.item_progress_dialog);
            builder.setCancelable(isCancelable);
            progressDialog = builder.create();
            progressDialog.show();
        } else {
            progressDialog.show();
        }

    }

    public void cancelProgressDialog() {
        // Does nothing if buildProgressDialog has never run.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Adapter over the activity's downloadInfoList. As an inner class it reads showChoose and
     * isBaseDate from the activity, so changes to those show only after notifyDataSetChanged.
     */
    public class LocalVideoAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private List<DownloadInfo> mIntegralList;
        private int mImgWidth, mImgHeight;

        public LocalVideoAdapter(Context context, List<DownloadInfo> integralList) {
            mLayoutInflater = LayoutInflater.from(context);
            mContext = context;
            mIntegralList = integralList;
        }

        @Override
        public int getCount() {
            return mIntegralList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.item_local_video, null);
                viewHolder = new ViewHolder();
                viewHolder.choose_img = view.findViewById(R.id.choose_img);
                viewHolder.video_name = view.findViewById(R.id.video_name);
                viewHolder.video_size = view.findViewById(R.id.video_size);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            if (showChoose == true) {
                viewHolder.choose_img.setVisibility(View.VISIBLE);
            } else {
                viewHolder.choose_img.setVisibility(View.GONE);
            }
            // The image source is set for every row, chosen or not, because a recycled view keeps
            // the previous row's image.
            if (mIntegralList.get(i).isChoose()) {
                viewHolder.choose_img.setImageResource(R.mipmap.choose);
            } else {
                viewHolder.choose_img.setImageResource(R.mipmap.not_choose);
            }
            //按课程分组的基础数据
            if (isBaseDate == true) {
                viewHolder.video_name.setText(mIntegralList.get(i).getClassName());
                viewHolder.video_size.setText("已缓存：" + mIntegralList.get(i).getClassId() + "个");
            } else {
                String url = mIntegralList.get(i).getUrl();
                String file_name = mIntegralList.get(i).getSavePath() + "/" + mIntegralList.get(i).getFileId() + "." + url.substring(url.lastIndexOf(".") + 1);
                System.out.println("filePath==:" + file_name);
                viewHolder.video_name.setText(mIntegralList.get(i).getFileName());
                // Failures in the size lookup are caught and printed, so one missing file does not
                // stop the list from drawing.
                try {
                    viewHolder.video_size.setText("大小：" + CommonUtils.FormetFileSize(CommonUtils.getFileSize(new File(file_name))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return view;
        }

        private class ViewHolder {
            ImageView choose_img;
            TextView video_name, video_size;
        }
    }
}
