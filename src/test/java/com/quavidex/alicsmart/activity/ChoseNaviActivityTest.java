package com.quavidex.alicsmart.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.TestUtil;
import com.quavidex.alicsmart.utils.Constants;
import com.quavidex.alicsmart.utils.GaodeUtils;
import com.quavidex.gaode.NaviLocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.quavidex.alicsmart.activity.ChosePhoneActivityTest.row;
import static com.quavidex.alicsmart.activity.ChosePhoneActivityTest.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Navigating to a place by voice: the fix (Hangzhou, Wulin Square) comes from PeopleHost, the places from the POI file. */
@RunWith(RobolectricTestRunner.class)
public class ChoseNaviActivityTest {

    @Before
    public void setUp() {
        GaodeUtils.getInstance().startLocation();
    }

    private static ChoseNaviActivity open(String destination) throws Exception {
        Intent i = new Intent().putExtra(Constants.INTENT_RESULT, destination);
        ChoseNaviActivity chose = Robolectric.buildActivity(ChoseNaviActivity.class, i).setup().get();
        RecyclerView rv = chose.findViewById(R.id.rv_result);
        View empty = chose.findViewById(R.id.tv_empty);
        TestUtil.waitFor("the search", () -> rv.getAdapter().getItemCount() > 0 || empty.getVisibility() == View.VISIBLE);
        return chose;
    }

    private static Intent naviAfter5s(ChoseNaviActivity chose) {
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(chose).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(chose).getNextStartedActivity();
    }

    @Test
    public void navigatesToPlaceByVoice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        say("{\"domain\":\"com.aliyun.iot.navigation\",\"intent\":\"Navigation\",\"destination\":\"杭州东站\"}");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChoseNaviActivity.class.getName(), started.getComponent().getClassName());
        ChoseNaviActivity chose = Robolectric.buildActivity(ChoseNaviActivity.class, started).setup().get();
        RecyclerView rv = chose.findViewById(R.id.rv_result);
        TestUtil.waitFor("the place", () -> rv.getAdapter().getItemCount() == 1);
        assertEquals("杭州东站", row(rv, 0, R.id.tv_result));
        assertEquals("5.1km", row(rv, 0, R.id.tv_distance));
        Intent navi = naviAfter5s(chose);
        assertEquals(NaviLocationActivity.class.getName(), navi.getComponent().getClassName());
        assertEquals(30.2910, navi.getDoubleExtra(Constants.INTENT_LATITUDE, 0), 1e-9);
        assertEquals(120.2130, navi.getDoubleExtra(Constants.INTENT_LONGITUDE, 0), 1e-9);
        assertTrue(chose.isFinishing());

        NaviLocationActivity naviScreen = Robolectric.buildActivity(NaviLocationActivity.class, navi).setup().get();
        TextView route = (TextView) ((ViewGroup) naviScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(route.getText().toString().startsWith("开始导航去杭州东站"));
        say("{\"domain\":\"com.aliyun.iot.navigation\",\"intent\":\"StopNav\"}");
        assertTrue(naviScreen.isFinishing());
    }

    @Test
    public void searchesInTheCityOrNearby() throws Exception {
        RecyclerView rv = open("加油站").findViewById(R.id.rv_result);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("中国石化武林加油站", row(rv, 0, R.id.tv_result));
        assertEquals("470m", row(rv, 0, R.id.tv_distance));

        rv = open("附近的加油站").findViewById(R.id.rv_result);
        assertEquals(5, rv.getAdapter().getItemCount());

        // the fix is in Hangzhou
        TextView empty = open("北京南站").findViewById(R.id.tv_empty);
        assertEquals("没有找到北京南站", empty.getText().toString());
    }

    @Test
    public void pagesChoosesAndCancels() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChoseNaviActivity chose = open("加油站");
        RecyclerView rv = chose.findViewById(R.id.rv_result);
        String next = "{\"domain\":\"com.aliyun.iot.navigation\",\"intent\":\"NextPage\"}";
        say(next);
        TestUtil.waitFor("page 2", () -> rv.getAdapter().getItemCount() == 2);
        assertEquals("中国石化滨江加油站", row(rv, 0, R.id.tv_result));
        say(next);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("中国石化滨江加油站", row(rv, 0, R.id.tv_result));
        say("{\"domain\":\"com.aliyun.iot.navigation\",\"intent\":\"\"}");
        TestUtil.waitFor("page 1", () -> rv.getAdapter().getItemCount() == 10);

        say("{\"domain\":\"com.aliyun.iot.navigation\",\"intent\":\"ChooseNav\",\"params\":{\"number\":\"2\"}}");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        say("{\"domain\":\"com.aliyun.iot.navigation\",\"intent\":\"CancelNav\"}");
        assertNull(naviAfter5s(chose));
        assertFalse(chose.isFinishing());

        say("{\"domain\":\"com.aliyun.iot.navigation\",\"intent\":\"ChooseNav\",\"params\":{\"number\":\"二\"}}");
        say("{\"domain\":\"com.aliyun.iot.navigation\",\"intent\":\"ConfirmNav\"}");
        assertEquals("中国石化武林加油站", naviAfter5s(chose).getStringExtra(Constants.INTENT_DESTINATION));
    }
}
