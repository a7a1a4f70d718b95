package com.zalvono.dsmail.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.data.label.Label;
import com.zalvono.dsmail.providers.common.MailPlusDbUtils;
import com.zalvono.dsmail.providers.label.LabelUtils;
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
        return new Label(id, name, name, name, 1, 2);
    }

    private static Map<Integer, String> names(Collection<Label> labels) {
        Map<Integer, String> map = new TreeMap<>();
        labels.forEach(l -> map.put(l.getId(), l.getFullName()));
        return map;
    }

    @Test
    public void labelsAndThreadLinksRoundTrip() {
        MailPlusDbUtils.login(context);
        LabelUtils.INSTANCE.replaceAllLabels(context, List.of(label(1, "work"), label(2, "home")));
        LabelUtils.INSTANCE.replaceAllLabels(context, List.of(label(2, "house"), label(3, "trip")));
        assertEquals(Map.of(2, "house", 3, "trip"), names(LabelUtils.INSTANCE.queryLabelList(context)));

        ThreadUtils.INSTANCE.assumeThreadExist(context, 42L, 1000L);
        ThreadUtils.INSTANCE.addLabels(context, List.of(42L), List.of(2, 3));
        ThreadUtils.INSTANCE.addLabels(context, List.of(42L), List.of(2));
        assertEquals(Map.of(2, "house", 3, "trip"), names(LabelUtils.INSTANCE.queryLabelListForThread(context, 42L)));

        ThreadUtils.INSTANCE.removeLabels(context, List.of(42L), List.of(3));
        assertEquals(Map.of(2, "house"), names(LabelUtils.INSTANCE.queryLabelListForThread(context, 42L)));

        // Deleting the label removes its links to threads as well.
        LabelUtils.INSTANCE.replaceAllLabels(context, List.of(label(3, "trip")));
        assertTrue(LabelUtils.INSTANCE.queryLabelListForThread(context, 42L).isEmpty());
    }

    @Test
    public void nothingIsWrittenOrReadWhileLoggedOut() {
        LabelUtils.INSTANCE.replaceAllLabels(context, List.of(label(1, "work")));
        MailPlusDbUtils.login(context);
        assertTrue(LabelUtils.INSTANCE.queryLabelList(context).isEmpty());

        LabelUtils.INSTANCE.replaceAllLabels(context, List.of(label(1, "work")));
        MailPlusDbUtils.logout(context);
        assertTrue(LabelUtils.INSTANCE.queryLabelList(context).isEmpty());
        MailPlusDbUtils.login(context);
        assertEquals(Map.of(1, "work"), names(LabelUtils.INSTANCE.queryLabelList(context)));
    }
}
