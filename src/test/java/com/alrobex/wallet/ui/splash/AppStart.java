package com.alrobex.wallet.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.alrobex.wallet.ui.onboarding.OnboardingActivity;
import com.zoidpay.zoidpaywallet.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: starts the app from its launcher and opens each screen as the one before starts it. */
public final class AppStart {
    private AppStart() {
    }

    /** The launcher, as the device starts it. */
    public static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The intent of the screen started last, which must be of the given class. */
    public static Intent started(Class<? extends Activity> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen started last, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** From the launcher with no wallet to the onboarding page that offers create and import. */
    public static OnboardingActivity lastOnboardingPage() {
        launch();
        OnboardingActivity onboarding = next(OnboardingActivity.class);
        ((ViewPager) onboarding.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        return onboarding;
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    public static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Runs the main looper until the background work makes the condition true. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
