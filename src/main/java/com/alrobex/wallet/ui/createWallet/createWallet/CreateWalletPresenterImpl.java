/*
 * Creates a wallet in three chained steps. First it generates a mnemonic and derives a wallet from
 * it on the io scheduler. Then it saves the wallet under a numbered name. Finally it registers the
 * device's FCM token together with every stored address and name. Each step starts the next one
 * from its success callback, and results return on the main thread to the CreateWalletView. A
 * failure while deriving or saving reaches onError, but a failure in the token registration is
 * absorbed and still ends in onResult.
 */
package com.alrobex.wallet.ui.createWallet.createWallet;

import android.content.Context;

import com.amplitude.api.AmplitudeClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weldazo.w3jl.entity.W3JLWallet;
import com.alrobex.wallet.base.contract.Repository;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi;
import com.zoidpay.zoidpaywallet.R;

import app.chain.service.MessageSigner;
import app.chain.service.MessageSignerBuilder;
import app.config.store.RealAppConfigRepository;
import app.wallet.interact.WalletInteract;
import app.analytics.events.EventNames;
import app.wallet.core.util.AppLogger;
import app.wallet.util.AppPreferences;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class CreateWalletPresenterImpl implements CreateWalletPresenter {
   /**
    * Built from the view's context. It generates mnemonics and derives wallets from them.
    */
   private final MessageSigner walletCreator;
   private final TomoBlackApi tomoBlackService;
   /**
    * Wallet store: it supplies the wallet count and the list sent for token registration, and
    * importAndSave stores new wallets in it.
    */
   private final WalletInteract walletRepository;
   @NotNull
   private CreateWalletView view;

   public CreateWalletPresenterImpl(@NotNull CreateWalletView view) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      this.view = view;
      MessageSignerBuilder builder = new MessageSignerBuilder();
      builder.setContext(this.view.getContext());
      this.walletCreator = builder.buildSigner();
      this.walletRepository = new WalletInteract(null);
      // The instance is created but not kept.
      new RealAppConfigRepository(null, 1, null);
      this.tomoBlackService = new TomoBlackApi();
   }

   // Accessors used by the anonymous callbacks.
   public static final void access$registerNewWallet(CreateWalletPresenterImpl presenter, TomoWallet wallet) {
      presenter.registerFcm(wallet);
   }

   public static final void access$saveNewWallet(CreateWalletPresenterImpl presenter, W3JLWallet wallet) {
      presenter.saveWalletWithName(wallet);
   }

   private final void registerFcm(final TomoWallet wallet) {
      EventNames.Companion events = EventNames.Companion;
      AmplitudeClient amplitude = events.getAmplitude();
      if (amplitude != null) {
         amplitude.logEvent(events.getCreateWallet());
      }

      // The token is read from preferences on every call and written to the log.
      String fcmToken = AppPreferences.Companion.init((Context)this.view.getContext()).getFcmToken();
      AppLogger.Companion logger = AppLogger.Companion;
      logger.log("registerFCM " + fcmToken);
      List addresses = (List)(new ArrayList());
      List walletNames = (List)(new ArrayList());
      // Every stored wallet, including the one just saved, is added to two parallel lists in the
      // same order, so the nth name belongs to the nth address.
      Iterator iterator = this.walletRepository.getAllWallets(true).iterator();

      while(iterator.hasNext()) {
         TomoWallet item = (TomoWallet)iterator.next();
         addresses.add(item.getAddress());
         String name;
         // An empty name is replaced by the unnamed-account string, which keeps both lists the
         // same length.
         if (item.getWalletName().length() == 0) {
            name = this.view.getContext().getString(R.string.unname_account);
         } else {
            name = item.getWalletName();
         }

         Intrinsics.checkExpressionValueIsNotNull(name, "if (it.walletName.isEmpt…count) else it.walletName");
         walletNames.add(name);
      }

      // joinToString with "," and limit -1 joins every item without truncation. For example, two
      // wallets give "addrA,addrB" and "Wallet 1,Wallet 2".
      this.tomoBlackService.registerFCMToken(fcmToken, CollectionsKt.joinToString(addresses, ",", "", "", -1, "...", null), CollectionsKt.joinToString(walletNames, ",", "", "", -1, "...", null)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
         @Override
         public final void accept(Disposable disposable) {
            CreateWalletView walletView = CreateWalletPresenterImpl.this.getView();
            Intrinsics.checkExpressionValueIsNotNull(disposable, "it");
            walletView.addDisposable(disposable);
         }
      }).doOnNext(new Consumer<JsonElement>() {
         @Override
         public final void accept(JsonElement response) {
            // Success path: the success state is shown, then the view receives the new address and
            // navigates on.
            CreateWalletPresenterImpl.this.getView().setLoading(false);
            CreateWalletPresenterImpl.this.getView().onResult(wallet.getAddress());
         }
      }).onErrorReturn(new Function<Throwable, JsonElement>() {
         @Override
         @NotNull
         public final JsonObject apply(@NotNull Throwable error) {
            Intrinsics.checkParameterIsNotNull(error, "it");
            // Any registration failure becomes an empty JsonObject, after the same success steps
            // have run. The user therefore sees the wallet as created whether or not registration
            // worked.
            CreateWalletPresenterImpl.this.getView().setLoading(false);
            CreateWalletPresenterImpl.this.getView().onResult(wallet.getAddress());
            return new JsonObject();
         }
      }).doOnSubscribe(new Consumer<Disposable>() {
         @Override
         public final void accept(Disposable disposable) {
            CreateWalletView walletView = CreateWalletPresenterImpl.this.getView();
            Intrinsics.checkExpressionValueIsNotNull(disposable, "it");
            walletView.addDisposable(disposable);
         }
      }).subscribe();
   }

   /**
    * The name is the number of stored wallets before this save, plus one. If the label reads
    * "wallet" and two wallets exist, the name is "Wallet 3".
    */
   private final void saveWalletWithName(W3JLWallet wallet) {
      int walletCount = this.walletRepository.getAllWallets(true).size();
      String walletLabel = this.view.getContext().getString(R.string.wallet);
      Intrinsics.checkExpressionValueIsNotNull(walletLabel, "view.getContext().getString(R.string.wallet)");
      StringBuilder nameBuilder = new StringBuilder();
      nameBuilder.append(StringsKt.capitalize(walletLabel));
      nameBuilder.append(' ');
      nameBuilder.append(walletCount + 1);
      String walletName = nameBuilder.toString();
      // The save reports through a callback. Token registration runs only on success, and it uses
      // the saved TomoWallet rather than the derived wallet.
      this.walletRepository.importAndSave(wallet, walletName, true, new Repository.Callback<TomoWallet>() {
         @Override
         public void onError(@NotNull Exception exception) {
            Intrinsics.checkParameterIsNotNull(exception, "exception");
            CreateWalletPresenterImpl.this.getView().onError((Throwable)exception);
         }

         @Override
         public void onSuccess(@NotNull TomoWallet item) {
            Intrinsics.checkParameterIsNotNull(item, "item");
            CreateWalletPresenterImpl.access$registerNewWallet(CreateWalletPresenterImpl.this, item);
         }
      });
   }

   @NotNull
   public final CreateWalletView getView() {
      return this.view;
   }

   @Override
   public int getWalletCount() {
      // The activity calls this after the save, so the count already includes the new wallet.
      return this.walletRepository.getAllWallets(true).size();
   }

   @Override
   public void createWallet(boolean withBackup) {
      // Only the fact that a phrase was generated is logged, never the phrase itself.
      String mnemonic = this.walletCreator.generateMnemonic();
      AppLogger.Companion logger = AppLogger.Companion;
      logger.log("NEW MNEMONIC generated");
      CreateWalletView walletView = this.view;
      Single<W3JLWallet> derivation;
      try {
         // This call can throw before any Single exists. The error then goes straight to onError,
         // and nothing is subscribed or shown as loading.
         derivation = this.walletCreator.createWalletFromMnemonic(mnemonic, (String)null);
      } catch (Exception error) {
         walletView.onError(error);
         return;
      }
      Disposable disposable = derivation.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
         @Override
         public final void accept(Disposable subscription) {
            // Loading is shown as soon as the subscription starts, before derivation runs on the
            // io scheduler.
            CreateWalletPresenterImpl.this.getView().setLoading(true);
         }
      }).subscribe(new Consumer<W3JLWallet>() {
         @Override
         public final void accept(W3JLWallet wallet) {
            AppLogger.Companion walletLogger = AppLogger.Companion;
            // Only the address: the wallet's own text holds the phrase and the key.
            walletLogger.log("createWallet: " + wallet.getAddress());
            CreateWalletPresenterImpl presenter = CreateWalletPresenterImpl.this;
            Intrinsics.checkExpressionValueIsNotNull(wallet, "it");
            CreateWalletPresenterImpl.access$saveNewWallet(presenter, wallet);
         }
      }, new Consumer<Throwable>() {
         @Override
         public final void accept(Throwable error) {
            AppLogger.Companion errorLogger = AppLogger.Companion;
            Intrinsics.checkExpressionValueIsNotNull(error, "it");
            errorLogger.log("create wallet Error: " + error.getLocalizedMessage());
            // The derivation error is logged with its message and passed to the view, which
            // dismisses the loading dialog.
            CreateWalletPresenterImpl.this.getView().onError(error);
         }
      });
      Intrinsics.checkExpressionValueIsNotNull(disposable, "w3JLWallet.createWalletF…or(it)\n                })");
      // The subscription goes to the view's CompositeDisposable, so the activity can dispose it in
      // onDestroy.
      walletView.addDisposable(disposable);
   }

   @Override
   public void init() {
   }

   @Override
   public void close() {
   }

   @Override
   public void dispose() {
   }
}
