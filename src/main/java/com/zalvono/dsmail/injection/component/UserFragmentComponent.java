/*
 * Declares the fragment-level subcomponent of UserComponent that injects the listed message,
 * composer, search, contact, label, mailbox and calendar-event fragments. As a subcomponent, it
 * can supply bindings from UserComponent, from TopManagerComponent and from FragmentModule. Its
 * provision methods hand a few of these out directly to code that holds the component. The
 * fragment bound in the builder is what FragmentModule uses to produce the Context.
 */
package com.zalvono.dsmail.injection.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.zalvono.dsmail.fragments.AdvancedSearchOptionFragment;
import com.zalvono.dsmail.fragments.ChooseMailboxFragment;
import com.zalvono.dsmail.fragments.ChooseMultiLabelFragment;
import com.zalvono.dsmail.fragments.ChooseNotificationSourceFragment;
import com.zalvono.dsmail.fragments.ChooseSingleLabelFragment;
import com.zalvono.dsmail.fragments.ComposerFragment;
import com.zalvono.dsmail.fragments.ContactBrowsingFragment;
import com.zalvono.dsmail.fragments.ContactListFragment;
import com.zalvono.dsmail.fragments.ContactProfileFragment;
import com.zalvono.dsmail.fragments.EditSimpleDateEventFragment;
import com.zalvono.dsmail.fragments.FrequentUsedContactFragment;
import com.zalvono.dsmail.fragments.HostMailFragment;
import com.zalvono.dsmail.fragments.MailDrawerFragment;
import com.zalvono.dsmail.fragments.ManageSignatureFragment;
import com.zalvono.dsmail.fragments.MultipleMessagePagerFragment;
import com.zalvono.dsmail.fragments.MultipleMessageViewFragment;
import com.zalvono.dsmail.fragments.SearchFragment;
import com.zalvono.dsmail.fragments.SingleMessageViewFragment;
import com.zalvono.dsmail.fragments.ThreadListPageFragment;
import com.zalvono.dsmail.injection.module.FragmentModule;
import com.zalvono.dsmail.injection.scope.FragmentScope;
import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.dsmail.widget.messageview.SingleMessageController;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import dagger.BindsInstance;
import dagger.Subcomponent;

/**
 * FragmentComponent also uses FragmentScope, but each built component keeps its own scoped
 * instances, so nothing scoped is shared between the two graphs.
 */
@FragmentScope
@Subcomponent(
        modules = {FragmentModule.class}
)
public interface UserFragmentComponent {

    // This is the unqualified Context from FragmentModule for the bound fragment, not the
    // ApplicationContext-qualified one from the top component.
    Context context();

    WorkEnvironment workEnvironment();

    LoginManager loginManager();

    // Lets code that holds the component, rather than an injected fragment, obtain a
    // SingleMessageController from this graph.
    SingleMessageController singleMessageController();

    void inject(ThreadListPageFragment fragment);

    void inject(SingleMessageViewFragment fragment);

    void inject(MultipleMessageViewFragment fragment);

    void inject(MultipleMessagePagerFragment fragment);

    void inject(ComposerFragment fragment);

    void inject(SearchFragment fragment);

    void inject(ContactListFragment fragment);

    void inject(ContactBrowsingFragment fragment);

    void inject(ContactProfileFragment fragment);

    void inject(AdvancedSearchOptionFragment fragment);

    void inject(ChooseMultiLabelFragment fragment);

    void inject(ChooseSingleLabelFragment fragment);

    void inject(ChooseMailboxFragment fragment);

    void inject(ManageSignatureFragment fragment);

    void inject(HostMailFragment fragment);

    void inject(MailDrawerFragment fragment);

    void inject(ChooseNotificationSourceFragment fragment);

    void inject(EditSimpleDateEventFragment fragment);

    void inject(FrequentUsedContactFragment fragment);

    // fragment must be called before build(), since a BindsInstance value that is not marked
    // Nullable is mandatory and Dagger's build() fails without it.
    @Subcomponent.Builder
    interface Builder {

        UserFragmentComponent build();

        @BindsInstance
        UserFragmentComponent.Builder fragment(Fragment fragment);
    }
}
