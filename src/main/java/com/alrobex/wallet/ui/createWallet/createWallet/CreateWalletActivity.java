/*
 * Drives the wallet-creation screen. Continue, or the confirm dialog reached through the skip
 * button, sets backupRequested and asks the presenter to create a wallet. The presenter answers
 * through CreateWalletView: setLoading controls the loading dialog, addDisposable gathers its
 * subscriptions for disposal in onDestroy, and onResult or onError ends the flow. onResult reads
 * backupRequested to choose between the backup instructions and the home or account screens.
 * onCreate must run first, because the presenter, dialog and dialog helper it builds are checked
 * on use and throw if they are unset.
 */
package com.alrobex.wallet.ui.createWallet.createWallet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.amplitude.api.AmplitudeClient;
import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.custom.view.LoadingDialog;
import com.alrobex.wallet.custom.view.TWButton;
import com.zoidpay.zoidpaywallet.R;

import app.navigation.AccountDetailNavigator;
import app.navigation.BackupInstructionRouter;
import app.navigation.HomeRouter;
import app.analytics.events.EventNames;
import app.wallet.core.util.AppLogger;
import app.wallet.util.ConfirmCallback;
import app.wallet.util.DialogHelper;
import app.wallet.util.Toaster;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CreateWalletActivity extends BaseActivity implements View.OnClickListener, CreateWalletView, LoadingDialog.DismissListener {
   private CreateWalletPresenter presenter;
   private HashMap viewCache;
   /**
    * Holds the subscriptions the presenter hands over through addDisposable, so that they can all
    * be disposed together when the screen is destroyed.
    */
   private final CompositeDisposable disposables = new CompositeDisposable();
   /**
    * Loading dialog whose dismiss listener is this activity, so its dismissals also route through
    * onDismiss.
    */
   private LoadingDialog dialog;
   private DialogHelper materialDialogUtil;
   /**
    * Written just before each createWallet call and read in onResult: true opens the backup
    * instructions, false skips them.
    */
   private boolean backupRequested = true;

   // Accessors used by the anonymous dialog callback.
   public static final CreateWalletPresenter access$getPresenter$p(CreateWalletActivity activity) {
      CreateWalletPresenter presenter = activity.presenter;
      if (presenter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("presenter");
         throw null;
      }

      return presenter;
   }

   public static final void access$setBackupRequested$p(CreateWalletActivity activity, boolean backupRequested) {
      activity.backupRequested = backupRequested;
   }

   /**
    * Continue path: backup is marked as wanted before creation starts, and the presenter reports
    * back later through onResult or onError.
    */
   private final void createWalletWithBackup() {
      this.backupRequested = true;
      CreateWalletPresenter presenter = this.presenter;
      if (presenter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("presenter");
         throw null;
      }

      presenter.createWallet(true);
   }

   private final void showBackupDialog() {
      DialogHelper dialogHelper = this.materialDialogUtil;
      if (dialogHelper == null) {
         Intrinsics.throwUninitializedPropertyAccessException("materialDialogUtil");
         throw null;
      }

      String title = this.getString(R.string.alert);
      Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.alert)");
      String message = this.getString(R.string.no_backup_alert);
      Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.no_backup_alert)");
      String laterText = this.getString(R.string.i_will_backup_later);
      Intrinsics.checkExpressionValueIsNotNull(laterText, "getString(R.string.i_will_backup_later)");
      String backupText = this.getString(R.string.backup_now);
      Intrinsics.checkExpressionValueIsNotNull(backupText, "getString(R.string.backup_now)");
      // The callback decides the path. onCancel keeps backup requested and onConfirm drops it, and
      // both start wallet creation at once.
      dialogHelper.showConfirmDialog(title, message, laterText, backupText, (ConfirmCallback)(new ConfirmCallback() {
         @Override
         public void onCancel() {
            CreateWalletActivity.access$setBackupRequested$p(CreateWalletActivity.this, true);
            CreateWalletActivity.access$getPresenter$p(CreateWalletActivity.this).createWallet(true);
         }

         @Override
         public void onConfirm() {
            CreateWalletActivity.access$setBackupRequested$p(CreateWalletActivity.this, false);
            CreateWalletActivity.access$getPresenter$p(CreateWalletActivity.this).createWallet(false);
         }
      }));
   }

   private final void showBackupWarning() {
      this.showBackupDialog();
   }

   @Override
   public View findCachedViewById(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // A null lookup is cached as well, but it reads as a miss, so findViewById runs again on the
      // next call.
      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   @NotNull
   public Context getContext() {
      return (Context)this;
   }

   @Override
   public void onClick(@Nullable View view) {
      // A click with no view throws a NullPointerException through throwNpe. Clicks on views other
      // than the two cached buttons do nothing.
      if (view == null) {
         Intrinsics.throwNpe();
         throw null;
      } else {
         if (Intrinsics.areEqual(view, (TWButton)this.findCachedViewById(R.id.btnContinue))) {
            this.createWalletWithBackup();
         } else if (Intrinsics.areEqual(view, (TWButton)this.findCachedViewById(R.id.btnSkipBackup))) {
            this.showBackupWarning();
         }

      }
   }

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // FLAG_SECURE: block screenshots and screen recording.
      this.getWindow().setFlags(8192, 8192);
      this.setContentView(R.layout.activity_create_wallet_instruction);
      this.setupToolbar(false);
      // The presenter takes this activity as its view, so it can read the context and call back
      // into it.
      this.presenter = new CreateWalletPresenterImpl((CreateWalletView)this);
      this.dialog = new LoadingDialog((Context)this, (LoadingDialog.DismissListener)this);
      this.materialDialogUtil = new DialogHelper((Context)this);
      ((TWButton)this.findCachedViewById(R.id.btnContinue)).setOnClickListener((View.OnClickListener)this);
      ((TWButton)this.findCachedViewById(R.id.btnSkipBackup)).setOnClickListener((View.OnClickListener)this);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      this.disposables.dispose();
   }

   @Override
   public void onDismiss() {
      // Runs when the dialog's listener fires, and is also called directly from onError and
      // onResult.
      LoadingDialog loadingDialog = this.dialog;
      if (loadingDialog == null) {
         Intrinsics.throwUninitializedPropertyAccessException("dialog");
         throw null;
      }

      loadingDialog.dismiss();
   }

   @Override
   public void onError(@NotNull Throwable throwable) {
      Intrinsics.checkParameterIsNotNull(throwable, "t");
      AppLogger.Companion.log("onError: " + throwable.getLocalizedMessage());
      // The loading dialog goes, and the user is told that no wallet was made.
      this.onDismiss();
      Toaster.Companion.show(this.getString(R.string.error));
   }

   @Override
   public void onResult(@NotNull String content) {
      Intrinsics.checkParameterIsNotNull(content, "content");
      LoadingDialog loadingDialog = this.dialog;
      if (loadingDialog == null) {
         Intrinsics.throwUninitializedPropertyAccessException("dialog");
         throw null;
      }

      // On the success path the presenter has already called setLoading(false), which shows
      // success as well. The dialog is then dismissed before the toast and the navigation.
      loadingDialog.showSuccess();
      this.onDismiss();
      String createdMessage = this.getString(R.string.wallet_created);
      Intrinsics.checkExpressionValueIsNotNull(createdMessage, "getString(R.string.wallet_created)");
      Toaster.Companion.show(createdMessage);
      // Example: after onConfirm, backupRequested is false, so the backup screen is passed over
      // and the skip is logged when an Amplitude client exists.
      if (this.backupRequested) {
         BackupInstructionRouter.Companion.openBackupInstruction((Context)this, content);
         this.finish();
      } else {
         EventNames.Companion events = EventNames.Companion;
         AmplitudeClient amplitude = events.getAmplitude();
         if (amplitude != null) {
            amplitude.logEvent(events.getSkipBackup());
         }

         CreateWalletPresenter presenter = this.presenter;
         if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
         }

         // The count includes the wallet that was just saved. A count of 1 means this is the only
         // wallet, so the home screen opens; with 3 wallets, the account detail for the new
         // address opens instead.
         if (presenter.getWalletCount() == 1) {
            HomeRouter.Companion.openHome(this);
         } else {
            AccountDetailNavigator.navigator.openAccountDetail(this, content, false, true);
         }

         this.finish();
      }

   }

   @Override
   protected void onResume() {
      super.onResume();
      CreateWalletPresenter presenter = this.presenter;
      if (presenter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("presenter");
         throw null;
      }

      presenter.dispose();
   }

   @Override
   public void setLoading(boolean loading) {
      LoadingDialog loadingDialog;
      // true shows the dialog when derivation starts. false shows its success state without
      // dismissing it; the dismissal comes later through onDismiss.
      if (loading) {
         loadingDialog = this.dialog;
         if (loadingDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialog");
            throw null;
         }

         loadingDialog.show();
      } else {
         loadingDialog = this.dialog;
         if (loadingDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialog");
            throw null;
         }

         loadingDialog.showSuccess();
      }

   }

   @Override
   public void addDisposable(@NotNull Disposable disposable) {
      Intrinsics.checkParameterIsNotNull(disposable, "disposable");
      this.disposables.add(disposable);
   }
}
