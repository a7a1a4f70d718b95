package com.zalvono.sylibx.synointeractableinfo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.sylibx.cmdbus.CmdBus;
import com.zalvono.sylibx.cmdbus.sendtypes.SendType;
import com.zalvono.sylibx.synointeractableinfo.InfoReceiver;
import com.zalvono.sylibx.synointeractableinfo.data.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/** Another of the maker's apps asks the app's cross-app info provider, over CmdBus, who it is and where it connects. */
@RunWith(StartApp.Runner.class)
public class InfoProviderTest {

    @Test
    public void aQueryAnswersTheAppsInfo() {
        App app = App.getInstance();
        // Installed apps are signed; the provider answers only the apps signed like the app itself.
        Signature maker = new Signature(new byte[] {1, 2, 3});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {maker};
        installApp("com.zalvono.dsfile", maker);
        installApp("org.stranger", new Signature(new byte[] {9}));
        ContentProvider provider = ShadowContentResolver.getProvider(Uri.parse("content://com.zalvono.dsmail.cmdbus"));
        shadowOf(provider).setCallingPackage("org.stranger");
        assertNull("an app signed otherwise is refused", ask(Constants.ACTION_FIND_RECEIVER));

        shadowOf(provider).setCallingPackage("com.zalvono.dsfile");
        assertEquals(app.getPackageName(), ask(Constants.ACTION_FIND_RECEIVER).getString("packageName"));
        assertNull("nothing to tell before a connection is known", ask(Constants.ACTION_QUERY));

        InfoReceiver.INSTANCE.storeStaticSharedInfo(app.getPackageName(), "dsmail", List.of("/mail/.*"));
        InfoReceiver.INSTANCE.updateConnectionInfo(app, "https://nas.example:5001/mail");
        InfoReceiver.INSTANCE.resetSharedInfo(); // as after a restart: read back from what was stored
        Bundle info = ask(Constants.ACTION_QUERY);
        assertEquals("nas.example", info.getString("address"));
        assertEquals(5001, info.getInt("port"));
        assertEquals("mail", info.getString("alias"));
        assertEquals("dsmail", info.getString("scheme"));
        assertEquals(List.of("/mail/.*"), info.getStringArrayList("patterns"));
        assertEquals(app.getPackageName(), info.getString("packageName"));

        InfoReceiver.INSTANCE.clearConnectionInfo(app);
        assertNull(ask(Constants.ACTION_QUERY));
    }

    private static void installApp(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {signature};
        shadowOf(App.getInstance().getPackageManager()).installPackage(info);
    }

    /** What the app's provider answers to the action, as CmdBus hands it to an asking app (the test stands in for the asking app). */
    private static Bundle ask(String action) {
        List<Bundle> answers = new ArrayList<>();
        CmdBus.call(Constants.CMDBUS_NAME, action, null, SendType.AllApps.INSTANCE, p -> {
            assertNull(p.getException());
            answers.add(p.getData());
        });
        assertEquals("the app's provider answers", 1, answers.size());
        return answers.get(0);
    }
}
