/*
 * Full-screen dialog that lists the wallets returned by WalletInteract.getAllWallets(true) in a
 * WheelPicker. Each row records whether it is the wallet stored as active in AppPreferences and
 * whether it is the address passed through Factory.newInstance. When onViewCreated finds the
 * passed address among the wallets, it saves that address as active at once, scrolls the picker to
 * it after switchDelayMillis, and later shows a toast, calls Listener.onSwitchCompleted and
 * dismisses itself. When no wallet matches, it hands the address to Listener.onAddressPicked and
 * dismisses immediately. Because address and listener are read in onViewCreated, newInstance sets
 * both before the dialog is shown.
 */
package com.alrobex.wallet.ui.accountDetail;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import app.res.ResourceIds;
import app.wallet.interact.WalletInteract;
import app.wallet.util.AppConstants;
import app.wallet.core.util.AppLogger;
import app.wallet.util.AppPreferences;
import app.wallet.util.Toaster;

import com.alrobex.wallet.custom.view.wheelPicker.WheelPicker;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;
import com.zoidpay.zoidpaywallet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwitchAccountDialog extends DialogFragment {

  /**
   * Single Factory instance; its public constructor takes an unused DefaultConstructorMarker, so
   * null is passed here.
   */
  public static final Factory FACTORY = new Factory(null);

  /**
   * Delay before the picker scrolls to the target; the closing runnable waits this long plus the
   * poll interval.
   */
  private final long switchDelayMillis = 500L;
  /**
   * Rows built in onViewCreated; the same list object is handed to the WheelPicker.
   */
  private ArrayList<WalletItem> items;
  /**
   * Address to switch to, set by newInstance; it stays an empty string if the dialog is built any
   * other way.
   */
  private String address;
  private final WalletInteract walletManager;
  private Listener listener;
  /**
   * Lazily created map from view id to the View found for it, emptied in onDestroyView.
   */
  private HashMap viewCache;

  public SwitchAccountDialog() {
    this.address = "";
    this.walletManager = new WalletInteract(null);
    this.items = new ArrayList<>();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Style 0 is DialogFragment.STYLE_NORMAL; the theme is what makes the dialog full screen.
    setStyle(0, R.style.AppTheme_FullScreenDialog);
  }

  @Override
  @Nullable
  public View onCreateView(@NotNull LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(inflater, "inflater");
    return inflater.inflate(R.layout.dialog_switch_wallet, container, false);
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = this.getDialog();
    Window window;
    if (dialog != null) {
      window = dialog.getWindow();
      if (window != null) {
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        window.setLayout(-1, -1);
      }
    }

    dialog = this.getDialog();
    if (dialog != null) {
      window = dialog.getWindow();
      if (window != null) {
        // The transparent window background lets only the inflated layout show.
        window.setBackgroundDrawableResource(android.R.color.transparent);
      }
    }

    dialog = this.getDialog();
    if (dialog != null) {
      window = dialog.getWindow();
      if (window != null) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (attributes != null) {
          // Enter and exit animations come from the DialogAnimation style.
          attributes.windowAnimations = R.style.DialogAnimation;
        }
      }
    }
  }

  @Override
  public void onViewCreated(@NotNull final View view, @Nullable Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(view, "view");
    super.onViewCreated(view, savedInstanceState);
    AppPreferences.Companion preferences = AppPreferences.Companion;
    Context context = this.getContext();
    if (context == null) {
      Intrinsics.throwNpe();
      throw null;
    }
    Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
    // Address of the wallet currently marked active; each wallet below is compared with it.
    String currentAddress = preferences.init(context).getActiveWallet();
    // Swallow clicks on the dialog content
    ((RelativeLayout) this.findCachedViewById(ResourceIds.dialogContainer))
        .setOnClickListener(NoOpClickListener.INSTANCE);
    Iterator<TomoWallet> wallets = walletManager.getAllWallets(true).iterator();

    while (wallets.hasNext()) {
      TomoWallet wallet = wallets.next();
      ArrayList<WalletItem> addrs = this.items;
      CharSequence walletName = wallet.getWalletName();
      // A null or empty wallet name falls back to the unname_account string.
      boolean nameEmpty = walletName == null || walletName.length() == 0;

      String displayName;
      if (nameEmpty) {
        displayName = getString(R.string.unname_account);
      } else {
        displayName = wallet.getWalletName();
      }

      Intrinsics.checkExpressionValueIsNotNull(displayName, "if (it.walletName.isNull\u2026count) else it.walletName");
      String walletAddress = wallet.getAddress();
      // Both flags compare addresses ignoring case, so mixed-case and lower-case forms of one
      // address match.
      boolean isSelected = StringsKt.equals(wallet.getAddress(), currentAddress, true);
      boolean isTarget = StringsKt.equals(wallet.getAddress(), this.address, true);
      addrs.add(new WalletItem(displayName, walletAddress, isSelected, isTarget));
    }

    WheelPicker addressPicker = (WheelPicker) this.findCachedViewById(ResourceIds.addressPicker);
    Intrinsics.checkExpressionValueIsNotNull(addressPicker, "addressPicker");
    addressPicker.setData(this.items);
    // Held in a Ref so the anonymous runnables below can read the index found in the loop; -1
    // means no wallet matched the passed address.
    final Ref.IntRef keepWalletIndex = new Ref.IntRef();
    keepWalletIndex.element = -1;
    AppLogger.Companion.log("SwitchAccountDialog > onViewCreated: " + currentAddress + ' ' + this.address);
    int index = 0;
    List<WalletItem> walletItems = this.items;
    int lastIndex = walletItems.size() - 1;
    // With no wallets, lastIndex is -1 and the loop is skipped; otherwise it visits indexes 0
    // through lastIndex, and a later match overrides an earlier one, e.g. targets at 1 and 3 leave
    // keepWalletIndex at 3.
    if (lastIndex >= 0) {
      do {
        WalletItem item = walletItems.get(index);
        AppLogger.Companion.log("SwitchAccountDialog > onViewCreated: " + index + ' ' + item.getName()
            + ' ' + item.isSelected() + ' ' + item.isTarget());
        if (item.isSelected()) {
          WheelPicker picker = (WheelPicker) this.findCachedViewById(ResourceIds.addressPicker);
          Intrinsics.checkExpressionValueIsNotNull(picker, "addressPicker");
          // The wheel first shows the active wallet; it moves to the target only later, in the
          // delayed runnable.
          picker.setSelectedItemPosition(index);
        }

        if (item.isTarget()) {
          keepWalletIndex.element = index;
        }

        if (index == lastIndex) {
          break;
        }

        ++index;
      } while (true);
    }

    int targetIndex = keepWalletIndex.element;
    // A non-negative index in range means the passed address matched a wallet, so the switch path
    // runs.
    if (targetIndex >= 0 && targetIndex < this.items.size()) {
      String targetAddress = this.address;
      if (targetAddress != null) {
        AppPreferences.Companion targetPreferences = AppPreferences.Companion;
        Context targetContext = this.getContext();
        if (targetContext == null) {
          Intrinsics.throwNpe();
          throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(targetContext, "context!!");
        // The new active wallet is saved immediately, before either delayed step, so it persists
        // even if the dialog closes early.
        targetPreferences.init(targetContext).setActiveWallet(targetAddress);
      }

      ((WheelPicker) this.findCachedViewById(ResourceIds.addressPicker)).postDelayed(new Runnable() {
        @Override
        public final void run() {
          // Runs after switchDelayMillis and moves the wheel to the target; it does nothing if the
          // fragment was detached during the wait.
          if (!SwitchAccountDialog.this.isAdded()) {
            return;
          }
          AppLogger.Companion.log("SwitchAccountDialog > onViewCreated: " + SwitchAccountDialog.this.items.size());
          WheelPicker picker = (WheelPicker) SwitchAccountDialog.this
              .findCachedViewById(ResourceIds.addressPicker);
          Intrinsics.checkExpressionValueIsNotNull(picker, "addressPicker");
          picker.setSelectedItemPosition(keepWalletIndex.element);
        }
      }, this.switchDelayMillis);
      // The closing step runs on a Handler of the current thread after switchDelayMillis plus the
      // poll interval, so it comes after the scroll; with a 1000 ms interval it fires 1500 ms
      // after onViewCreated.
      new Handler().postDelayed(new Runnable() {
        @Override
        public final void run() {
          AppLogger.Companion.log("SwitchAccountDialog > Handler: " + SwitchAccountDialog.this.address);
          try {
            if (!SwitchAccountDialog.this.isAdded()) {
              return;
            }
            int keepIndex = keepWalletIndex.element;
            // The index is checked again against items before the name and address are read from
            // it.
            if (keepIndex >= 0 && keepIndex < SwitchAccountDialog.this.items.size()) {
              Toaster.Companion toastHelper = Toaster.Companion;
              StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
              String message = SwitchAccountDialog.this.getString(R.string.switch_to_wallet);
              Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.switch_to_wallet)");
              Object[] args = new Object[]{
                  SwitchAccountDialog.this.items.get(keepWalletIndex.element).getName(),
                  SwitchAccountDialog.this.items.get(keepWalletIndex.element).getAddress()};
              // Fills the switch_to_wallet format with the target's name and then its address.
              message = String.format(message, Arrays.copyOf(args, 2));
              Intrinsics.checkExpressionValueIsNotNull(message, "java.lang.String.format(format, *args)");
              toastHelper.show(message);
            }
            // The listener is notified whether or not the toast was shown.
            Listener currentListener = SwitchAccountDialog.this.listener;
            if (currentListener != null) {
              currentListener.onSwitchCompleted();
            }
            // Dismisses even if the host's state was saved during the delay, where a plain dismiss
            // would throw IllegalStateException.
            SwitchAccountDialog.this.dismissAllowingStateLoss();
          } catch (Throwable error) {
            // Any failure in the delayed step is only logged, so the listener may go uncalled and
            // the dialog may stay open.
            AppLogger.Companion.error("SwitchAccountDialog > onViewCreated: " + error.getLocalizedMessage());
          }
        }
      }, this.switchDelayMillis + AppConstants.INSTANCE.getPollIntervalMillis());
      // Returning here keeps the no-match branch below from running.
      return;
    }

    // No wallet matched: the address is reported through onAddressPicked, and with no listener the
    // dialog simply closes.
    Listener currentListener = this.listener;
    if (currentListener != null) {
      String pickedAddress = this.address;
      if (pickedAddress == null) {
        Intrinsics.throwNpe();
        throw null;
      }
      currentListener.onAddressPicked(pickedAddress);
    }

    this.dismiss();
  }

  public void clearViewCache() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }
  }

  /**
   * Looks the id up in the fragment's root view and caches the result; returns null without
   * caching while the fragment has no view, and a null lookup result is stored but read back as
   * missing, so it is searched again next time.
   */
  public View findCachedViewById(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View cached = (View) this.viewCache.get(id);
    if (cached == null) {
      View root = this.getView();
      if (root == null) {
        return null;
      }

      cached = root.findViewById(id);
      this.viewCache.put(id, cached);
    }

    return cached;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops views from the destroyed hierarchy so a recreated view is not served stale cached
    // entries.
    this.clearViewCache();
  }

  /**
   * Static accessors that read and write the private listener, items and address fields on a given
   * instance.
   */
  public static final Listener access$getListener$p(SwitchAccountDialog $this) {
    return $this.listener;
  }

  public static final ArrayList access$getItems$p(SwitchAccountDialog $this) {
    return $this.items;
  }

  public static final String access$getAddress$p(SwitchAccountDialog $this) {
    return $this.address;
  }

  public static final void access$setListener$p(SwitchAccountDialog $this, Listener value) {
    $this.listener = value;
  }

  public static final void access$setAddress$p(SwitchAccountDialog $this, String value) {
    $this.address = value;
  }

  public interface Listener {
    void onAddressPicked(@NotNull String address);

    void onSwitchCompleted();
  }

  /**
   * One picker row: display name, address, whether it is the active wallet and whether it is the
   * switch target.
   */
  public static final class WalletItem {
    @NotNull
    private final String name;
    @NotNull
    private final String address;
    private final boolean selected;
    private final boolean target;

    public WalletItem(@NotNull String name, @NotNull String address,
        boolean selected, boolean target) {
      Intrinsics.checkParameterIsNotNull(name, "name");
      Intrinsics.checkParameterIsNotNull(address, "address");
      this.name = name;
      this.address = address;
      this.selected = selected;
      this.target = target;
    }

    @NotNull
    public final String getAddress() {
      return this.address;
    }

    public final boolean isSelected() {
      return this.selected;
    }

    @NotNull
    public final String getName() {
      return this.name;
    }

    public final boolean isTarget() {
      return this.target;
    }

    @Override
    @NotNull
    public String toString() {
      // The text form is the name alone, without the address.
      return name;
    }

    @Override
    public boolean equals(@Nullable Object other) {
      // Equal when all four fields match; an item always equals itself.
      if (this != other) {
        if (other instanceof WalletItem) {
          WalletItem item = (WalletItem) other;
          if (Intrinsics.areEqual(this.name, item.name)
              && Intrinsics.areEqual(this.address, item.address)
              && this.selected == item.selected
              && this.target == item.target) {
            return true;
          }
        }

        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      // Folds the four fields in with factor 31, matching equals; e.g. selected true and target
      // false gives ((n*31 + a)*31 + 1)*31 + 0, where n and a are the name and address hashes.
      int result = (this.name != null ? this.name.hashCode() : 0) * 31;
      result = (result + (this.address != null ? this.address.hashCode() : 0)) * 31;
      result = (result + (this.selected ? 1 : 0)) * 31;
      return result + (this.target ? 1 : 0);
    }
  }

  public static final class Factory {
    private Factory() {
    }

    @NotNull
    public final SwitchAccountDialog newInstance(@NotNull String switchToAddress,
        @NotNull Listener callback) {
      Intrinsics.checkParameterIsNotNull(switchToAddress, "switchToAddress");
      Intrinsics.checkParameterIsNotNull(callback, "callback");
      SwitchAccountDialog dialog = new SwitchAccountDialog();
      dialog.address = switchToAddress;
      dialog.listener = callback;
      return dialog;
    }

    public Factory(DefaultConstructorMarker constructorMarker) {
      this();
    }
  }
}
