/*
 * Shows a searchable, pull-to-refresh list of hosts found by a background FindHostTask, and opens
 * a connection screen for the host the user taps. When the screen resumes without a refresh
 * already spinning, and on each swipe refresh, it hides the content, empties the adapter and
 * starts a new task, cancelling any earlier one. The task's onComplete turns the NAS map into
 * sorted ProfileModel rows, hands them to ProfileAdapter and fades in either the list or the empty
 * view. Text typed into the toolbar search field is passed to the adapter's filter. Subclasses
 * supply the login activity class through getActivityCallBack.
 */
package com.zalvono.sylib.switchaccount.history.findhost.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.sylib.switchaccount.R;
import com.zalvono.sylib.switchaccount.history.findhost.task.FindHostTask;
import com.zalvono.sylib.switchaccount.history.findhost.task.NASInfo;
import com.zalvono.sylib.switchaccount.history.findhost.task.ProfileModel;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;
import com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData;
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack;
import com.zalvono.sylib.switchaccount.login.ui.widget.DividerItemDecoration;
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class AbstractProfileActivity extends AppCompatActivity implements ProfileAdapter.Callbacks, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mRecyclerView;
    private ProfileAdapter mAdapter;
    private View mEmptyView;
    private MenuItem mSearchItem;
    private SearchView mSearchView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Latest search task, kept so that starting a new search or destroying the activity can cancel
     * it.
     */
    private FindHostTask mFindHostTask;

    /**
     * Supplies the login activity class that onClickProfileModel navigates to.
     */
    protected abstract ActivityCallBack getActivityCallBack();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before initView because initView attaches it to the recycler
        // view.
        mAdapter = new ProfileAdapter(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A swipe refresh in progress already has its own task running, so resuming does not
        // restart it; otherwise each return to the screen repeats the search from an empty list.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            startUILoading();
            mAdapter.clearAll();
            doFindHostTask();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFindHostTask.cancel(true);
    }

    private void initView() {
        setContentView(R.layout.activity_profile_sa);

        View view = getWindow().getDecorView().getRootView();
        initToolbar(view);

        mEmptyView = view.findViewById(R.id.empty_view);
        mRecyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), R.drawable.divider));

        mSwipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Starts out not refreshing, so the first onResume passes its isRefreshing check and runs
        // the search.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void initToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // simulate a back key press
                View rootView = v.getRootView();
                // Both a down and an up event are sent because Android handles the back key on key
                // up, after the down event has been tracked.
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        toolbar.inflateMenu(R.menu.menu_profile_sa);
        mSearchItem = toolbar.getMenu().findItem(R.id.search);
        mSearchView = (SearchView) mSearchItem.getActionView();
        // Lets the expanded search field take the full width of the toolbar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);

        ImageView searchIcon = mSearchView.findViewById(androidx.appcompat.R.id.search_button);
        searchIcon.setImageResource(R.drawable.tool_search);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting does nothing extra, since the list is already filtered on every text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                doFilter(s);
                return true;
            }
        });

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // collapse the search bar when it loses focus with an empty query
                if (!hasFocus && mSearchView.getQuery().length() == 0) {
                    mSearchItem.collapseActionView();
                    mSearchView.setIconified(true);
                }
            }
        });
        mSearchView.setIconifiedByDefault(true);
    }

    private void clearFilterBar() {
        // Emptying the query also fires onQueryTextChange, so the adapter's filter is reset to
        // show every row.
        mSearchView.setQuery("", false);
        mSearchItem.collapseActionView();
        mSearchView.setIconified(true);
    }

    private void doFilter(CharSequence significantPrefix) {
        // Drops a single trailing newline before filtering, so "nas\n" filters as "nas".
        if (significantPrefix.length() > 0 && significantPrefix.charAt(significantPrefix.length() - 1) == '\n') {
            significantPrefix = significantPrefix.subSequence(0, significantPrefix.length() - 1);
        }
        String userInput = significantPrefix.toString();
        mAdapter.filter(userInput);
    }

    private void doFindHostTask() {
        if (mFindHostTask != null) {
            mFindHostTask.cancel(true);
        }
        // onComplete receives the discovered hosts, keyed by string, and builds the list from
        // them.
        mFindHostTask = new FindHostTask(getApplicationContext()) {
            @Override
            public void onComplete(@NonNull Map<String, NASInfo> nasMap) {
                handleFindHostResult(nasMap);
            }
        };
        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // queue behind other AsyncTasks.
        mFindHostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClickProfileModel(@Nullable ProfileModel profileModel) {
        if (profileModel == null) {
            return;
        }
        // The tapped row's address, which may include a ":port" suffix added in
        // handleFindHostResult, becomes the login input, and HTTPS is always requested.
        ActivityUtil.navigateToNewConnectionActivity(this, new LoginData.Companion.Builder()
                        .userInputAddress(profileModel.getAddress())
                        .isHttps(true)
                        .build(),
                getActivityCallBack().getLoginActivityClass());
    }

    @Override
    public void onRefresh() {
        // The search is cleared first so the new results are not shown through an old filter.
        clearFilterBar();
        startUILoading();
        mAdapter.clearAll();
        doFindHostTask();
    }

    private void startUILoading() {
        // Only the spinner stays visible until handleFindHostResult calls setContentShown.
        mSwipeRefreshLayout.setRefreshing(true);
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void handleFindHostResult(@NonNull Map<String, NASInfo> nasInfoMap) {
        final List<ProfileModel> hosts = new ArrayList<>();

        for (NASInfo nasInfo : nasInfoMap.values()) {
            // Skips hosts without an available IP and hosts whose OS name is "SRM"; calling equals
            // on the literal tolerates a null OS name.
            if (nasInfo.isIPAvailable() && !"SRM".equals(nasInfo.getOSName())) {
                ProfileModel model = new ProfileModel();
                model.setAddress(nasInfo.getDSIP());
                model.setName(nasInfo.getDSName());
                long adminPort = nasInfo.getAdminPort();
                // An admin port of 0 counts as unset and is replaced with the default HTTP port.
                model.setAdminHttpPort(adminPort != 0 ? adminPort : LoginCommon.DSM_DEFAULT_HTTP_PORT);
                hosts.add(model);
            }
        }

        // Sorts by name, ignoring case, so "alpha" comes before "Beta".
        Collections.sort(hosts, new Comparator<ProfileModel>() {
            @Override
            public int compare(@NonNull ProfileModel host1, @NonNull ProfileModel host2) {
                return host1.getName().compareToIgnoreCase(host2.getName());
            }
        });

        for (ProfileModel host : hosts) {
            String address = host.getAddress();
            if (address == null) {
                continue;
            }
            long adminPort = host.getAdminHttpPort();
            if (adminPort != LoginCommon.DSM_DEFAULT_HTTP_PORT && address.split(":").length < 2) {
                address = String.format(Locale.getDefault(), "%s:%d", address, adminPort);
            }
            host.setAddress(address);
        }

        // The adapter ignores an empty list, which leaves the rows cleared before the search
        // began.
        mAdapter.addAll(hosts);
        // true fades in the list; false fades in the empty view.
        fadeInContent(hosts.size() > 0);
    }

    /**
     * Fade in the content.
     */
    private void fadeInContent(boolean needFade) {
        View fadeInView = needFade ? mRecyclerView : mEmptyView;
        // Animates only a view that is not already visible, using a 500 ms fade.
        if (fadeInView != null && fadeInView.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            animation.setDuration(500);
            fadeInView.startAnimation(animation);
        }
        setContentShown(needFade);
    }

    /**
     * Show the recycler view contents which are managed by ProfileAdapter.
     *
     * @param shown Boolean value used to determine if list shows up.
     */
    private void setContentShown(boolean shown) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        if (mEmptyView != null) {
            mEmptyView.setVisibility(shown ? View.GONE : View.VISIBLE);
        }

        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
