/*
 * Drives SignInActivity under Robolectric against the server that StandInServer.start() runs
 * before each test. The first test creates an account through Tasks.register, waiting on the
 * default EventBus for its SignUpResponse. It then signs in with a password the screen refuses
 * itself, a wrong one and the right one, and finally follows the sign-up button. The second test
 * signs in through the Facebook button alone. Success means the activity finishes with RESULT_OK,
 * the preference helper reports authorized and DatabaseHelper holds a user, which each test
 * deletes at its end.
 */
package com.zenrera.evropa.ui.activities.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.RegisterActivity;
import com.zenrera.evropa.AppMain;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.helpers.HelperFactory;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.network.response.sign.SignUpResponse;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * The current UI's sign-in screen against the backend stand-in: checks, a refused password, the
 * token kept and the profile fetched on success, the way to the registration, social sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /**
     * Catches the SignUpResponse posted on the default EventBus; the AtomicReference makes the
     * value set by whichever thread posts it visible to the test thread polling it.
     */
    public static class SignUps {
        final AtomicReference<SignUpResponse> response = new AtomicReference<>();

        @Subscribe
        public void on(SignUpResponse signUp) {
            response.set(signUp);
        }
    }

    @Before
    public void setUp() {
        StandInServer.start();
        AppMain.freshEventBus();
    }

    @Test
    public void signsInAndKeepsTheToken() throws Exception {
        // nanoTime gives each run a fresh address, so the account this test creates never meets
        // one made by an earlier run.
        String email = "sign-" + System.nanoTime() + "@example.org";
        SignUps signUps = new SignUps();
        // Registered before the request goes out, so a fast answer cannot be posted with no
        // subscriber to catch it.
        EventBus.getDefault().register(signUps);
        Tasks.register("Sign", email, "secret1");
        // Waits until the response has arrived, giving up at a limit of 10.
        AppMain.idleUntil(() -> signUps.response.get() != null, 10);
        EventBus.getDefault().unregister(signUps);
        assertTrue(signUps.response.get().isSuccessful());

        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
        SignInActivity activity = controller.get();
        EditText emailView = activity.findViewById(R.id.email);
        EditText passwordView = activity.findViewById(R.id.password);
        emailView.setText(email);

        // This password is refused on the screen itself: the field gets an error and, with no
        // ProgressDialog fragment added, no request was started.
        passwordView.setText("123");
        activity.findViewById(R.id.sign_in_button).performClick();
        assertNotNull(passwordView.getError());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProgressDialog"));

        // This one passes the screen's check and reaches the server, which refuses it; the
        // InfoDialog shows and no session is stored.
        passwordView.setText("wrong-1");
        activity.findViewById(R.id.sign_in_button).performClick();
        AppMain.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("InfoDialog") != null, 10);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("InfoDialog"));
        assertFalse(HelperFactory.getPreferenceHelper().isAuthorized());

        passwordView.setText("secret1");
        // turned while the request is out: the new screen takes the answer
        CountDownLatch turnedOver = new CountDownLatch(1);
        // Every task Rx schedules while this handler is set blocks on the latch first, so the
        // sign-in request started by the click waits until after the activity is recreated; it is
        // removed right after the click so later work runs unheld.
        RxJavaPlugins.setScheduleHandler(request -> () -> {
            try {
                turnedOver.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared, so the interruption is not lost.
                Thread.currentThread().interrupt();
            }
            request.run();
        });
        activity.findViewById(R.id.sign_in_button).performClick();
        RxJavaPlugins.setScheduleHandler(null);
        // Recreating, as on a rotation, replaces the activity; the controller now holds the new
        // instance.
        SignInActivity turned = controller.recreate().get();
        // Releasing the latch only now makes the answer reach the recreated screen; finishing with
        // RESULT_OK proves it did.
        turnedOver.countDown();
        AppMain.idleUntil(turned::isFinishing, 10);
        assertEquals(Activity.RESULT_OK, shadowOf(turned).getResultCode());
        assertTrue(HelperFactory.getPreferenceHelper().isAuthorized());
        // The profile arrives after the token is kept, so it gets its own wait.
        AppMain.idleUntil(() -> DatabaseHelper.getUser() != null, 10);
        assertEquals(email, DatabaseHelper.getUser().getEmail());
        DatabaseHelper.deleteUser(); // the store outlives the test

        turned.findViewById(R.id.sign_up_button).performClick();
        // The sign-up button starts RegisterActivity; Robolectric records the started intent
        // rather than launching it.
        assertEquals(RegisterActivity.class.getName(), shadowOf(turned).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void socialSignInKeepsTheSessionOfTheNetworksUser() throws Exception {
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
        SignInActivity activity = controller.get();
        // No email or password is entered: the network's user comes from the server, and its
        // stored provider reads facebook.
        activity.findViewById(R.id.sign_in_facebook).performClick();
        AppMain.idleUntil(activity::isFinishing, 10);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(HelperFactory.getPreferenceHelper().isAuthorized());
        AppMain.idleUntil(() -> DatabaseHelper.getUser() != null, 10);
        assertEquals("facebook", DatabaseHelper.getUser().getLoginzaProvider());
        DatabaseHelper.deleteUser();
        controller.pause().stop().destroy();
    }
}
