package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.providers.message.MessageUtils;
import com.zalvono.dsmail.widget.mailinfo.MailInfoLayout;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;

/**
 * The reading screen's warning for a sender whose name holds another address. A class of its own:
 * the app keeps its first login's managers in static fields, so a second test of a class that logs
 * in finds no mail in its list.
 */
@RunWith(StartApp.Runner.class)
public class SuspiciousSenderWarningTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public SuspiciousSenderWarningTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The warning shows for such a sender, and goes when the same header is bound to a plain sender's message, as a recycled message view is. */
    @Test
    public void theWarningGoesWhenTheHeaderShowsAPlainSender() throws Exception {
        long plain = server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch?", "<p>Meet at noon by the lake</p>");
        server.deliverMail("\"boss@bank.example\" <x@evil.example>", "alice", "Wire", "<p>Pay today</p>");
        StartApp.logInWithHistory(server);
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
        ReadingScreenTest.openThread(main, "Wire", "boss@bank.example");
        MailInfoLayout info = main.findViewById(R.id.mail_info);
        View collapsed = info.findViewById(R.id.mail_info_collapsed).findViewById(R.id.tv_warning_label);
        View expanded = info.findViewById(R.id.mail_info_expanded).findViewById(R.id.tv_warning_label);
        assertEquals(List.of(View.VISIBLE, View.VISIBLE), List.of(collapsed.getVisibility(), expanded.getVisibility()));

        info.setMessage(MessageUtils.queryMessage(main, plain));
        assertEquals(List.of(View.GONE, View.GONE), List.of(collapsed.getVisibility(), expanded.getVisibility()));
    }
}
