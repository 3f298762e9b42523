/*
 * Shows one of two fragments, an add-device page and a recommended-products page, in the
 * lay_content container, switching between them as tabs are picked. onCreate takes over any
 * fragments the manager restored, shows the add-device page, then builds the two tabs. Each tab
 * selection opens a new transaction that hides every known page and then adds or shows the chosen
 * one. Pages are created on first use and kept, so later switches only toggle visibility.
 */
package com.quavidex.alicsmart.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.fragment.IntelligentControlAddDeviceFragment;
import com.quavidex.alicsmart.fragment.IntelligentControlRecommentProductFragment;

public class IntelligentControlActivity extends BaseActivity {

    @Bind(R.id.tab_layout)
    TabLayout tabLayout;
    @Bind(R.id.lay_left)
    FrameLayout lay_left;
    private FragmentManager fm;
    private IntelligentControlAddDeviceFragment mAddDeviceFragment;
    private IntelligentControlRecommentProductFragment mRecommentProductFragment;

    @Override
    protected int getContentView() {
        return R.layout.activity_intelligent_control;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getSupportFragmentManager();
        // After a recreation the manager has put the old fragments back; they are taken over
        // rather than added again.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof IntelligentControlAddDeviceFragment) {
                mAddDeviceFragment = (IntelligentControlAddDeviceFragment) fragment;
            } else if (fragment instanceof IntelligentControlRecommentProductFragment) {
                mRecommentProductFragment = (IntelligentControlRecommentProductFragment) fragment;
            }
        }
        // This transaction sets the first content; selecting tab 0 during initUI raises no event.
        FragmentTransaction ft = fm.beginTransaction();
        replaceAddDeviceFragment(ft);
        initUI();
    }

    private void initUI() {

        // Child 0 of the TabLayout is the LinearLayout holding the tab views, so a middle divider
        // draws a line between the two tabs.
        LinearLayout tablayout1 = (LinearLayout) tabLayout.getChildAt(0);
        tablayout1.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        tablayout1.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));

        tabLayout.addTab(tabLayout.newTab().setText(R.string.intelligentcontrol_adddevice), 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.intelligentcontrol_recommendproduct), 1);

        // Attached after both tabs exist, so the automatic selection of the first tab inside
        // addTab fires no callback and onCreate's transaction alone sets the start.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //开启一个事务
                FragmentTransaction ft = fm.beginTransaction();
                switch (tab.getPosition()) {
                    case 0:
                        replaceAddDeviceFragment(ft);
                        break;
                    case 1:
                        replaceRecommentProductFragment(ft);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Same scheme for the products page: the first pick of tab 1 creates and adds it while the
     * add-device page is hidden, and later picks only show it.
     */
    private void replaceRecommentProductFragment(FragmentTransaction ft) {
        this.hideAllFragment(ft);
        if (mRecommentProductFragment == null) {
            mRecommentProductFragment = new IntelligentControlRecommentProductFragment();
            ft.add(R.id.lay_content, mRecommentProductFragment);
        } else {
            ft.show(mRecommentProductFragment);
        }
        // commitAllowingStateLoss does not throw after the activity state is saved; a switch made
        // then may be lost when the activity is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Hides both pages, then adds a new fragment on the first visit or shows the kept one, and
     * commits ft itself, so callers must pass a fresh, uncommitted transaction.
     */
    private void replaceAddDeviceFragment(FragmentTransaction ft) {
        this.hideAllFragment(ft);
        if (mAddDeviceFragment == null) {
            mAddDeviceFragment = new IntelligentControlAddDeviceFragment();
            ft.add(R.id.lay_content, mAddDeviceFragment);
        } else {
            ft.show(mAddDeviceFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Null checks skip pages never created; hiding the page about to appear is undone by the show
     * in the same transaction.
     */
    private void hideAllFragment(FragmentTransaction ft) {
        if (mRecommentProductFragment != null) {
            ft.hide(mRecommentProductFragment);
        }
        if (mAddDeviceFragment != null) {
            ft.hide(mAddDeviceFragment);
        }
    }

    @OnClick({R.id.lay_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
        }
    }
}
