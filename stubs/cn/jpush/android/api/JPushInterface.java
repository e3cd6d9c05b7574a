/*
 * Stand-in for the push service SDK (cn.jpush), which can't be had: a plain stand-in that lets the
 * app's code run. No pushes arrive; init and the alias/tags are kept, and setAliasAndTags reports its
 * result (0) to the callback on the main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static boolean debugMode;
    private static Context appContext;
    private static String alias;
    private static Set<String> tags = new LinkedHashSet<String>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setAliasAndTags(Context context, final String newAlias, Set<String> newTags,
                                       final TagAliasCallback callback) {
        alias = newAlias;
        tags = newTags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(newTags);
        if (callback != null) {
            final Set<String> set = tags;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.gotResult(0, newAlias, set);
                }
            });
        }
    }
}
