/*
 * Turns the log setting on from the screen SyLogUi opens, writes one line through SyLog.i and
 * polls until a file appears in SyLog's log folder. It then opens the log list, checks that the
 * single file is listed by name, selects it and shares it. The share must be a chooser wrapping
 * ACTION_SEND_MULTIPLE with the file's provider Uri. Finally it opens the file and polls until its
 * one line is shown.
 */
package com.zalvono.sylibx.applog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.sylibx.applog.core.SyLog;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** With the log setting on, what SyLog writes is kept, listed on the log screen, shown and shared. */
@RunWith(StartApp.Runner.class)
public class AppLogTest {

    @Test
    public void whatSyLogWroteIsListedShownAndShared() throws Exception {
        App app = App.getInstance();
        Activity screen = StartApp.launch(SyLogUi.getLaunchSettingIntent(app));
        // The click toggles the switch, and the assertion confirms the setting was stored before
        // anything is logged.
        screen.findViewById(R.id.switch_enable).performClick();
        assertTrue(SyLogUi.isLogSettingEnabled());
        SyLog.i("fetched 3 new mails");
        File[] files = null; // none until the writer's thread has made the folder
        // Up to 600 polls of 50 ms, about 30 s, because the file is written on the writer's own
        // thread.
        for (int i = 0; i < 600 && (files == null || files.length == 0); i++) {
            Thread.sleep(50);
            files = SyLog.INSTANCE.getLogDir(app).listFiles();
        }

        screen.findViewById(R.id.btn_view_log).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(1, list.getChildCount());
        assertEquals(files[0].getName(), StartApp.texts(list).get(0));
        list.getChildAt(0).findViewById(R.id.checkBox).performClick();
        screen.findViewById(R.id.btn_share).performClick();
        // The started activity is a chooser, so the send intent is read from its EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> shared = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("shared through the app's file provider",
                List.of(Uri.parse("content://com.zalvono.dsmail.fileprovider/files/applog/" + files[0].getName())), shared);

        list.getChildAt(0).performClick();
        List<String> lines = List.of();
        // The file's lines load asynchronously, so each round idles the main looper, sleeps and
        // reads the rows again.
        for (int i = 0; i < 600 && !lines.toString().contains("fetched"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            lines = StartApp.texts(screen.findViewById(R.id.recyclerView));
        }
        // Only the end of the line is checked; whatever comes before " I/App: " is not compared.
        assertTrue(lines.toString(), lines.size() == 1 && lines.get(0).endsWith(" I/App: fetched 3 new mails"));
    }
}
