/*
 * Runs the app from the command line. After AppRun.start it prints the splash state, then works
 * through each call in -Dcalls: it either handles one of its own words or invokes the bridge
 * method of that name by reflection. After each call it lets 100 ms pass and prints only the page
 * scripts and MainActivity logs that are new since the last print.
 */
package com.torlaro.player;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.torlaro.player.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The start: runs MainActivity under Robolectric, loads the page, then makes the page's calls given
 * in -Dcalls (e.g. "open(src/test/resources/media/sample.ts);play();wait(4000)") and prints each
 * script the app runs in its pages, and what MainActivity logs. Besides the AndroidInterface methods: wait(ms) lets time pass,
 * back() presses the back key, offline() loses the network.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Counts of scripts and log lines already printed, so each print shows only new ones.
     */
    private int printed;
    private int logged;

    @Test
    public void start() throws Exception {
        AppRun app = AppRun.start();
        // exit() ends the process: this shows how MainActivity was left.
        Runtime.getRuntime().addShutdownHook(new Thread(() ->
                System.out.println("process ends; MainActivity finishing: " + app.activity.isFinishing())));
        print(app);
        System.out.println("splash shown: " + app.activity.findViewById(R.id.splash_screen).isShown());
        String calls = System.getProperty("calls", "");
        for (String call : calls.split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            String name = call.contains("(") ? call.substring(0, call.indexOf('(')) : call;
            String inside = call.contains("(") ? call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')) : "";
            // The arguments lie between the first "(" and the last ")", and limit -1 keeps empty
            // ones: "setRatio(,)" gives two empty strings, while "play" or "play()" gives none.
            String[] args = inside.isEmpty() ? new String[0] : inside.split(",", -1);
            System.out.println("> " + call);
            if (name.equals("wait")) {
                // wait plus the 100 ms run below moves the clock ms + 100, in 10 ms steps.
                app.run(Long.parseLong(inside));
            } else if (name.equals("back")) {
                app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (name.equals("offline")) {
                ShadowConnectivityManager connectivity = Shadow.extract(app.activity.getSystemService(ConnectivityManager.class));
                // A null active network, broadcast as a connectivity change, is what the app
                // treats as offline.
                connectivity.setActiveNetworkInfo(null);
                app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            } else {
                call(app.bridge, name, args);
            }
            app.run(100);
            print(app);
        }
    }

    private static void call(Object bridge, String name, String[] args) throws Exception {
        for (Method method : bridge.getClass().getMethods()) {
            // Matches on name and argument count only.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int index = 0; index < args.length; index++) {
                    Class<?> type = method.getParameterTypes()[index];
                    String arg = args[index].trim();
                    // int and long parameters are parsed, so "abc" in their place throws
                    // NumberFormatException; any other parameter gets the trimmed string.
                    values[index] = type == int.class ? Integer.valueOf(arg) : type == long.class ? (Object) Long.valueOf(arg) : arg;
                }
                Object answer = method.invoke(bridge, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("= " + answer);
                }
                return;
            }
        }
        // Reached when no method matched, e.g. seek with two arguments.
        throw new IllegalArgumentException("AndroidInterface has no " + name + " with " + args.length + " arguments");
    }

    private void print(AppRun app) {
        // MainActivity logs under its class name, so this picks exactly its log.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(MainActivity.class.getName());
        for (; logged < logs.size(); logged++) {
            ShadowLog.LogItem log = logs.get(logged);
            System.out.println("log: " + log.msg + (log.throwable == null ? "" : ": " + log.throwable));
        }
        for (; printed < PageRecorder.SCRIPTS.size(); printed++) {
            System.out.println("page: " + PageRecorder.SCRIPTS.get(printed));
        }
    }
}
