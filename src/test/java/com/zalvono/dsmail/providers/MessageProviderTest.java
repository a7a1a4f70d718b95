/*
 * Writes and reads the app's local mail database through the provider helper objects, with no
 * server involved. Each test calls MailPlusDbUtils.login first, and the last test shows that
 * writes before login or reads after logout have no effect. The tests cover replacing labels and
 * their links to threads, a thread id past 32 bits, a long block quote, and a mail merge message's
 * To. label and message build the rows that are stored, and names turns labels into a sorted
 * id-to-name map for comparison.
 */
package com.zalvono.dsmail.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.label.Label;
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo;
import com.zalvono.dsmail.model.data.message.Message;
import com.zalvono.dsmail.model.data.message.MessageBody;
import com.zalvono.dsmail.model.data.prioritymailbox.PriorityMailbox;
import com.zalvono.dsmail.providers.common.MailPlusDbUtils;
import com.zalvono.dsmail.providers.filter.FilterUtils;
import com.zalvono.dsmail.providers.label.LabelUtils;
import com.zalvono.dsmail.providers.mailbox.MailboxUtils;
import com.zalvono.dsmail.providers.message.MessageUtils;
import com.zalvono.dsmail.providers.thread.ThreadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The local database behind authority com.zalvono.dsmail.message, written and read as the app does. */
@RunWith(StartApp.Runner.class)
public class MessageProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Label label(int id, String name) {
        // Uses the name for all three name arguments; the last two values are the same for every
        // label in these tests.
        return new Label(id, name, name, name, 1, 2);
    }

    private static Map<Integer, String> names(Collection<Label> labels) {
        // A TreeMap keyed by id, so comparing with Map.of does not depend on the order a query
        // returns; a repeated id keeps the last name put.
        Map<Integer, String> map = new TreeMap<>();
        labels.forEach(l -> map.put(l.getId(), l.getFullName()));
        return map;
    }

    @Test
    public void labelsAndThreadLinksRoundTrip() {
        MailPlusDbUtils.login(context);
        LabelUtils.INSTANCE.replaceAllLabels(context, List.of(label(1, "work"), label(2, "home")));
        // The second replace drops label 1, renames 2 and adds 3, so the result shows a replace is
        // a full swap rather than a merge.
        LabelUtils.INSTANCE.replaceAllLabels(context, List.of(label(2, "house"), label(3, "trip")));
        assertEquals(Map.of(2, "house", 3, "trip"), names(LabelUtils.INSTANCE.queryLabelList(context)));

        // Creates thread 42 so that labels can be linked to it.
        ThreadUtils.INSTANCE.assumeThreadExist(context, 42L, 1000L);
        ThreadUtils.INSTANCE.addLabels(context, List.of(42L), List.of(2, 3));
        // Linking label 2 again must leave the thread with the same two labels.
        ThreadUtils.INSTANCE.addLabels(context, List.of(42L), List.of(2));
        assertEquals(Map.of(2, "house", 3, "trip"), names(LabelUtils.INSTANCE.queryLabelListForThread(context, 42L)));

        ThreadUtils.INSTANCE.removeLabels(context, List.of(42L), List.of(3));
        assertEquals(Map.of(2, "house"), names(LabelUtils.INSTANCE.queryLabelListForThread(context, 42L)));

        // Deleting the label removes its links to threads as well.
        LabelUtils.INSTANCE.replaceAllLabels(context, List.of(label(3, "trip")));
        assertTrue(LabelUtils.INSTANCE.queryLabelListForThread(context, 42L).isEmpty());
    }

    /** A thread id past the 32-bit range keeps its labels and its priority mailbox link. */
    @Test
    public void aThreadIdPast32BitsKeepsItsLabelsAndFilterLinks() {
        // Five billion is past the largest int, 2,147,483,647, so storing the id in 32 bits
        // anywhere along the way would change it.
        long threadId = 5_000_000_000L;
        MailPlusDbUtils.login(context);
        LabelUtils.INSTANCE.replaceAllLabels(context, List.of(label(2, "house")));
        ThreadUtils.INSTANCE.assumeThreadExist(context, threadId, 1000L);
        ThreadUtils.INSTANCE.addLabels(context, List.of(threadId), List.of(2));
        assertEquals(Map.of(2, "house"), names(LabelUtils.INSTANCE.queryLabelListForThread(context, threadId)));

        PriorityMailbox priority = new PriorityMailbox(PriorityMailbox.Category.Mailbox, -1, PriorityMailbox.Display.All, 1);
        FilterUtils.INSTANCE.insertThreadIdsWithFilterThreadDbId(priority.getId(), List.of(threadId));
        // The data source built from the priority mailbox must return exactly the linked thread
        // id, unchanged.
        assertEquals(List.of(threadId), ThreadUtils.INSTANCE.queryMessageThreadIdListByDataSource(context, DataSourceInfo.Companion.generateByPriorityMailbox(priority)));
    }

    /** A block quote of about 400 KB, over the quote limit but under the body limit, reads back as cut. */
    @Test
    public void aQuoteOverItsLimitReadsBackAsExceedingIt() {
        MailPlusDbUtils.login(context);
        Message message = message(7L);
        // 400,000 characters inside one block quote, about 400 KB when each character takes one
        // byte.
        message.setBody(new MessageBody(null, "<p>See below</p>", List.of("<blockquote>" + "a".repeat(400_000) + "</blockquote>")));
        MessageUtils.updateMessage(context, message);
        // The flag is read from the message as it comes back from the database, not from the
        // object written.
        assertTrue("the quote reads back as cut", MessageUtils.queryMessage(context, 7L).getBody().getDisplayData(false).isExceedLimit());
    }

    /** A mail merge message whose email column is the first one shows that column's placeholder as its To. */
    @Test
    public void aMailMergeMessageWithItsEmailColumnFirstShowsItsPlaceholder() {
        MailPlusDbUtils.login(context);
        Message message = message(8L);
        message.setMailMergeId(1);
        message.setMailMergeHeaderList(List.of("email"));
        // A single header column, "email", at index 0; the To read back is expected to be that
        // column's placeholder.
        message.setMailMergeIdxEmail(0);
        MessageUtils.updateMessage(context, message);
        assertEquals("<<%email%>>", MessageUtils.queryMessage(context, 8L).getTo().get(0).getAddress());
    }

    /** An Inbox message of its own thread, with a preview (what the app stores of a listed message). */
    private Message message(long id) {
        // Leaves Inbox as the only mailbox and creates a thread under the message's own id, so the
        // message row has both a mailbox and a thread to belong to.
        MailboxUtils.INSTANCE.replaceAllMailboxes(context, List.of(MailboxInfo.Companion.getINBOX()), List.of());
        ThreadUtils.INSTANCE.assumeThreadExist(context, id, 1000L);
        // The same id is used as the message id, in the Message-ID, and as the last argument,
        // matching the thread created above.
        Message message = new Message(id, "<" + id + "@example.org>", MailboxInfo.INBOX_ID, id);
        message.setFrom(EmailAddress.fromAllDescription("\"Carol\" <carol@example.org>"));
        message.setBodyPreview("See below");
        return message;
    }

    @Test
    public void nothingIsWrittenOrReadWhileLoggedOut() {
        // Written before any login, so the first query after login must find nothing.
        LabelUtils.INSTANCE.replaceAllLabels(context, List.of(label(1, "work")));
        MailPlusDbUtils.login(context);
        assertTrue(LabelUtils.INSTANCE.queryLabelList(context).isEmpty());

        // Written while logged in, hidden after logout and back after a new login, which shows
        // logout does not delete the data.
        LabelUtils.INSTANCE.replaceAllLabels(context, List.of(label(1, "work")));
        MailPlusDbUtils.logout(context);
        assertTrue(LabelUtils.INSTANCE.queryLabelList(context).isEmpty());
        MailPlusDbUtils.login(context);
        assertEquals(Map.of(1, "work"), names(LabelUtils.INSTANCE.queryLabelList(context)));
    }
}
