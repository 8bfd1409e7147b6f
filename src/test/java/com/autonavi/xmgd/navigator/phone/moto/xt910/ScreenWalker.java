package com.autonavi.xmgd.navigator.phone.moto.xt910;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.xmgd.middleware.app.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Walks the app's screens under Robolectric as Android would: starts an activity by intent, runs
 * the main looper (the app's timers and hand-offs) in real time, follows every activity the app
 * starts, reports each screen and dialog (class, visible texts, a screenshot) and lets a caller
 * answer dialogs as a user would.
 */
public class ScreenWalker {

    /** Answers a shown dialog: the button to press (DialogInterface.BUTTON_*), or 0 to leave it. */
    public interface DialogAnswer {
        int answer(Activity owner, Dialog dialog, List<String> texts);
    }

    public final List<String> screens = new ArrayList<String>();
    private final File outDir;
    private final Set<Dialog> seen = Collections.newSetFromMap(new java.util.IdentityHashMap<Dialog, Boolean>());
    private ActivityController<? extends Activity> controller;
    private ComponentName taskBase;
    private int shot;

    public ScreenWalker(File outDir) {
        this.outDir = outDir;
        if (outDir != null) {
            outDir.mkdirs();
        }
    }

    public Activity current() {
        return controller == null ? null : controller.get();
    }

    /** The controller of the activity on top, to drive its lifecycle as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controller() {
        return (ActivityController<T>) controller;
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent);
            if (taskBase == null || (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && controller == null) {
                taskBase = intent.getComponent();
            }
            setTasks(intent.getComponent());
            if (controller != null) {
                controller.pause();
            }
            next.setup();
            if (controller != null) {
                if (controller.get().isFinishing()) {
                    controller.stop().destroy();
                } else {
                    controller.stop();
                }
            }
            controller = next;
            report(next.get(), null);
            return next.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the row of the screen's list (list_listactivity) that shows the string resource title. */
    public static void pickRow(Activity screen, int title) {
        ListView list = (ListView) screen.findViewById(R.id.list_listactivity);
        String text = screen.getString(title);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.item_text_listactivity)).getText().toString())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Another app's implicit intent, given the activity that the package manager resolves it to. */
    public static Intent resolved(Intent implicit) {
        Context context = RuntimeEnvironment.getApplication();
        android.content.pm.ResolveInfo info = context.getPackageManager().resolveActivity(implicit, 0);
        if (info == null) {
            throw new AssertionError("no activity takes " + implicit);
        }
        return new Intent(implicit).setClassName(context, info.activityInfo.name);
    }

    /** The device's task list: this app's task with its base and the activity on top. */
    private void setTasks(ComponentName top) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.baseActivity = taskBase;
        info.topActivity = top;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(info));
    }

    /**
     * Runs the app for at most maxMillis of real time, following started activities and answering
     * dialogs, until the activity of class until is showing (with a dialog if withDialog).
     */
    public boolean run(Class<?> until, boolean withDialog, long maxMillis, DialogAnswer answer) {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
                continue;
            }
            boolean dialogShown = false;
            for (Dialog d : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
                if (!d.isShowing()) {
                    continue;
                }
                dialogShown = true;
                if (seen.add(d)) {
                    List<String> texts = report(current(), d);
                    int button = answer == null ? 0 : answer.answer(current(), d, texts);
                    if (button != 0 && d instanceof AlertDialog) {
                        ((AlertDialog) d).getButton(button).performClick();
                    }
                }
            }
            Activity a = current();
            if (a != null && until.isInstance(a) && (!withDialog || dialogShown)) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Prints one screen (or a dialog over it) with its visible texts and writes its screenshot. */
    public List<String> report(Activity activity, Dialog dialog) {
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        String name = activity.getClass().getSimpleName() + (dialog != null ? "+dialog" : "");
        String line = name + " " + texts;
        if (outDir != null) {
            File png = new File(outDir, String.format("%02d-%s.png", ++shot, name));
            screenshot(root, png);
            line += " -> " + png.getPath();
        }
        screens.add(name);
        System.out.println("SCREEN " + line);
        return texts;
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }

    private static void screenshot(View root, File png) {
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try {
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets App up as Register leaves it after a licence check that held, with NAVIDATA pointed at a
     * fresh copy of stubs/data/autonavidata50.
     */
    public static File setUpBehindRegister(File tmp) throws Exception {
        File data = new File(tmp, "autonavidata50");
        copy(new File("stubs/data/autonavidata50"), data);
        Context context = RuntimeEnvironment.getApplication();
        App.getApp().setRegisteByUI(true);
        App.getApp().initFirst(context);
        App.getApp().initResource();
        App.NAVIDATA = data.getPath() + "/";
        App.getApp().initCrashReport();
        App.getApp().initYaho();
        return data;
    }

    /**
     * Sets App up as Logo leaves it before the map opens: behind Register, App created, the search
     * result cleared.
     */
    public static File setUpBehindLogo(File tmp) throws Exception {
        File data = setUpBehindRegister(tmp);
        Context context = RuntimeEnvironment.getApplication();
        if (!App.getApp().create(context)) {
            throw new IllegalStateException(App.getLastError());
        }
        com.autonavi.xmgd.global.Global.cache_Statu = context.getSharedPreferences("CACHE_STATUS", Context.MODE_PRIVATE);
        PoiSearchResult.getIntentance().destroy();
        return data;
    }

    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
