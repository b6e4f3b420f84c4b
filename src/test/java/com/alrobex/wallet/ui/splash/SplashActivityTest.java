/*
 * Checks that launching with no wallet stored leads the splash screen to start onboarding, which
 * AppStart.next asserts and opens.
 */
package com.alrobex.wallet.ui.splash;

import com.alrobex.wallet.ui.onboarding.OnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withoutWalletTheLauncherOpensOnboarding() {
        AppStart.launch();
        AppStart.next(OnboardingActivity.class);
    }
}
