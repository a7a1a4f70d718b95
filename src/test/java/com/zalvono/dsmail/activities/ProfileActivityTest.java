/*
 * Exercises the screen that searches the local network for hosts over UDP, with the test playing a
 * host by sending hand-built answers to the loopback address. The search first runs out with no
 * answer. A second search is then started through onRefresh and answered repeatedly, and the test
 * checks the list, its search filter and the login form that a tapped row opens. reply and record
 * build the datagram bytes, answer sends one, and runUntil drives the looper while the screen's
 * threads work.
 */
package com.zalvono.dsmail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The LAN host finder: its search over UDP port 9999, the list of hosts found, and a tap opening the login form. */
@RunWith(StartApp.Runner.class)
public class ProfileActivityTest {

    @Test
    public void aHostThatAnswersIsListedAndATapOpensTheLoginFormWithItsAddress() throws Exception {
        Activity screen = StartApp.launch(new Intent(App.getInstance(), ProfileActivity.class));
        SwipeRefreshLayout refresh = screen.findViewById(R.id.swipeToRefresh);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        View empty = screen.findViewById(R.id.empty_view);
        assertTrue("the search runs from the start", refresh.isRefreshing());
        runUntil(() -> empty.getVisibility() == View.VISIBLE); // nobody answers: after ~11 s, the empty state
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(refresh.isRefreshing());

        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh(); // what a pull on the list does
        assertTrue(refresh.isRefreshing());
        // Sending 20 times, 300 ms apart, covers the time before the listening socket is bound,
        // since a UDP datagram sent to an unbound port is lost.
        for (int i = 0; i < 20; i++) { // the listener starts on its own thread: answer for some seconds
            answer(reply("Mailbox", "192.0.2.10", "00:11:32:aa:bb:cc", "DSM", 5001));
            answer(reply("Router", "192.0.2.1", "00:11:32:dd:ee:ff", "SRM", 0)); // routers are left out
            Thread.sleep(300);
        }
        runUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.getVisibility());
        // The list shows only the answering host's name and its IP joined with the port from the
        // reply; the router's answer adds no row.
        assertEquals(List.of("Mailbox", "192.0.2.10:5001"), StartApp.texts(list));

        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("router", false);
        // A query matching no listed host empties the adapter; the second query matches the host's
        // name, leaving one row.
        runUntil(() -> list.getAdapter().getItemCount() == 0);
        search.setQuery("box", false);
        runUntil(() -> list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        Intent form = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(AppLoginActivity.class.getName(), form.getComponent().getClassName());
        Activity login = StartApp.launch(form);
        assertEquals("192.0.2.10:5001", ((TextView) login.findViewById(R.id.address)).getText().toString());
        // The form opened from the row has the host's address and port filled in and the HTTPS
        // switch on.
        assertTrue(((CompoundButton) login.findViewById(R.id.https_switch)).isChecked());
    }

    /** A host's answer: the request's header, then records of id, length and value (numbers little-endian). */
    private static byte[] reply(String name, String ip, String mac, String os, int port) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed header bytes come first, then a record with id 0x01, then the name, IP, MAC,
        // OS and port records in that order.
        out.writeBytes(new byte[] {0x12, 0x34, 0x56, 0x78, 'S', 'Y', 'N', 'O'});
        record(out, 0x01, new byte[] {2, 0, 0, 0});
        record(out, 0x20, name.getBytes(StandardCharsets.UTF_8));
        record(out, 0x21, ip.getBytes(StandardCharsets.UTF_8));
        record(out, 0x22, mac.getBytes(StandardCharsets.UTF_8));
        record(out, 0x23, os.getBytes(StandardCharsets.UTF_8));
        // The port is written as four little-endian bytes, keeping only its low 16 bits: 5001 is
        // 0x1389, written as 0x89, 0x13, 0, 0.
        record(out, 0x24, new byte[] {(byte) port, (byte) (port >> 8), 0, 0});
        return out.toByteArray();
    }

    private static void record(ByteArrayOutputStream out, int id, byte[] value) {
        // The id and the length are each written as one byte, since write keeps only the low eight
        // bits, so a value must be shorter than 256 bytes.
        out.write(id);
        out.write(value.length);
        out.writeBytes(value);
    }

    private static void answer(byte[] packet) throws Exception {
        // A fresh socket for each packet, closed after one send to port 9999 on the loopback
        // address.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), 9999));
        }
    }

    /** Lets the main looper and the search's threads run until done, for at most 30 s. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Sleeps 50 ms of real time per round, longer than the other screen tests, giving the
        // search's threads more time between looper steps.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
