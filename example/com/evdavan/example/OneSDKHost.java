/*
 * Acts as the host framework for OneSDKChannel on one activity and walks a full session in a fixed
 * order: attach, create and init, login through the SDK page, role submissions, an identification
 * read, an account-home function, a pay whose page is closed at once, the back key, logout and
 * destroy. It extends OneSDKCallbacks and passes itself as every listener, so each callback ends
 * in hear and is printed. settle runs between steps so each step's answers arrive before the next
 * call depends on them.
 */
package com.evdavan.example;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.brimemex.onesdk.onesdkcommon.onesdkchannel.OneSDKChannel;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKCallbacks;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKIdentification;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.evdavan.pay.ui.ActivityPay;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The OneSDK framework's part: hosts OneSDKChannel on the game's activity through the framework
 * stand-in, reads the channel's config, makes the framework's calls and prints every callback.
 */
public class OneSDKHost extends OneSDKCallbacks {

    private final Activity game;
    private final OneSDKChannel channel = new OneSDKChannel();

    public OneSDKHost(Activity game) {
        this.game = game;
    }

    @Override
    protected void hear(String callback) {
        System.out.println("OneSDK framework hears: " + callback);
    }

    /** Init, login on the SDK's page as the player, a role and its identification, a function, pay (closed unpaid), logout. */
    public void run(String name, String password) throws Exception {
        channel.attach(game);
        channel.setLogoutListener(this);
        channel.onCreate(null, this);
        ConfigReader reader = channel.getConfigReader();
        // Init gets both the init and the login sections from the channel's config reader in one
        // call.
        channel.init(reader.readInitConfig(), reader.readLoginConfig(), this);
        settle();
        channel.login(this);
        // channel.login opens the SDK login page; the player then signs in on it through
        // ExampleRun.logIn.
        ExampleRun.logIn(nextPage(), name, password);
        settle();
        // Read only after settle, when the login has answered and the account holds the player's
        // user id.
        System.out.println("OneSDK user: " + channel.initOneSDKDevFacade().getAccount().getUserId());
        // One role object is reused for create, enter server and level up, as a game submits the
        // same role at each stage.
        OneSDKUserInfo role = new OneSDKUserInfo("1", "Hero", 1, "Server 1");
        channel.submitCreateRole(role, this);
        channel.submitEnterServer(role, this);
        channel.submitLevelUp(role, this);
        OneSDKIdentification id = channel.getIdentification();
        System.out.println("OneSDK identification: can " + id.isCanIdentification() + ", has " + id.isHasIdentification()
                + ", age " + id.getAge() + ", " + id.getSex() + ", " + id.getCitizenType());
        channel.commonCallFunction("evdavan_startAccountHome", new OneSDKParam(), this);
        // The account-home function opens an SDK page; taking it here keeps it from being mistaken
        // for the pay page below.
        nextPage();
        settle();
        channel.pay(new OneSDKOrderParams("game-order-1", 600, 1, "gem60", "60 gems", "60 gems", 1), "{}", this);
        // The pay page is built and finished at once, so the payment closes with nothing paid.
        Robolectric.buildActivity(ActivityPay.class, nextPage()).setup().get().finish();
        settle();
        // Only the key code matters here; the KeyEvent itself is null.
        channel.onKeyDown(KeyEvent.KEYCODE_BACK, null, this);
        channel.logout(this);
        channel.onDestroy(this);
    }

    private Intent nextPage() throws InterruptedException {
        Intent page = ExampleRun.waitForPage(game);
        // Requires a page within the wait: a null Intent would throw on getComponent.
        System.out.println("SDK page opened: " + page.getComponent().getClassName() + " " + page.getSerializableExtra("fragmentClazz"));
        return page;
    }

    /** Lets background calls answer; the clock moves on as between a player's taps. */
    private static void settle() throws InterruptedException {
        // Twenty rounds, each moving the looper clock 100 ms and sleeping 50 ms: two seconds of
        // looper time for delayed posts and one second of real time for background threads.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
