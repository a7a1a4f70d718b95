/*
 * Shows a dialog in which the user picks data sources, backed by an injected adapter and two
 * managers. The adapter lives for the whole fragment, from init in onCreate to release in
 * onDestroy, while the RecyclerView that shows it is set up in onViewCreated and detached in
 * onDestroyView. When the server supports push notification, the content is hidden while the
 * configuration list is requested from the server. Done merges the adapter's new items into the
 * config manager; Cancel only dismisses.
 */
package com.zalvono.dsmail.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.adapters.ChooseDataSourceAdapter;
import com.zalvono.dsmail.model.data.DataSourceConfigItem;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.dsmail.model.runtime.NewMailSourceConfigManager;
import com.zalvono.dsmail.widget.recyclerview.DividerItemDecoration;
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler;
import com.zalvono.sylib.util.DeviceUtil;

import java.util.List;

import javax.inject.Inject;

public class ChooseDataSourceFragment extends BaseProgressDialogFragment {

    public static ChooseDataSourceFragment newInstance() {
        ChooseDataSourceFragment chooseDataSourceFragment = new ChooseDataSourceFragment();
        Bundle args = new Bundle();
        chooseDataSourceFragment.setArguments(args);
        return chooseDataSourceFragment;
    }

    @Inject
    ChooseDataSourceAdapter mChooseDataSourceAdapter;

    @Inject
    NewMailSourceConfigManager mNewMailSourceConfigManager;

    @Inject
    MailPlusServerInfoManager mMailPlusServerInfoManager;

    private LinearLayoutManager mLayoutManager;

    ViewBinding mViewBinding = new ViewBinding();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle only takes effect before the dialog is created, which is why it stays in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base);

        // The adapter must already be injected at this point, otherwise this call throws
        // NullPointerException.
        mChooseDataSourceAdapter.init();
    }

    @Override
    public void onStart() {
        super.onStart();

        // On tablets, show the dialog at a fixed size with a transparent background
        if (DeviceUtil.isTablet(getContext())) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                // Both sizes are read from dimension resources as pixels, so on tablets the dialog
                // keeps a fixed size whatever its content, while phones keep the theme's layout.
                int width = getResources().getDimensionPixelOffset(R.dimen.large_dialog_width);
                int height = getResources().getDimensionPixelOffset(R.dimen.large_dialog_height);
                dialog.getWindow().setLayout(width, height);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    protected void setupFragmentComponent() {
        getUserFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_data_source, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds into the inner holder, so mRecyclerView and bottomButtonLayout live there and the
        // holder's methods receive the button clicks; this must come before initViews, which uses
        // the bound RecyclerView.
        ButterKnife.bind(mViewBinding, view);

        initToolbar(view);

        mViewBinding.initViews();

        if (mMailPlusServerInfoManager.isSupportPushNotification()) {
            SimpleWorkStatusHandler simpleWorkStatusHandler = new SimpleWorkStatusHandler() {

                @Override
                public void onPre() {
                    super.onPre();
                    // While the request runs, the content is hidden, leaving the base class's
                    // progress state in view.
                    setContentEmpty(false);
                    setContentShown(false);
                }

                @Override
                public void onPostFinally() {
                    super.onPostFinally();
                    setContentEmpty(false);
                    setContentShown(true);
                }
            };

            mNewMailSourceConfigManager.requestToListNewMailConfigFromServer(simpleWorkStatusHandler);
        } else {
            // Without push support no request is made, so the content is shown straight away.
            setContentEmpty(false);
            setContentShown(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter before the view goes, since the adapter outlives the view and the
        // next onViewCreated hands it to a new RecyclerView.
        mViewBinding.destroyViews();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mChooseDataSourceAdapter.release();
        super.onDestroy();
    }

    //region *** Toolbar related ***

    private void initToolbar(View rootView) {
        // The toolbar is never made the activity's action bar, so ensureMenu fills its menu by
        // calling the fragment's own menu callbacks by hand; findViewById returns null when the id
        // is absent, which would make ensureMenu fail.
        Toolbar toolbar = (Toolbar) rootView.findViewById(com.zalvono.dsmail.china.R.id.toolbar);

        ensureMenu(toolbar);
    }

    //endregion

    private void ensureMenu(Toolbar toolbar) {
        // Ensure menu
        Menu menu = toolbar.getMenu();
        onCreateOptionsMenu(menu, new MenuInflater(getActivity()));
        onPrepareOptionsMenu(menu);

        // Set listener
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }

    /**
     * Non-static, so its click methods can call dismiss and reach the fragment's injected fields
     * directly.
     */
    class ViewBinding {
        @BindView(R.id.rv_mailboxes)
        RecyclerView mRecyclerView;
        @BindView(R.id.bottom_button_layout)
        View bottomButtonLayout;

        @OnClick(R.id.btn_cancel)
        public void entryOnClickCancel() {
            dismiss();
        }

        @OnClick(R.id.btn_done)
        public void entryOnClickDone() {
            // Takes the items chosen in the adapter and hands them to the manager before closing;
            // Cancel skips this step.
            List<DataSourceConfigItem> newDataSourceConfigItemList = mChooseDataSourceAdapter.getNewDataSourceConfigItemList();
            mNewMailSourceConfigManager.mergeNewMailSource(newDataSourceConfigItemList);
            dismiss();
        }

        private void initViews() {
            FragmentActivity activity = getActivity();

            mLayoutManager = new LinearLayoutManager(activity);

            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mChooseDataSourceAdapter);
            mRecyclerView.setItemAnimator(new SwipeDismissItemAnimator());
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
            mRecyclerView.setHasFixedSize(true);
        }

        private void destroyViews() {
            // The null check makes a second call harmless, because the first one clears
            // mRecyclerView.
            if (mRecyclerView != null) {
                mRecyclerView.setItemAnimator(null);
                mRecyclerView.setAdapter(null);
                mRecyclerView = null;
            }
        }
    }
}
