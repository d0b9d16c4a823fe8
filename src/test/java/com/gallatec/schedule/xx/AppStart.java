package com.gallatec.schedule.xx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.gallatec.schedule.xx.services.AnimSoundMusicServices;
import com.gallatec.schedule.xx.services.BackGroundMusicServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Starts the app in Robolectric, its host here, as Android's launcher does (the application of the
 * manifest, then MainActivity from a MAIN/LAUNCHER intent) and prints what the screen shows: the
 * URL the WebView loaded and the JavaScript bridges registered. Not part of `mvn test`; run it with
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * The host's part that Robolectric leaves out: bindService creates no service, so the two
     * music services are created and handed over here; its MediaPlayer plays whatever it is given.
     */
    public static void host() {
        // Every source reports a 10000 ms duration with no preparing delay, so players prepare at
        // once; the 10 s length and the "00:10" in the tests come from here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> service : Arrays.asList(BackGroundMusicServices.class, AnimSoundMusicServices.class)) {
            Intent intent = new Intent(app, service);
            // Maps this intent to the binder that the created service's onBind returns, so the
            // app's bindService connects to a real service instance instead of getting nothing.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
                    Robolectric.buildService(service, intent).create().get().onBind(intent));
        }
    }

    @Test
    public void start() {
        host();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Service connections and the WebView load are posted, so they run only here, before the
        // URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView web = shadowOf(activity.mWebView);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("WebView loaded: " + web.getLastLoadedUrl());
        // Private field of the WebView shadow; the TreeMap prints the bridges sorted by name, so
        // the output order is stable.
        Map<String, Object> bridges = ReflectionHelpers.getField(web, "javascriptInterfaces");
        for (Map.Entry<String, Object> bridge : new TreeMap<>(bridges).entrySet()) {
            System.out.println("bridge " + bridge.getKey() + ": " + bridge.getValue().getClass().getName());
        }
    }
}
