/*
 * Drives the app under Robolectric from its launcher activity and follows it screen by screen. It
 * resolves the launcher component through the package manager and launches it. It then prints each
 * screen's visible text, fills and submits the login form once when a login is given, and launches
 * whatever activity the current screen starts, for up to eight screens. The last screen reached is
 * measured, drawn and saved as a PNG. next polls the main looper for a started activity, print and
 * walk dump the view tree, and screenshot renders the decor view off screen.
 */
package com.velvovel.lssypt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host here, Robolectric (not a test: run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false):
 * the OA server stand-in, the manifest's launcher activity with the real Application, then the screens
 * the app moves on to. Prints the screen it reaches and saves target/screenshot.png.
 * -Dstart.login=user:password types that login into the login screen and goes on from there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppJcxy app = AppTestSupport.app();
        System.out.println("OA server stand-in at " + AppTestSupport.server().host());
        // The intent carries only action, category and package; resolving it through the package
        // manager finds the manifest's launcher activity, whose package and class are then set as
        // the explicit component.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        android.content.pm.ActivityInfo info = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        launch.setComponent(new android.content.ComponentName(info.packageName, info.name));
        Activity screen = AppTestSupport.launch(launch);
        String login = System.getProperty("start.login");
        // At most eight screens are visited, so a chain of activities that keeps starting new ones
        // still ends; each pass can wait up to four seconds in next.
        for (int step = 0; step < 8; step++) {
            print(screen);
            if (login != null && screen instanceof AppLoginActivity) {
                // The split limit of 2 keeps any later colon in the password: "a:b:c" gives user
                // "a" and password "b:c".
                String[] up = login.split(":", 2);
                ((EditText) screen.findViewById(R.id.login_account)).setText(up[0]);
                ((EditText) screen.findViewById(R.id.login_password)).setText(up[1]);
                screen.findViewById(R.id.login_btn_login).performClick();
                // Cleared so the login is typed only once, even if the login screen comes back
                // later in the loop.
                login = null;
            }
            Intent next = next(screen);
            if (next == null) {
                break;
            }
            // next only returns intents that have a component, so getComponent is not null here.
            System.out.println("  -> " + next.getComponent().getClassName());
            screen = AppTestSupport.launch(next);
        }
        // The screen the loop stopped on, by break or after eight steps, is the one captured.
        screenshot(screen, new File("target/screenshot.png"));
    }

    /** The activity this one starts within a few seconds, or null. */
    private static Intent next(Activity from) {
        // Polls for up to 4000 ms in 50 ms steps; idling the main looper each time runs posted
        // work, such as a handler that starts the next activity.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent i = shadowOf(from).getNextStartedActivity();
            // getNextStartedActivity consumes the intent, so one without a component is dropped
            // and polling goes on.
            if (i != null && i.getComponent() != null) {
                return i;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if no activity had started.
                return null;
            }
        }
        return null;
    }

    private static void print(Activity a) {
        System.out.println("== screen: " + a.getClass().getName() + "  title: " + a.getTitle());
        walk(a.getWindow().getDecorView(), "  ");
    }

    private static void walk(View v, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            String kind = v instanceof Button ? "button" : v instanceof EditText ? "field" : "text";
            // A text view is printed when it has text or any hint, so an empty field still shows
            // with its hint.
            if ((t != null && t.length() > 0) || h != null) {
                System.out.println(indent + kind + ": " + t + (h != null ? "  (hint: " + h + ")" : ""));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children keep the parent's indent, so the printed tree is flat.
                walk(g.getChildAt(i), indent);
            }
        }
    }

    private static void screenshot(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        // Measuring exactly and laying out at the origin gives the decor view the same 480 by 800
        // size as the bitmap it draws into.
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Creates the parent folder when missing; an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
