package com.zalvono.dsmail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.util.loginlogout.HistoryUtils;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;
import com.zalvono.sylibx.switchaccount.core.history.helper.LoginDataHelper;
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager;
import com.zalvono.sylibx.switchaccount.core.manager.other.SynoClearableCookieJar;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.inject.Named;

/**
 * The start command (see README): runs the app under Robolectric as Android would start it (the
 * manifest's Application, then the launcher activity, or the intent given by the system properties
 * start.component / start.action / start.data / start.extras=key=value,...; start.meta-data=name=value,...
 * sets the manifest's meta-data first), lets the main looper
 * run, follows the activities that it starts (start.click=idName,... clicks those views in turn
 * where a screen starts nothing by itself), and for each screen writes a PNG under target/start/
 * and prints the activity's name and the texts shown. Not a test: surefire runs it only when named
 * with -Dtest=StartApp.
 */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Robolectric, with the manifest's content providers created before the Application, as Android does. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(AndroidSandbox.TestEnvironmentSpec.class,
                    new AndroidSandbox.TestEnvironmentSpec(WithProviders.class)).build());
        }
    }

    public static class WithProviders extends AndroidTestEnvironment {
        public WithProviders(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk, ShadowProvider[] shadowProviders,
                TestEnvironmentLifecyclePlugin[] plugins) {
            super(runtimeSdk, compileSdk, shadowProviders, plugins);
            setInstallContentProviders(true);
        }

        /**
         * Waits for the logout work that the app's start runs when it finds no connection data: on
         * a loaded machine it could otherwise log the database out after a test has logged it in.
         */
        @Override
        public void setUpApplicationState(String tmpDirName, Configuration config, AndroidManifest appManifest) {
            super.setUpApplicationState(tmpDirName, config, appManifest);
            awaitLogoutWork();
        }
    }

    /** Waits for the logout works started so far, which run one at a time on LoginManager's executor. */
    public static void awaitLogoutWork() {
        CompletableFuture.runAsync(() -> { }, LoginManager.Companion.getLOGIN_LOGOUT_EXECUTOR()).join();
    }

    @Test
    public void start() throws Exception {
        for (String pair : System.getProperty("start.meta-data", "").split(",")) {
            if (pair.indexOf('=') > 0) {
                putMetaData(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Intent intent = startIntent();
        List<String> clicks = new ArrayList<>(List.of(System.getProperty("start.click", "").split(",")));
        clicks.removeIf(String::isEmpty);
        Activity activity = launch(intent);
        for (int shown = 1; activity != null && shown <= 8; shown++) {
            report(activity, shown);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && !clicks.isEmpty()) {
                click(activity, clicks.remove(0));
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) {
                    continue;
                }
            }
            activity = next == null ? null : launch(next);
        }
    }

    /** Clicks the view with the given id name in the dialog shown, else in the activity. */
    static void click(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = screen(activity).findViewById(id);
        if (view == null) {
            view = activity.getWindow().getDecorView().findViewById(id);
        }
        System.out.println("START click: " + idName + (view == null ? " (not shown)" : ""));
        if (view != null) {
            view.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    /** The root of what is shown: the latest dialog while it shows, else the activity's window. */
    static View screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    public static Intent startIntent() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        String component = System.getProperty("start.component", "");
        if (!component.isEmpty()) {
            intent.setComponent(new ComponentName(pkg, component.startsWith(".") ? pkg + component : component));
        } else if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) {
            intent.setData(android.net.Uri.parse(data));
        }
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        intent.setPackage(pkg);
        return intent;
    }

    /** Sets a value of the app's manifest meta-data, as a build sets one that the manifest leaves empty. */
    public static void putMetaData(String name, String value) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(name, value);
    }

    /** Resolves the intent to one of the app's activities, as the system would, and starts it. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("START no activity for " + intent);
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller.get();
    }

    static void report(Activity activity, int index) throws Exception {
        View root = screen(activity);
        String name = activity.getClass().getName() + (root == activity.getWindow().getDecorView() ? "" : " (dialog)");
        File file = new File("target/start/" + index + "-" + activity.getClass().getSimpleName()
                + (root == activity.getWindow().getDecorView() ? "" : "-dialog") + ".png");
        writePng(root, file);
        System.out.println("START screen " + index + ": " + name + (activity.isFinishing() ? " [finishing]" : ""));
        System.out.println("START png: " + file.getAbsolutePath());
        for (String text : texts(root)) {
            System.out.println("START text: " + text);
        }
    }

    public static void writePng(View root, File file) throws Exception {
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The login works alone, against the stand-in server as alice: the agreement given, the server's
     * API list fetched and the session opened (each work checked), in the environment that
     * StatusManager holds (the first App's of the test class).
     */
    public static MailWorkEnvironment connect(MailServer server) {
        return connect(server, null, StatusManager.getMailWorkEnvironmentInstance());
    }

    /** {@link #connect}, then the app told that it is logged in, as a login screen does. */
    public static MailWorkEnvironment logIn(MailServer server) {
        MailWorkEnvironment env = connect(server);
        App.getInstance().getTopManagerComponent().loginManager().login();
        return env;
    }

    /**
     * {@link #logIn} in the current App's own environment, keeping what the login screens keep on
     * success: the history record and the session cookies.
     */
    public static MailWorkEnvironment logInWithHistory(MailServer server) {
        App app = App.getInstance();
        MailWorkEnvironment env = connect(server, HttpUrl.get(server.baseUrl()),
                app.getTopManagerComponent().loginManager().getMailWorkEnvironment());
        com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData saved =
                com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData.Companion.fromRecord(HistoryUtils.INSTANCE.getHistoryRecord(env));
        saved.setBaseUrl(HttpUrl.get(server.baseUrl()));
        LoginDataHelper.saveLoginDataToHistory(saved, LoginCommon.SynoService.MAIL, app);
        CookieManager.getInstance(app).setCookieData(saved, new SynoClearableCookieJar(env.getHttpClient().getCookieHandler()), null);
        app.getTopManagerComponent().loginManager().login();
        return env;
    }

    /** The active network as one with internet access, which the app asks for before a request. */
    public static void online() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
    }

    private static MailWorkEnvironment connect(MailServer server, HttpUrl baseUrl, MailWorkEnvironment env) {
        App.getInstance().getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        String address = "127.0.0.1:" + server.port();
        env.setConnection(new ConnectData(address, false));
        for (AbstractWork<?> work : List.of(env.generateFetchWebApiWork(),
                env.generateLoginWork(new LoginData(address, "alice", false, false, "secret", baseUrl, null, null)))) {
            work.doWork();
            if (!work.isSuccess()) throw new AssertionError("login failed", work.getException());
        }
        return env;
    }
}
