/*
 * Shows the user's viewing history as a list and opens a course room when an entry is tapped.
 * onCreate binds the views and calls getHistory. getHistory posts the token from the launching
 * Intent to the server named by its urlTitle extra, on an OkHttp background thread. A successful
 * reply is parsed with Gson and copied into resultBeans on the UI thread, then wrapped in a
 * HistoryAdapter. The row click listener reads that same list by position. The token, app,
 * major_type, urlTitle and username extras are passed on unchanged to LiveRoomNewActivity.
 */
package com.tz.liveplayermodule;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiayun.glide.Glide;
import com.baijiayun.glide.load.resource.bitmap.RoundedCorners;
import com.baijiayun.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.tz.liveplayermodule.bean.GetHistoryBean;
import com.tz.liveplayermodule.util.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HistoryVideoActivity extends Activity {
    private TextView choose_all,title;
    private LinearLayout bottom_layout;
    private TextView delete;
    private ListView local_video_list_view;


    /**
     * Built lazily by buildProgressDialog and reused after that; it stays null until that method
     * runs, and until then cancelProgressDialog does nothing.
     */
    private AlertDialog progressDialog;
    /**
     * Stays null until the first successful reply. The adapter and the item click handler share
     * this one list, so a list-view position indexes straight into it.
     */
    private List<GetHistoryBean.ResultBean> resultBeans;
    private HistoryAdapter historyAdapter;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Saved fragment state is removed before super.onCreate, so the framework does not try to
        // restore fragments from an earlier instance of the screen.
        if (null != savedInstanceState) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_history_video);
        Window window = getWindow();
        // setStatusBarColor only takes effect once this flag is set, which is why the method is
        // marked for Lollipop and above.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.yellow));



        title=findViewById(R.id.title);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        local_video_list_view=findViewById(R.id.local_video_list_view);

        bottom_layout=findViewById(R.id.bottom_layout);
        choose_all=findViewById(R.id.choose_all);
        delete=findViewById(R.id.delete);

        title.setText("观看历史");
        // Loading starts at once; the list stays empty until the asynchronous reply arrives.
        getHistory();
    }

    /**
     * enqueue runs the request off the main thread. Both callbacks arrive on an OkHttp worker
     * thread, so every view change is posted back with runOnUiThread.
     */
    private void getHistory() {
        OkHttpClient httpClient = new OkHttpClient();
        FormBody.Builder body = new FormBody.Builder();
        body.add("token", getIntent().getStringExtra("token"));
        // urlTitle serves as the base address, and the fixed path and query for the history action
        // are appended to it.
        Request request = new Request.Builder()
                .url(getIntent().getStringExtra("urlTitle") + "/api.php?c=live&a=getHistory")
                .post(body.build())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HistoryVideoActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                cancelProgressDialog();
                // A response body can be read only once, so the whole reply is taken as a string
                // before parsing.
                String json = response.body().string();
                System.out.println("getHistory==:" + json);
                Gson gson = new Gson();
                final GetHistoryBean getHistoryBean = gson.fromJson(json, GetHistoryBean.class);
                // Only the code "200" updates the screen; any other code leaves the list as it was
                // and shows no message.
                if (getHistoryBean.getCode().equals("200")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Each success builds a fresh list and sets a new adapter, so a repeat
                            // call replaces the entries rather than appending to them.
                            resultBeans = new ArrayList<>();
                            resultBeans.addAll(getHistoryBean.getResult());

                            historyAdapter = new HistoryAdapter(HistoryVideoActivity.this, resultBeans );
                            local_video_list_view.setAdapter(historyAdapter);
                            local_video_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(HistoryVideoActivity.this, LiveRoomNewActivity.class);
                                    intent.putExtra("token",getIntent().getStringExtra("token"));
                                    intent.putExtra("app",getIntent().getStringExtra("app"));
                                    intent.putExtra("major_type",getIntent().getStringExtra("major_type"));
                                    // position indexes resultBeans directly because the adapter's
                                    // getCount is exactly that list's size, with rows in list
                                    // order.
                                    intent.putExtra("new",resultBeans.get(position).getNewX());
                                    intent.putExtra("item_title",resultBeans.get(position).getTitle());
                                    intent.putExtra("course_id",resultBeans.get(position).getCourse_id());
                                    intent.putExtra("urlTitle",getIntent().getStringExtra("urlTitle"));
                                    intent.putExtra("username",getIntent().getStringExtra("username"));
                                    startActivity(intent);
                                }
                            });
                        }
                    });
                }

            }
        });
    }


    /**
     * Binds each history entry to an item row, reusing row views through a ViewHolder stored as
     * the view's tag.
     */
    public class HistoryAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private List<GetHistoryBean.ResultBean> mIntegralList;
        private int mImgWidth;
        private int mImgHeight;

        public HistoryAdapter(Context context, List<GetHistoryBean.ResultBean> list) {
            mLayoutInflater = LayoutInflater.from(context);
            mContext = context;
            mIntegralList = list;


        }

        @Override
        public int getCount() {
            return mIntegralList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row is inflated only when the list has no recycled view to offer; otherwise the
            // cached holder spares the findViewById lookups.
            if (null == convertView) {
                convertView = mLayoutInflater.inflate(R.layout.item_history_video, null);
                viewHolder = new ViewHolder();
                viewHolder.class_img = convertView.findViewById(R.id.class_img);
                viewHolder.title = convertView.findViewById(R.id.title);
                viewHolder.message = convertView.findViewById(R.id.message);
                viewHolder.progress_bar = convertView.findViewById(R.id.progress_bar);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // progress is treated as seconds. For example "125" becomes 2分钟 by integer division,
            // while "60" stays 60秒 because the test is strictly greater than 60. An empty value
            // keeps the 0分钟 default.
            String progress = mIntegralList.get(position).getProgress();
            String progressText = "0分钟";
            if (!CommonUtils.isEmpty(progress)) {
                int progressint = Integer.parseInt(progress);
                if (progressint > 60) {
                    progressText = (progressint / 60) + "分钟";
                } else {
                    progressText = progressint + "秒";
                }
            }

            // Thumbnails get rounded corners of radius 10 and are requested at 300 by 300 pixels.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10)).override(300, 300);
            Glide.with(mContext).load(mIntegralList.get(position).getTitlepic()).apply(options).into(viewHolder.class_img);
            viewHolder.title.setText(mIntegralList.get(position).getTitle());
            viewHolder.message.setText("课时" + mIntegralList.get(position).getCurrent_count() + "/" + mIntegralList.get(position).getCount() + "节 已观看至" + progressText);
            // The bar receives the raw seconds value, and an empty progress counts as 0.
            viewHolder.progress_bar.setProgress(CommonUtils.isEmpty(progress) ? 0 : Integer.parseInt(progress));


            return convertView;
        }

        private class ViewHolder {
            ImageView class_img;
            TextView title;
            TextView message;
            ProgressBar progress_bar;
        }


    }

    /**
     * The dialog is built once, and later calls show the same instance. isCancel therefore applies
     * only on the first call, because the builder is not used again.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void buildProgressDialog(boolean isCancel) {
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(R.layout.item_progress_dialog);
            builder.setCancelable(isCancel);

            progressDialog = builder.create();
            progressDialog.show();

        } else {
            progressDialog.show();
        }

    }


    /**
     * The null check lets the network callbacks call this whether or not a dialog was ever built.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
