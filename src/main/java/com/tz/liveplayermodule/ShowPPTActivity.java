/*
 * Shows image URLs from the "ppt" extra as swipeable pages, starting at the "position" extra.
 * Every page view is inflated and given a Glide load up front, then handed to ViewAdapter, which
 * adds and removes those same views. A page-change listener and two arrow buttons move the pager
 * and keep an "n/total" label in step.
 */
package com.tz.liveplayermodule;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiayun.glide.Glide;
import com.baijiayun.glide.load.resource.bitmap.RoundedCorners;
import com.baijiayun.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ShowPPTActivity extends Activity {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removes the support-library fragment key before super.onCreate, so fragment state saved
        // under it is not restored.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_ppt);
        Window window = this.getWindow();
        //允许绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(R.color.colorAccent));

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        List<View> views = new ArrayList<>();
        final List<String> pptList = getIntent().getStringArrayListExtra("ppt");
        LayoutInflater layoutInflater = getLayoutInflater();
        // One shared RequestOptions loads each image with corners rounded to radius 10 and sized
        // to 300 by 300.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10))
                .override(300, 300);
        // All pages are built before the pager is set up, so a long list creates that many views
        // and image loads at once.
        for (String ppt : pptList) {
            View view = layoutInflater.inflate(R.layout.item_ppt, null);
            ImageView ppt_img = view.findViewById(R.id.ppt_img);
            Glide.with(this).load(ppt).apply(options).into(ppt_img);
            views.add(view);
        }
        final ViewPager viewPager = findViewById(R.id.ppt_view_page);
        viewPager.setAdapter(new ViewAdapter(views));
        final TextView view_page_text = findViewById(R.id.view_page_text);
        // The label is 1-based while the pager index is 0-based: a position extra of 2 with five
        // images shows "3/5". With no extra, both default to page 0 and "1/n". The label is set by
        // hand here because the listener is attached only afterwards.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        view_page_text.setText((getIntent().getIntExtra("position", 0) + 1) + "/" + pptList.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the label in step with swipes and arrow presses alike, since
                // setCurrentItem also reaches onPageSelected once the listener is attached.
                view_page_text.setText((position + 1) + "/" + pptList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.arrow_left_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves back one page unless the pager is already on the first.
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });
        findViewById(R.id.arrow_right_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getCurrentItem() < pptList.size()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });


    }

    private class ViewAdapter extends PagerAdapter {
        private List<View> datas;


        /**
         * Holds the prebuilt page views; the adapter never creates or inflates anything itself.
         */
        public ViewAdapter(List<View> mDatas) {
            this.datas = mDatas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = datas.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same stored view, so it can be added again when the pager returns to
            // that page.
            container.removeView(datas.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

}
