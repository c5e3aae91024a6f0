/*
 * Checks the app's start-up routing and its network failures under Robolectric: each Welcome start
 * goes to the screen chosen from the use count, login state, server version and network state held
 * in Config and the test server. Within one test these states carry over from one Welcome start to
 * the next, so the order of calls in a test decides each route. Intents are compared by the
 * activity they reach, which may be resolved through the manifest's intent filters. The other
 * tests cover the version-update download, the no-network screen, unreachable servers and the
 * guide.
 */
package com.dalvivia.dalvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.dalvivia.dalvivia.act.Guide;
import com.dalvivia.dalvivia.act.Login;
import com.dalvivia.dalvivia.act.MainActivity;
import com.dalvivia.dalvivia.act.NetworkUnavailable;
import com.dalvivia.dalvivia.act.VersionUnavailable;
import com.dalvivia.dalvivia.act.Welcome;
import com.dalvivia.dalvivia.data.SubmitOrderData;
import com.dalvivia.dalvivia.net.ApkUpdater;
import com.dalvivia.dalvivia.net.PostSubmitOrderListener;
import com.dalvivia.dalvivia.net.RegisterListener;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartUpTest extends AppTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher screen and gives the intent of the screen it goes on to. */
    private Intent startWelcome() {
        // setup runs create, start and resume; Welcome's route is read back as the next activity
        // it starts.
        Robolectric.buildActivity(Welcome.class).setup();
        return nextStarted();
    }

    /** The activity an intent reaches, by its component or through the manifest's intent filters. */
    private String target(Intent intent) {
        // An implicit intent has no component, so it is resolved through the package manager as
        // Android would.
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void welcomeRegistersFirstUseThenRoutesByLoginAndVersion() {
        // An order cached before the first start must be cleared by the first start, which also
        // raises the use count to 1 and routes to the guide.
        Config.cacheAddOrder(app, 301, "红富士苹果", "￥12.8/斤", 12.8, "", "isnew", null);
        assertEquals(Guide.class.getName(), target(startWelcome()));
        assertEquals(1, Config.getCachedUsed(app));
        assertTrue(Config.getAllCachedOrder(app).isEmpty());

        // The second start, not signed in, goes to login; after a token, the login flag and the
        // login type are cached, the third goes to the main screen.
        assertEquals(Login.class.getName(), target(startWelcome()));
        Config.cacheToken(app, "token");
        Config.setIsLogin(app);
        Config.setLoginType(app, "login_type_normal");
        assertEquals(MainActivity.class.getName(), target(startWelcome()));

        // Once the server requires version 2, Welcome routes to VersionUnavailable with the
        // server's apk URL.
        server.minVersion = 2;
        Intent refused = startWelcome();
        assertEquals(VersionUnavailable.class.getName(), target(refused));
        assertEquals(Config.SERVER_URL + "/download/dalvivia.apk", refused.getStringExtra("downloadUrl"));
    }

    @Test
    public void tapOnVersionUnavailableDownloadsAndInstallsTheUpdate() throws Exception {
        server.minVersion = 2;
        VersionUnavailable screen = launch(startWelcome());
        assertEquals("当前版本已停用，请更新到新版本\n点击屏幕更新\n", texts(screen.findViewById(R.id.unavailable_layout)));
        // The tap shows a progress dialog and starts the ApkUpdater service, which is then run by
        // hand.
        screen.findViewById(R.id.unavailable_layout).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ApkUpdater.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ApkUpdater.class, service).create().startCommand(0, 1);
        waitUntil(() -> !progress.isShowing());
        // The dialog's maximum and progress both end at 16 * 1024, the same as the downloaded
        // file's length, and the progress receiver must be unregistered by then.
        assertEquals(16 * 1024, progress.getMax());
        assertEquals(16 * 1024, progress.getProgress());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver instanceof UpdateProgressManager));

        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(16 * 1024, new File(install.getData().getPath()).length());
    }

    @Test
    public void withoutNetworkWelcomeOpensNetworkUnavailable() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network reports DISCONNECTED, so Welcome must show the no-network screen and
        // toast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Activity page = launch(startWelcome());
        assertEquals(NetworkUnavailable.class, page.getClass());
        assertEquals(Config.NETWORK_UNAVAILABLE, toast());
        assertEquals(Config.NETWORK_UNAVAILABLE, ((TextView) page.findViewById(R.id.network_unavailable_hint)).getText().toString());

        // Retry starts Welcome again and finishes the no-network screen.
        page.findViewById(R.id.network_retry).performClick();
        assertEquals(Welcome.class.getName(), target(nextStarted()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aServerOutOfReachGivesTheFailCallbackCode14() throws Exception {
        // Port 0 gives a free port; closing the socket leaves nothing listening there, so every
        // request to SERVER_URL fails to connect.
        ServerSocket closed = new ServerSocket(0);
        Config.SERVER_URL = "http://localhost:" + closed.getLocalPort();
        closed.close();
        List<Integer> codes = new ArrayList<>();
        // Both listeners must report error code 14 through their failure callbacks; the success
        // callbacks are empty.
        new RegisterListener(app, "13912345678", "x", "000000", d -> { }, e -> codes.add(e.errorCode));
        new PostSubmitOrderListener(app, new SubmitOrderData(app), d -> { }, e -> codes.add(e.errorCode));
        waitUntil(() -> codes.size() == 2);
        assertEquals(List.of(14, 14), codes);
    }

    @Test
    public void guideGoesOnToLogin() throws Exception {
        // A first start goes to the guide, whose start button goes to login and finishes the
        // guide.
        Guide guide = launch(startWelcome());
        assertEquals("新鲜水果蔬菜，送到宿舍楼下\n立即体验\n", texts(guide.findViewById(android.R.id.content)));
        guide.findViewById(R.id.guide_start).performClick();
        assertEquals(Login.class.getName(), target(nextStarted()));
        assertTrue(guide.isFinishing());
    }
}
