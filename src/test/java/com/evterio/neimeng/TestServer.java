package com.evterio.neimeng;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evterio.neimeng.ui.fragment.nativeHome.HomeNativeFragment;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** Starts the backend stand-in once (the app's port from -Dbackend.port, and the version port 80) and waits for async work. */
public final class TestServer {
    private static BackendServer server;

    public static synchronized BackendServer get() throws Exception {
        if (server == null) {
            server = BackendServer.start(Integer.getInteger("backend.port"), 80);
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Waits until none of the app's requests is in flight (the NoHttp stand-in's threads), then runs their callbacks. */
    public static void settle() throws Exception {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "NoHttp".equals(t.getName())));
        ShadowLooper.idleMainLooper();
    }

    /** A fresh start of the app: a new event bus, MainActivity created and shown, the splash not yet run. */
    public static ActivityController<MainActivity> start() throws Exception {
        get();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        HomeNativeFragment.guideFinish = false;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** start(), then, once the home channels are in (as they are before a user can skip), the splash's five seconds. */
    public static MainActivity launch() throws Exception {
        return launch(start());
    }

    public static MainActivity launch(ActivityController<MainActivity> c) throws Exception {
        MainActivity a = channelsIn(c.get());
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return a;
    }

    /** Waits until every home channel pager (the tab's and the one under the splash) has its pages. */
    public static MainActivity channelsIn(final MainActivity a) throws Exception {
        waitFor(() -> channelsLoaded(a.getWindow().getDecorView()));
        return a;
    }

    private static boolean channelsLoaded(View v) {
        if (v instanceof ViewPager && v.getId() == R.id.viewPager) {
            return ((ViewPager) v).getAdapter() != null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (!channelsLoaded(((ViewGroup) v).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The stand-in answers URLs whose path ends with "/" + last with status and body; null restores it. */
    public static void answer(final String last, final int status, final String body) throws Exception {
        answer(last, ex -> {
            byte[] out = body.getBytes(UTF_8);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
    }

    /** The stand-in answers URLs whose path ends with "/" + last as usual, but millis later (a slow network). */
    public static void delay(final String last, final long millis) throws Exception {
        final BackendServer backend = TestServer.get();
        answer(last, ex -> new Thread(() -> {
            try {
                Thread.sleep(millis);
                backend.handle(ex);
            } catch (Exception e) {
                ex.close();
            }
        }).start());
    }

    @SuppressWarnings("unchecked")
    private static void answer(final String last, final HttpHandler handler) throws Exception {
        final BackendServer backend = TestServer.get();
        Field f = BackendServer.class.getDeclaredField("servers");
        f.setAccessible(true);
        for (HttpServer server : (List<HttpServer>) f.get(backend)) {
            server.removeContext("/");
            server.createContext("/", ex -> {
                if (last == null || !ex.getRequestURI().getPath().endsWith("/" + last)) {
                    backend.handle(ex);
                    return;
                }
                handler.handle(ex);
            });
        }
    }
}
