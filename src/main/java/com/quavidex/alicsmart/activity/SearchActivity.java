/*
 * A search screen: the user types a keyword, and the done button or a tap on a history tag hides
 * the keyboard, sends the keyword to both the track and album result fragments, and swaps the
 * history panel for a two-page results pager. Focusing the input box swaps back to the history
 * panel. Search history is stored through SqlUtil and mirrored in mSearchHistoryList, which the
 * tag grid adapter shows. The text watcher, the focus listener and the click handlers share
 * mContentLen and isCancelStatus to decide whether the button closes the screen or runs a search.
 * At start it also asks for phone-state permission and stores a cached device id on the
 * application object.
 */
package com.quavidex.alicsmart.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.adapter.SearchTagAdapter;
import com.quavidex.alicsmart.fragment.CloudAlbumSearchFragment;
import com.quavidex.alicsmart.fragment.CloudTrackSearchFragment;
import com.quavidex.alicsmart.utils.SqlUtil;
import com.quavidex.alicsmart.weidge.ViewPagerTabs;
import com.quavidex.alicsmart.weidge.GridScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "CloudSearchActivity";
    private Context mContext;

    private EditText etSearch;//搜索内容输入框
    private TextView tvCancel;//取消或完成
    private TextView tvClean;//清楚搜索记录框

    private LinearLayout mLayoutTitle;//切换标题
    private RelativeLayout mLayoutRecord;//搜索记录
    private ScrollView mLayoutTag;
    private SearchTagAdapter mTagAdapter;
    private GridScrollView mGridViewTag;
    private ViewPagerTabs mViewPagerTabs;
    private ViewPager mViewPager;
    private ViewPagerAdapter mPagerAdapter;

    /**
     * Pager pages in order, tracks at index 0 and albums at index 1; this order must match
     * mTagList, because the adapter takes titles from that list and fragments from this one by the
     * same position.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();//Fragment
    private CloudTrackSearchFragment mTrackFragment = new CloudTrackSearchFragment();//单曲搜索列表
    private CloudAlbumSearchFragment mAlbumFragment = new CloudAlbumSearchFragment();//专辑搜索列表
    private List<String> mTagList = new ArrayList<String>();//切换标题

    private ArrayList<String> mSearchHistoryList = new ArrayList<String>();//搜索记录存放
    /**
     * True once a search has run for the current text; the button then reads cancel and a click
     * finishes the activity. The focus listener sets it back to false when the box regains focus
     * with text in it.
     */
    private boolean isCancelStatus = false;//标记是取消还是完成

    /**
     * Set by textWatcher after every edit; zero means the button closes the screen instead of
     * searching.
     */
    private int mContentLen = 0;//搜索输入框内容长度
    /**
     * Index of the shown results page, written by onPageSelected and setCurrentTab.
     */
    private int mPresetPageIndex = 0;
    private int mScreenWidth = 0;//屏幕宽度



    @Override
    protected int getContentView() {
        return R.layout.activity_search;
    }


    @Override
    protected boolean showPlayer() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // initVariable must run before initUI, because initUI builds the pager from mFragments,
        // builds the tag adapter from mSearchHistoryList and sets the clear button from that
        // list's size.
        initVariable();
        initUI();
        requestPermissions();
    }

    //初始化变量
    private void initVariable() {
        mScreenWidth = getWindowsWidth(this);
        log("onCreate: mScreenWidth:" + mScreenWidth);

        // These titles set the pager's page count and form part of each fragment tag in
        // instantiateItem.
        mTagList.clear();
        mTagList.add(getResources().getString(R.string.cloud_track));
        mTagList.add(getResources().getString(R.string.cloud_album));

        // After a recreation the pager shows the fragments the manager put back, so searches go
        // to those.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CloudTrackSearchFragment) {
                mTrackFragment = (CloudTrackSearchFragment) fragment;
            } else if (fragment instanceof CloudAlbumSearchFragment) {
                mAlbumFragment = (CloudAlbumSearchFragment) fragment;
            }
        }
        mFragments.clear();
        mFragments.add(mTrackFragment);
        mFragments.add(mAlbumFragment);

        // Fills mSearchHistoryList from storage before any view reads it.
        SqlUtil.queryHistory(mContext, mSearchHistoryList);
        log("mSearchHistoryList size:" + mSearchHistoryList.size());
    }

    //请求权限
    private void requestPermissions() {
        // From API 23 READ_PHONE_STATE must be granted at runtime, and the answer arrives in
        // onRequestPermissionsResult under request code 103. Below 23 the install-time grant
        // applies, so the id is read at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SearchActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 103);
            } else {
                CSmartApplication.getInstance().setDeviceId(getDeviceID());
            }
        } else {
            CSmartApplication.getInstance().setDeviceId(getDeviceID());
        }
    }

    //权限处理结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 103, sent by requestPermissions, is handled here; the device id is read only
        // after checking that the first entry is READ_PHONE_STATE and that it was granted.
        switch (requestCode) {
            case 103: {
                // If request is cancelled, the result arrays are empty.
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.READ_PHONE_STATE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CSmartApplication.getInstance().setDeviceId(getDeviceID());

                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        //设置权限-- 拒绝并且勾选不在提示
                    } else {
                        //重新请求权限--拒绝
                    }
                }
                break;
            }
        }
    }

    //初始化UI界面
    private void initUI() {
        etSearch = (EditText) findViewById(R.id.search_src_text);
        etSearch.addTextChangedListener(textWatcher);
        // Gaining focus puts the screen back in history mode: the tag grid is refreshed, the clear
        // button is enabled only if history exists, and the results pager is hidden. If text is
        // present the button turns back to done, so the next click searches again instead of
        // closing.
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mContentLen > 0) {//当前有输入内容
                        isCancelStatus = false;//标记为完成状态
                        tvCancel.setText(R.string.done);
                    } else {//当前无输入内容
                    }

                    mTagAdapter.SearchTagRefresh(mSearchHistoryList);
                    mTagAdapter.notifyDataSetChanged();

                    if (mSearchHistoryList.size() > 0) {//当前有搜索历史，可清除
                        tvClean.setTextColor(getResources().getColor(R.color.color_pink));
                        tvClean.setEnabled(true);
                    } else {//当前无搜索历史，不可清除
                        tvClean.setTextColor(getResources().getColor(R.color.gray));
                        tvClean.setEnabled(false);
                    }

                    mLayoutRecord.setVisibility(View.VISIBLE);
                    mLayoutTag.setVisibility(View.VISIBLE);
                    mLayoutTitle.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                }
            }
        });
        tvCancel = (TextView) findViewById(R.id.tv_cancle);
        tvClean = (TextView) findViewById(R.id.tv_clean);
        // The history was loaded in initVariable, so the clear button starts pink and enabled only
        // when stored history exists.
        if (mSearchHistoryList.size() > 0) {
            tvClean.setTextColor(getResources().getColor(R.color.color_pink));
            tvClean.setEnabled(true);
        } else {
            tvClean.setTextColor(getResources().getColor(R.color.gray));
            tvClean.setEnabled(false);
        }
        mLayoutTitle = (LinearLayout) findViewById(R.id.layout_subtitle);
        mLayoutRecord = (RelativeLayout) findViewById(R.id.layout_record);
        mLayoutTag = (ScrollView) findViewById(R.id.layout_tag_history);
        mGridViewTag = (GridScrollView) findViewById(R.id.gview_tag);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_content);
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPagerTabs = (ViewPagerTabs) findViewById(R.id.PagerTab_tag);
        // Each tab gets half of the width left after 70dp; for example, a 1080px screen at density
        // 3 gives (1080 - 210) / 2 = 435px per tab.
        mViewPagerTabs.setPagerWidth((mScreenWidth - dip2px(mContext, 70)) / 2);
        mViewPager.setOnPageChangeListener(this);
        mViewPagerTabs.setViewPager(mViewPager);
        // mPresetPageIndex is still 0 here, so the track page is selected first.
        setCurrentTab(mPresetPageIndex);

        mTagAdapter = new SearchTagAdapter(mContext, mSearchHistoryList);
        // The handlers below change mSearchHistoryList and then pass it to SearchTagRefresh before
        // notifyDataSetChanged, so the grid redraws the current list.
        mGridViewTag.setAdapter(mTagAdapter);

        setClickListener();
        // Focus is requested last, after tvCancel, tvClean, the layouts and mTagAdapter are
        // assigned, since the focus listener uses all of them.
        etSearch.requestFocus();
    }

    //初始化数据
    private void loadData() {
    }

    //设置点击事件
    private void setClickListener() {
        //清空搜索历史记录
        tvClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-memory list, the grid and the stored history are cleared together so they
                // stay in step, and the button is disabled because nothing is left to clear.
                mSearchHistoryList.clear();
                mTagAdapter.SearchTagRefresh(mSearchHistoryList);
                mTagAdapter.notifyDataSetChanged();

                SqlUtil.deleteHistory(mContext);

                tvClean.setEnabled(false);
                tvClean.setTextColor(getResources().getColor(R.color.gray));
            }
        });

        //输入框为空或已完成搜索时点击取消，结束当前Activity，否则搜索该关键词
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with an empty box the click finishes the screen. After typing "jazz"
                // the button reads done, and a click runs the search, sets isCancelStatus and
                // shows cancel; a second click then finishes.
                if ((mContentLen == 0) || isCancelStatus) {
                    finish();
                } else {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0); //隐藏键盘
                    etSearch.clearFocus();

                    String tag = etSearch.getText().toString();
                    tvCancel.setText(R.string.cancel);
                    isCancelStatus = true;
                    // Both fragments get the same keyword, so each page holds results for it
                    // whichever tab is shown.
                    mTrackFragment.refresh(tag);
                    mAlbumFragment.refresh(tag);
                    mLayoutRecord.setVisibility(View.GONE);
                    mLayoutTag.setVisibility(View.GONE);
                    mLayoutTitle.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.VISIBLE);

                    //保存搜索记录
                    if (SqlUtil.findHistory(SearchActivity.this, tag)) {
                        SqlUtil.deleteHistoryOne(SearchActivity.this, tag);
                    }
                    SqlUtil.insertHistory(mContext, tag);
                    SqlUtil.queryHistory(SearchActivity.this, mSearchHistoryList);

                    setCurrentTab(0);
                }

            }
        });

        //gridview点击，把当前tag内容显示在输入框并进行搜索
        mGridViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                log("mGridViewTag onItemClick  position:" + position + "  id:" + id);

                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0); //隐藏键盘
                etSearch.clearFocus();

                // The item id is used as an index into mSearchHistoryList, so the adapter's item
                // ids must equal list positions.
                String tag = mSearchHistoryList.get((int) id);
                // setText triggers textWatcher, which updates mContentLen and sets the button to
                // done. The next line changes it to cancel because the search runs at once. A
                // tapped tag is already in history, so nothing is written to storage on this path.
                etSearch.setText(tag);
                tvCancel.setText(R.string.cancel);

                isCancelStatus = true;
                mTrackFragment.refresh(tag);
                mAlbumFragment.refresh(tag);
                mLayoutRecord.setVisibility(View.GONE);
                mLayoutTag.setVisibility(View.GONE);
                mLayoutTitle.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                setCurrentTab(0);
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // The length is taken from the whole box, not from the edit arguments. Typing "a"
            // gives length 1 and done; deleting it gives 0 and cancel.
            String content = etSearch.getText().toString();
            mContentLen = content.length();
            if (content.isEmpty() || (mContentLen == 0)) {
                tvCancel.setText(R.string.cancel);
            } else {
                tvCancel.setText(R.string.done);
            }
        }
    };

    /**
     * Pages come from mFragments and titles from mTagList. instantiateItem is overridden to tag
     * each fragment as container id, colon, page title, and to reattach a fragment already
     * registered under that tag instead of adding a new one.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public long getItemId(int position) {
            // Item ids equal positions, so the two pages keep fixed ids.
            return position;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FragmentTransaction trans = SearchActivity.this.getSupportFragmentManager().beginTransaction();
            Fragment fragment;
            String fragmentTag = container.getId() + ":" + mTagList.get(position);
            // A fragment already in the manager under this tag, such as one restored after
            // recreation, is reattached; otherwise the fragment from mFragments is added under the
            // tag.
            if ((fragment = SearchActivity.this.getSupportFragmentManager().findFragmentByTag(fragmentTag)) != null) {
                trans.attach(fragment);
            } else {
                fragment = getItem(position);
                trans.add(container.getId(), fragment, fragmentTag);
            }
            // Each call commits its own transaction at once, without the saved-state check that
            // commit() performs.
            trans.commitAllowingStateLoss();

            return fragment;
        }

        @Override
        public int getCount() {
            return mTagList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTagList.get(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Scroll state and offsets are forwarded so the tab indicator follows the swipe.
        mViewPagerTabs.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        mViewPagerTabs.onPageScrolled(position, positionOffset,
                positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mViewPagerTabs.onPageSelected(position);
        // Keeps the selected index current for later calls that read mPresetPageIndex.
        mPresetPageIndex = position;//记录当前选择的选项
    }

    private void setCurrentTab(int tabIndex) {
        // -1 selects page 0 in the pager, but mPresetPageIndex still stores the value passed in.
        // The page change is made without animation.
        if (tabIndex == -1)
            mViewPager.setCurrentItem(0, false);
        else
            mViewPager.setCurrentItem(tabIndex, false);
        mPresetPageIndex = tabIndex;
    }

    /**
     * 获取屏幕的宽度
     */
    public final static int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Width in pixels of the default display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width;
    }

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel; for example, 70dp at density
        // 2.75 gives 192.5 + 0.5 = 193px.
        return (int) (dpValue * scale + 0.5f);
    }


    private void log(String str) {
        // Every message is written at error level under TAG.
        Log.e(TAG, str);
    }

    /**
     * 获取手机的设备号
     */
    public String getDeviceID() {

        // 使用SharedPreferences缓存设备号
        SharedPreferences mySharedPreferences = getSharedPreferences("csmart",
                Activity.MODE_PRIVATE);
        // An empty default means no id has been cached yet in the "csmart" preferences. Only then
        // is TelephonyManager asked, and its id is written back so that later calls read the
        // cached value.
        String deviceID = mySharedPreferences.getString("deviceID", "");
        if (deviceID.isEmpty()) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceID = tm.getDeviceId();

            editor.putString("deviceID", deviceID);
            // commit writes the value synchronously before returning.
            editor.commit();
        }
        return deviceID;
    }

}
