/*
 * Splash screen that logs an app-open analytics event on create and runs an access check on the
 * first resume only. It disposes the presenter when the guard returns true or when certain
 * activity results come back. A presenter created lazily drives it through the SplashView
 * callbacks. A loaded wallet opens the home screen after preferences are initialised. navigateNext
 * posts the onboarding launch through a Handler. Request code 111 is the only result passed
 * through to the presenter.
 */
package com.alrobex.wallet.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import app.analytics.events.EventNames;
import app.navigation.AccessGuard;
import app.navigation.HomeRouter;
import app.navigation.OnboardingRouter;
import app.wallet.util.AppPreferences;

import com.alrobex.wallet.base.BaseActivity;
import com.amplitude.api.AmplitudeClient;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;
import com.zoidpay.zoidpaywallet.R;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SplashActivity extends BaseActivity implements SplashView {
  /**
   * Built on the first getPresenter call and bound to this activity as its view, so nothing is
   * created until a callback needs it.
   */
  private final Lazy<SplashPresenter2> presenter = LazyKt.lazy(new Function0<SplashPresenter2>() {

    @Override
    @NotNull
    public final SplashPresenter2 invoke() {
      return new SplashPresenter2(SplashActivity.this);
    }
  });
  private HashMap viewCache;
  /** The access check and the routing run once per splash, not again on each resume. */
  private boolean accessChecked;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // For 1804, RESULT_OK (-1) disposes the presenter and keeps the splash open, and any other
    // result finishes it. 1987 disposes the presenter whatever the result. 111 is forwarded to the
    // presenter. All other codes are ignored.
    if (requestCode == 1804) {
      if (resultCode == -1) {
        getPresenter().dispose();
        return;
      }
      finish();
    } else if (requestCode == 1987) {
      getPresenter().dispose();
    } else if (requestCode == 111) {
      getPresenter().onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventNames.Companion companion = EventNames.Companion;
    AmplitudeClient amplitude = companion.getAmplitude();
    if (amplitude != null) {
      amplitude.logEvent(companion.getOpenApp());
    }
    setContentView(R.layout.activity_splash);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (accessChecked) {
      return;
    }
    accessChecked = true;
    // A true return disposes the presenter; a false one leaves it running.
    if (AccessGuard.instance.startGatewayStrict(this)) {
      getPresenter().dispose();
    }
  }

  /**
   * Posts to a new Handler on the calling thread's looper. The delay is in milliseconds, and the
   * action's return value is thrown away.
   */
  private final <R> void runDelayed(@NotNull final Function0<? extends R> action, long delay) {
    new Handler().postDelayed(new DelayedRunnable(action), delay);
  }

  @Override 
  public void onWalletLoaded(@NotNull TomoWallet wallet) {
    // Preferences are initialised before the home screen opens, so it starts with them ready.
    AppPreferences.Companion.init(this);
    HomeRouter.Companion.openHomeWithWallet(this, wallet);
  }

  @Override
  public void onResult(@NotNull TomoWallet wallet) {
    // A delivered result takes the same path as an explicit wallet load.
    onWalletLoaded(wallet);
  }

  /** The splash has nothing to show while it works. */
  @Override
  public void setLoading(boolean loading) {
  }

  @Override 
  public void navigateNext() {
    // Even with a zero delay the launch is posted, so onboarding opens after the current message
    // finishes rather than inside this call.
    runDelayed(new Function0<Unit>() {

      @Override 
      public Unit invoke() {
        OnboardingRouter.Companion.openOnboarding(SplashActivity.this, true);
        return Unit.INSTANCE;
      }
    }, 0L);
  }

  private final SplashPresenter getPresenter() {
    return (SplashPresenter) this.presenter.getValue();
  }

  @Override 
  public View findCachedViewById(int i) {
    // The map is created on first use. A null lookup result is stored, but the null read fails the
    // cache check, so a missing id is searched again on every call.
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View view = (View) this.viewCache.get(Integer.valueOf(i));
    if (view != null) {
      return view;
    }
    View findViewById = findViewById(i);
    this.viewCache.put(Integer.valueOf(i), findViewById);
    return findViewById;
  }

  @Override 
  @NotNull
  public Context getContext() {
    return this;
  }
}
