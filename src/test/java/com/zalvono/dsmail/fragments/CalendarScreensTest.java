package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alamkanak.weekview.WeekView;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.activities.SettingsActivity;
import com.zalvono.dsmail.model.calendar.data.CalendarItem;
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.viewmodel.CalendarDisplayMode;
import com.zalvono.dsmail.viewmodel.CalendarDrawerIntent;
import com.zalvono.dsmail.viewmodel.CalendarDrawerViewModel;
import com.zalvono.dsmail.viewmodel.EventFilterItem;
import com.zalvono.dsmail.widget.calendar.MailPlusFullMonthView;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** The calendar tab of the main screen, logged in against the stand-in server with its calendar listed. */
@RunWith(StartApp.Runner.class)
public class CalendarScreensTest {
    private MailServer server;
    private FragmentActivity main;
    private Fragment host;
    private MailWorkEnvironment env;

    @Before
    public void setUp() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        env = CalendarEventEditTest.logInWithCalendar(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openCalendarTab() throws Exception {
        main = (FragmentActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewPager2) main.findViewById(R.id.root_view_pager)).setCurrentItem(1, false);
        waitFor(() -> (host = main.getSupportFragmentManager().findFragmentByTag("f1")) != null);
    }

    private void show(CalendarDisplayMode mode) throws InterruptedException {
        new ViewModelProvider(main).get(CalendarDrawerViewModel.class).dispatch(new CalendarDrawerIntent.SetDisplayMode(mode, false));
        waitFor(() -> host.getChildFragmentManager().findFragmentById(R.id.container_primary) != null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(condition.getAsBoolean());
    }

    /** The texts that drawing the view writes, each with where it writes it first (in the view's coordinates): the month grid and the day view draw their events themselves. */
    private static Map<String, PointF> drawn(View view) {
        return drawn(view, new LinkedHashMap<>());
    }

    /** As above, and in inks each text's colour with that of the fill drawn last before it: an event's chip. */
    private static Map<String, PointF> drawn(View view, Map<String, int[]> inks) {
        Map<String, PointF> texts = new LinkedHashMap<>();
        int[] fill = new int[1];
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            void note(String text, float x, float y, Paint paint) {
                texts.putIfAbsent(text, new PointF(x, y));
                inks.putIfAbsent(text, new int[] {paint.getColor(), fill[0]});
            }
            @Override public void drawPath(Path path, Paint paint) { if (paint.getStyle() == Paint.Style.FILL) fill[0] = paint.getColor(); }
            @Override public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) { if (paint.getStyle() == Paint.Style.FILL) fill[0] = paint.getColor(); }
            @Override public void drawText(String text, float x, float y, Paint paint) { note(text, x, y, paint); }
            @Override public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) { note(text.subSequence(start, end).toString(), x, y, paint); }
            @Override public void drawTextRun(CharSequence text, int start, int end, int cs, int ce, float x, float y, boolean rtl, Paint paint) { note(text.subSequence(start, end).toString(), x, y, paint); }
            @Override public void drawTextRun(char[] text, int index, int count, int cs, int cc, float x, float y, boolean rtl, Paint paint) { note(new String(text, index, count), x, y, paint); }
        });
        return texts;
    }

    @Test
    public void theMonthDayAndAgendaViewsShowTheEventsTheServerHolds() throws Exception {
        long start = LocalDate.now().atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        server.addEvent("alice", "Team lunch", start, start + 3600);
        openCalendarTab();
        waitFor(() -> drawn(host.getView()).containsKey("Team lunch")); // the month view, shown first
        assertToolbarOnTopAndViewAlone();
        show(CalendarDisplayMode.DAY_VIEW);
        waitFor(() -> drawn(host.getView()).containsKey("Team lunch"));
        assertToolbarOnTopAndViewAlone();
        Rect banner = new Rect();
        Rect timeline = new Rect();
        assertTrue(host.getView().findViewById(R.id.weekday_banner).getGlobalVisibleRect(banner)); // the day's banner above its timeline
        assertTrue(host.getView().findViewById(R.id.day_view).getGlobalVisibleRect(timeline));
        assertTrue(banner.bottom <= timeline.top);
        show(CalendarDisplayMode.AGENDA_VIEW);
        waitFor(() -> StartApp.texts(host.getView()).contains("Team lunch"));
        assertToolbarOnTopAndViewAlone();
    }

    @Test
    @Config(qualifiers = "night") // the dark theme, where the banner's date must still read
    public void aTapOnADayOfTheMonthGridOpensTheDayViewOnThatDay() throws Exception {
        LocalDate today = LocalDate.now();
        LocalDate day = today.withDayOfMonth(today.getDayOfMonth() == 14 ? 15 : 14); // not today, and shown once in the grid
        long start = day.atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        server.addEvent("alice", "Team lunch", start, start + 3600);
        openCalendarTab();
        waitFor(() -> drawn(host.getView()).containsKey("Team lunch")); // the month grid, with the event
        MailPlusFullMonthView grid = ThreadListScreenTest.find(host.getView(), MailPlusFullMonthView.class);
        PointF number = drawn(grid).get(String.valueOf(day.getDayOfMonth()));
        ThreadListScreenTest.tap(grid, number.x, number.y - 4); // on the day's number, above its event's chip
        waitFor(() -> host.getChildFragmentManager().findFragmentByTag("CALENDAR_DAY_VIEW") != null && drawn(host.getView()).containsKey("Team lunch"));
        assertTrue(StartApp.texts(host.getView().findViewById(R.id.weekday_banner)).toString().contains(" " + day.getDayOfMonth()));
        View banner = host.getView().findViewById(R.id.weekday_banner);
        int date = ((TextView) banner.findViewById(R.id.date_indicator)).getCurrentTextColor();
        assertTrue(ColorUtils.calculateContrast(date, ((ColorDrawable) banner.getBackground()).getColor()) > 4.5);
    }

    @Test
    public void theDayViewOpenedLateInTheDayShowsTheEveningHoursAndEvents() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int minutes = Math.floorMod(23 * 60 + 30 - (int) (System.currentTimeMillis() / 60000 % 1440), 1440);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((minutes > 720 ? minutes - 1440 : minutes) * 60))); // now is 23:30, where the day view opens
        try {
            long start = LocalDate.now().atTime(21, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
            server.addEvent("alice", "Late call", start, start + 3600);
            openCalendarTab();
            show(CalendarDisplayMode.DAY_VIEW);
            WeekView day = ThreadListScreenTest.find(host.getView(), WeekView.class);
            waitFor(() -> drawn(day).entrySet().stream().filter(e -> List.of("Late call", "22:00", "23:00").contains(e.getKey()))
                    .filter(e -> e.getValue().y > 0 && e.getValue().y < day.getHeight()).count() == 3); // drawn within the view
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** An invitation that awaits alice's answer and one she answered Maybe show in the month grid, and the first in the day view, on light chips whose titles read; in the agenda each shows the icon of its answer, and every answer's icon has a shape of its own. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text drawn through a layout keeps its colour, and an icon draws its pixels
    @Config(qualifiers = "w411dp-h891dp") // a phone whose month grid shows a few letters of each title
    public void invitationsAwaitingAnAnswerOrAnsweredMaybeShowOnLightChipsWithReadableTitlesAndIconsOfTheirOwn() throws Exception {
        LocalDate today = LocalDate.now();
        CalendarEventEditTest.invite(env, "Pending", today.atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond(), "needs_action");
        CalendarEventEditTest.invite(env, "Maybe", today.withDayOfMonth(today.getDayOfMonth() == 14 ? 15 : 14).atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond(), "tentative");
        openCalendarTab();
        Map<String, int[]> inks = new LinkedHashMap<>();
        waitFor(() -> drawn(host.getView(), inks) != null && ink(inks, "Pending") != null && ink(inks, "Maybe") != null); // the month grid
        for (String title : List.of("Pending", "Maybe")) {
            assertTrue(title, ColorUtils.calculateContrast(ink(inks, title)[0], ink(inks, title)[1]) > 2.5);
        }
        show(CalendarDisplayMode.DAY_VIEW);
        waitFor(() -> ThreadListScreenTest.find(host.getView(), WeekView.class) != null);
        WeekView day = ThreadListScreenTest.find(host.getView(), WeekView.class);
        inks.clear();
        waitFor(() -> drawn(day, inks) != null && ink(inks, "Pending") != null);
        assertTrue(ColorUtils.calculateContrast(ink(inks, "Pending")[0], ink(inks, "Pending")[1]) > 2.5);
        show(CalendarDisplayMode.AGENDA_VIEW); // on their rows, Maybe and no answer yet show icons of their own
        waitFor(() -> statusIcon("Pending") != null && statusIcon("Maybe") != null);
        assertNotEquals(shape(statusIcon("Pending").getDrawable()), shape(statusIcon("Maybe").getDrawable()));
        Set<String> shapes = new HashSet<>(); // an event's attendees: each answer's icon drawn in one tint, told apart by its shape
        for (CalendarInviteStatus status : List.of(CalendarInviteStatus.ACCEPTED, CalendarInviteStatus.TENTATIVE, CalendarInviteStatus.DECLINED, CalendarInviteStatus.NEEDS_ACTION)) {
            shapes.add(shape(AppCompatResources.getDrawable(main, status.getIndicateIconResId())));
        }
        assertEquals(4, shapes.size());
    }

    /** The answer's icon on the agenda's row of that title, the agenda scrolled until it shows; null while there is none. */
    private ImageView statusIcon(String title) {
        RecyclerView agenda = ThreadListScreenTest.find(host.getView().findViewById(R.id.container_primary), RecyclerView.class);
        for (int i = 0; agenda != null && ThreadListScreenTest.withText(agenda, title) == null && i < agenda.getAdapter().getItemCount(); i++) {
            agenda.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = agenda == null ? null : ThreadListScreenTest.withText(agenda, title);
        return row == null ? null : ((View) row.getParent()).findViewById(R.id.invite_status_icon);
    }

    /** Which pixels the icon covers, drawn 24 pixels square: its shape, whatever its colour. */
    private static String shape(Drawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 24, 24);
        icon.draw(new Canvas(bitmap));
        int[] pixels = new int[24 * 24];
        bitmap.getPixels(pixels, 0, 24, 0, 0, 24, 24);
        return Arrays.toString(Arrays.stream(pixels).map(Color::alpha).toArray());
    }

    /** The title's colour and its chip's, where the title is drawn whole or cut to what its chip holds. */
    private static int[] ink(Map<String, int[]> inks, String title) {
        return inks.entrySet().stream().filter(e -> !e.getKey().isEmpty() && title.startsWith(e.getKey())).map(Map.Entry::getValue).findFirst().orElse(null);
    }

    /** The toolbar shows above the view of the mode, and the small month calendar (closed) not over that view. */
    private void assertToolbarOnTopAndViewAlone() {
        Rect toolbar = new Rect();
        Rect view = new Rect();
        Rect month = new Rect();
        assertTrue(host.getView().findViewById(R.id.calendar_toolbar).getGlobalVisibleRect(toolbar));
        assertTrue(host.getView().findViewById(R.id.container_primary).getGlobalVisibleRect(view));
        assertTrue(toolbar.bottom <= view.top);
        assertFalse(host.getView().findViewById(R.id.month_view).getGlobalVisibleRect(month) && Rect.intersects(month, view));
    }

    @Test
    public void theDrawerListsTheViewsAndCalendarsSwitchesViewsAndHidesACalendarsEvents() throws Exception {
        long start = LocalDate.now().atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        server.addEvent("alice", "Team lunch", start, start + 3600);
        openCalendarTab();
        waitFor(() -> drawn(host.getView()).containsKey("Team lunch"));
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        RecyclerView drawer = main.findViewById(R.id.rv_calendar);
        openDrawer(); // the first open lists the views and alice's calendar under My calendars
        String agenda = main.getString(R.string.item_agenda);
        frames(() -> row(drawer, agenda) != null && row(drawer, main.getString(R.string.item_day)) != null && row(drawer, main.getString(R.string.item_month)) != null
                && row(drawer, main.getString(R.string.owned_calendar)) != null && row(drawer, "alice") != null);
        row(drawer, main.getString(R.string.item_day)).performClick(); // choosing a view closes the drawer
        frames(() -> !drawerLayout.isDrawerOpen(GravityCompat.START) && host.getChildFragmentManager().findFragmentByTag("CALENDAR_DAY_VIEW") != null);
        openDrawer();
        row(drawer, agenda).performClick();
        frames(() -> !drawerLayout.isDrawerOpen(GravityCompat.START) && StartApp.texts(host.getView()).contains("Team lunch"));
        assertNotNull(host.getChildFragmentManager().findFragmentByTag("CALENDAR_AGENDA_VIEW"));
        openDrawer();
        row(drawer, "alice").performClick(); // hides the calendar
        waitFor(() -> !StartApp.texts(host.getView()).contains("Team lunch"));
        View settings = ((View) ThreadListScreenTest.withText(drawer, "alice").getParent()).findViewById(R.id.iv_status); // the account row's settings button
        assertTrue(settings.isShown() && settings.getWidth() > 0);
        shadowOf(main).clearNextStartedActivities();
        settings.performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
    }

    /** One change of the drawer's state that brings a new calendar and a new unread or warning flag rebuilds the calendars and then the account row, before the first diff is done: the new calendar stays. */
    @Test
    public void theDrawerKeepsANewCalendarWhenTheAccountRowIsRebuiltRightAfterIt() throws Exception {
        openCalendarTab();
        CalendarDrawerViewModel viewModel = new ViewModelProvider(main).get(CalendarDrawerViewModel.class);
        CalendarDrawerFragment.CalendarDrawerAdapter adapter = new CalendarDrawerFragment.CalendarDrawerAdapter(viewModel);
        List<EventFilterItem> filters = viewModel.getUiState().getValue().getEventFilterItemList();
        CalendarItem own = new CalendarItem("1", "1", "RW", "alice", "#000000", true, false, false, false);
        CalendarItem shared = new CalendarItem("2", "bob/2", "R", "bob", "#000000", false, false, false, false);
        adapter.updateCalendarAndEventFilterItemList(List.of(own), filters); // onto an empty list: shown at once
        List<CalendarDrawerFragment.CalendarDrawerItem> before = adapter.getCurrentList();
        adapter.updateCalendarAndEventFilterItemList(List.of(own, shared), filters); // as the drawer's two collectors do on one emission
        adapter.updateAccountSetting();
        waitFor(() -> adapter.getCurrentList() != before); // the diff runs on a thread of its own, then swaps the list on the main thread
        assertTrue(adapter.getCurrentList().contains(new CalendarDrawerFragment.CalendarDrawerItem.Calendar(shared)));
    }

    /** Taps the drawer button of the calendar's toolbar and lets the drawer slide open. */
    private void openDrawer() throws InterruptedException {
        ThreadListScreenTest.find(host.getView().findViewById(R.id.calendar_toolbar), ImageButton.class).performClick();
        frames(() -> ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    /** Waits, drawing the window as a device does each frame: the drawer slides (and tells it opened or closed) only as it is drawn. */
    private void frames(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            drawn(main.getWindow().getDecorView());
            return condition.getAsBoolean();
        });
    }

    /** The drawer row that shows just that text, or null. */
    private static View row(RecyclerView drawer, String text) {
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (StartApp.texts(drawer.getChildAt(i)).equals(List.of(text))) {
                return drawer.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aSearchWithNoMatchShowsNoResultsAndALaterOneListsTheEventsWhoseTitleHoldsTheWords() throws Exception {
        long start = LocalDate.now().atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        server.addEvent("alice", "Team lunch", start, start + 3600);
        server.addEvent("alice", "Dentist", start + 7200, start + 9000);
        StartApp.online(); // a search asks for a network
        openCalendarTab();
        ((Toolbar) host.getView().findViewById(R.id.calendar_toolbar)).getMenu().performIdentifierAction(R.id.menu_item_search, 0);
        waitFor(() -> shown("CALENDAR_EVENT_SEARCH") != null && shown("CALENDAR_EVENT_SEARCH").getView() != null);
        SearchView search = (SearchView) toolbar("CALENDAR_EVENT_SEARCH").getMenu().findItem(R.id.menu_item_search).getActionView();
        search.setQuery("picnic", true);
        View view = shown("CALENDAR_EVENT_SEARCH").getView();
        waitFor(() -> view.findViewById(R.id.empty_layout).isShown() && !view.findViewById(R.id.progress_bar).isShown());
        search.setQuery("lunch", true);
        waitFor(() -> StartApp.texts(shown("CALENDAR_EVENT_SEARCH").getView()).contains("Team lunch"));
        assertFalse(StartApp.texts(shown("CALENDAR_EVENT_SEARCH").getView()).contains("Dentist"));
    }

    private Fragment shown(String tag) {
        return host.getChildFragmentManager().findFragmentByTag(tag);
    }

    private Toolbar toolbar(String tag) {
        return shown(tag).getView().findViewById(R.id.toolbar);
    }
}
