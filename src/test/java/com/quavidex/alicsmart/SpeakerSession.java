package com.quavidex.alicsmart;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.aliyun.alink.device.alink.DeviceLinkBusiness;
import com.aliyun.alink.pal.business.ALinkManager;
import com.google.gson.Gson;
import com.quavidex.alicsmart.activity.MainActivity;
import com.quavidex.alicsmart.aliyun.CustomLoginBusiness;
import com.quavidex.alicsmart.bean.ServerContent;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as a phone login leaves it, with the services it starts: the connected speaker's cloud session
 * follows. close() ends the screen and services so the next test starts a fresh session.
 */
public class SpeakerSession {

    /**
     * Closed in close(), together with every service started on its behalf.
     */
    public final ActivityController<MainActivity> main;
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /** Signs the user in as LoginActivity does on success, then opens MainActivity. */
    public SpeakerSession(String userId) {
        // userId goes into the JSON unescaped, so it must not contain quotes. The token is derived
        // from it as "t-" + userId.
        ServerContent content = new Gson().fromJson("{\"userId\":\"" + userId + "\",\"token\":\"t-" + userId + "\"}",
                ServerContent.class);
        CustomLoginBusiness.getInstance().setLoginTyoe("login.quavidex");
        CustomLoginBusiness.getInstance().SetContent(content);
        SharePreferecnceUtils.setLoginType("bluedio");
        // Clearing the posted values ensures posted() and playing() only see what this session
        // reported.
        DeviceLinkBusiness.posted.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        startServices();
    }

    /** Creates the services the app asked for, as the system would. */
    private void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains every service start request the app has made so far. A name that does not resolve
        // to a class fails the test with IllegalStateException.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                services.add(Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create().startCommand(0, 0));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the speaker has its UUID on the cloud. */
    public String awaitUuid() throws Exception {
        await("speaker UUID", () -> ALinkManager.getInstance().getUUID() != null);
        return ALinkManager.getInstance().getUUID();
    }

    /** The value the speaker last posted to the cloud under this name (PlayStatus, SoundVolume ...), or null. */
    public static Object posted(String name) {
        // Scans from newest to oldest, so the latest value under the name wins.
        for (int i = DeviceLinkBusiness.posted.size() - 1; i >= 0; i--) {
            Map<?, ?> entry = (Map<?, ?>) DeviceLinkBusiness.posted.get(i).get(name);
            if (entry != null) {
                return entry.get("value");
            }
        }
        return null;
    }

    /** The item the speaker last reported playing (RunningAudioInfo id), or 0. */
    public static int playing() {
        Map<?, ?> info = (Map<?, ?>) posted("RunningAudioInfo");
        return info == null ? 0 : (Integer) info.get("id");
    }

    /** Lets the phone's clock (the app's timers) and its threads run until a condition holds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // Gives up after 20 s of real time. Each round moves the app's clock 100 ms but sleeps
        // only 20 ms, so app time runs about five times faster than the wall clock.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            // The condition is checked before the clock moves, so a condition that already holds
            // costs no app time.
            if (condition.call()) {
                return;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    public void close() throws Exception {
        // The screen goes down first, then the services. The wait ensures the next session does
        // not inherit this one's UUID.
        main.pause().stop().destroy();
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        await("session stopped", () -> ALinkManager.getInstance().getUUID() == null);
    }
}
