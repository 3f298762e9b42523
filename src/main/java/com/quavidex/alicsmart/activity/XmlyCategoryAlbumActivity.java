/*
 * Shows one category's sub-tags as pages of a ViewPager, each page a CloudAlbumFragment built from
 * that tag name and the category id passed in the launching Intent. The tab strip follows the
 * pager because this class forwards every page-change callback to it. The "more" control hides the
 * strip and pager and shows a grid of the same tags instead. Picking a tag in the grid moves the
 * pager to that index and brings the strip and pager back. mPresetPageIndex holds the current
 * index: page selection, grid clicks and setCurrentTab write it, and opening the grid reads it to
 * highlight an entry.
 */
package com.quavidex.alicsmart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.adapter.TagGridViewAdapter;
import com.quavidex.alicsmart.fragment.CloudAlbumFragment;
import com.quavidex.alicsmart.weidge.GridScrollView;
import com.quavidex.alicsmart.weidge.ViewPagerTabs;

import java.util.ArrayList;

public class XmlyCategoryAlbumActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "CategoryAlbumActivity";

    private TextView tvTitle;                           // 标题
    private RelativeLayout layPlaystate;
    private RelativeLayout layRight;
    private ImageView imgBack;
    private ImageView imgRight;
    private ImageView imgMore;
    private LinearLayout mLayoutSubtitle;
    private RelativeLayout mLayoutTag;
    private ScrollView mLayoutTagDetail;
    private RelativeLayout mLayoutFold;
    private GridScrollView mGridViewTag;
    RelativeLayout mLayoutColumn;
    private ViewPager mViewPager;
    private ViewPagerTabs mViewPagerTabs;
    private RelativeLayout mLayoutMore;
    private TagGridViewAdapter mTagAdapter;
    private ViewPagerAdapter mPagerAdapter;
    /**
     * Starts at 0, so the first tag's page is shown first.
     */
    private int mPresetPageIndex = 0;
    /**
     * Its order sets both page order and grid positions, so grid position i always means page i.
     */
    private ArrayList<String> mTagList;                 // 分类二级菜单
    private Context mContext;
    private String mTagName;
    private AnimationDrawable animation;
    private boolean playState;
    private int mCategoryId, mScreenWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        Intent intent = getIntent();
        // Falls back to 0 when the Intent has no "id" extra.
        mCategoryId = intent.getIntExtra("id", 0);
        mTagName = intent.getStringExtra("name");
        // The caller must supply a "list" extra, because the size call on the next line and every
        // adapter method dereference this list.
        mTagList = intent.getStringArrayListExtra("list");
        log("onCreate: mTagName:" + mTagName + "  mTagList size:" + mTagList.size());
        // Measured before initUI, which uses the width to size the tabs.
        mScreenWidth = getWindowsWidth(XmlyCategoryAlbumActivity.this);
        log("onCreate: mScreenWidth:" + mScreenWidth);

        initUI();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_cloud_album;
    }

    @Override
    protected boolean showPlayer() {
        return true;
    }

    private void initUI() {
        // 标题
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(mTagName);
        tvTitle.setVisibility(View.VISIBLE);

        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);

        // 返回
        imgBack = (ImageView) findViewById(R.id.img_left);
        imgBack.setImageResource(R.drawable.icon_back);

        mLayoutSubtitle = (LinearLayout) findViewById(R.id.layout_subtitle);
        mLayoutMore = (RelativeLayout) findViewById(R.id.layout_more);
        mLayoutTag = (RelativeLayout) findViewById(R.id.layout_tag);
        mLayoutTagDetail = (ScrollView) findViewById(R.id.layout_tag_detail);
        mLayoutFold = (RelativeLayout) findViewById(R.id.layout_fold);
        mGridViewTag = (GridScrollView) findViewById(R.id.gview_tag);
        mLayoutColumn = (RelativeLayout) findViewById(R.id.layout_column);
        imgMore = (ImageView) findViewById(R.id.img_more);

        // 搜索
        layRight = (RelativeLayout) findViewById(R.id.lay_right);
        imgRight = (ImageView) findViewById(R.id.img_right);
        imgRight.setImageResource(R.drawable.ic_search_white);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_content);
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mViewPagerTabs = (ViewPagerTabs) findViewById(R.id.PagerTab_tag);
        // Each tab gets a third of the screen width after 70dp is set aside. For example, at
        // 1080px wide and density 3, 70dp becomes 210px, so each tab is (1080 - 210) / 3 = 290px.
        mViewPagerTabs.setPagerWidth((mScreenWidth - dip2px(mContext, 70)) / 3);
        mViewPager.setOnPageChangeListener(this);
        mViewPagerTabs.setViewPager(mViewPager);
        // Runs after the listener is set and the strip is bound to the pager, so the strip shows
        // the initial page.
        setCurrentTab(mPresetPageIndex);
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Starts in pager mode, with the tag grid hidden.
        mLayoutSubtitle.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        mLayoutTag.setVisibility(View.GONE);
        mLayoutTagDetail.setVisibility(View.GONE);

        // Shares mTagList with the pager adapter, so grid positions match page indexes.
        mTagAdapter = new TagGridViewAdapter(mContext, mTagList);
        mGridViewTag.setAdapter(mTagAdapter);

        setClickListener();
    }

    private void setClickListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XmlyCategoryAlbumActivity.this, SearchActivity.class));
            }
        });

        mLayoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to grid mode by hiding the strip and pager and showing the tag grid.
                mLayoutSubtitle.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                mLayoutTag.setVisibility(View.VISIBLE);
                mLayoutTagDetail.setVisibility(View.VISIBLE);
                // Highlights the tag of the page currently on screen.
                mTagAdapter.setSelectedPosition(mPresetPageIndex);
                mTagAdapter.notifyDataSetChanged();
            }
        });

        mLayoutFold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to pager mode without changing the page.
                mLayoutSubtitle.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                mLayoutTag.setVisibility(View.GONE);
                mLayoutTagDetail.setVisibility(View.GONE);
            }
        });

        mGridViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                log("mGridViewTag onItemClick  position:" + position + "  id:" + id);
                // The grid position is used directly as the page index.
                mPresetPageIndex = position;
                setCurrentTab(mPresetPageIndex);
                mLayoutSubtitle.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                mLayoutTag.setVisibility(View.GONE);
                mLayoutTagDetail.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mViewPagerTabs.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mViewPagerTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mViewPagerTabs.onPageSelected(position);
        // Stored so that opening the grid later highlights this page.
        mPresetPageIndex = position;
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a position at or past the end of the list.
            Fragment fragment = null;
            if (position < mTagList.size()) {
                Bundle data = new Bundle();
                data.putString("name", mTagList.get(position));
                data.putInt("id", mCategoryId);
                fragment = new CloudAlbumFragment();
                fragment.setArguments(data);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Replaces the default fragment lookup with one keyed by tag name. For example,
            // container id 7 and tag "News" give the key "7:News". Two equal names in the list map
            // to the same key, so the later page would reattach the first page's fragment.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Fragments are tagged by container id and tag name, so an existing one is reattached
            final String tag = container.getId() + ":" + mTagList.get(position);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                // A fragment found by key is reattached instead of being created again with new
                // arguments.
                transaction.attach(fragment);
            } else {
                fragment = getItem(position);
                transaction.add(container.getId(), fragment, tag);
            }
            // Commits even after the activity's state has been saved, so this change can be lost
            // if the activity is later restored.
            transaction.commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count equals the tag count, so getItem is only asked for valid positions.
            return mTagList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTagList.get(position);
        }
    }

    /**
     * Jumps without animation. A value of -1 shows page 0 but is still stored as -1, so the grid
     * would then highlight position -1.
     */
    private void setCurrentTab(int tabIndex) {
        if (tabIndex == -1) {
            mViewPager.setCurrentItem(0, false);
        } else {
            mViewPager.setCurrentItem(tabIndex, false);
        }
        mPresetPageIndex = tabIndex;
    }

    /**
     * Returns the default display's width in pixels.
     */
    public static final int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 70dp at density
        // 2.75 gives 192.5 + 0.5 = 193.
        return (int) (dpValue * scale + 0.5f);
    }

    private void log(String s) {
        // Writes every debug message at error level under TAG.
        Log.e(TAG, s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
