package app.home.asset.cell;

import android.content.Context;
import android.view.View;

import app.analytics.events.EventNames;
import app.res.ResourceIds;
import app.wallet.core.util.AppLogger;
import app.wallet.util.ScaleTouchListener;

import com.jaychang.srv.l_2;
import com.jaychang.srv.p.a;
import com.jaychang.srv.p.b;
import com.zoidpay.zoidpaywallet.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * RecyclerView header cell for the home screen. Contains:
 *  - Rating card
 *  - Wallet backup card
 */
public final class HomeHeaderCell extends a<HomeHeaderCell.HomeHeaderViewModel> implements l_2 {

    /**
     * Reassigned on every bind in i(). Methods that read it must only run after a bind.
     */
    private b holder;
    /**
     * Keeps the touch listeners from being attached more than once per cell instance, however
     * often the cell is rebound.
     */
    private boolean listenersAttached;

    private HomeHeaderCallback callback;

    @NotNull
    public final HomeHeaderCallback getCallback() {
        return this.callback;
    }

  public HomeHeaderCell(@NotNull HomeHeaderViewModel item, @NotNull HomeHeaderCallback callback) {
    super(item);
    this.callback = callback;
  }

    /**
     * Failures while attaching listeners are logged, not thrown, so one missing view does not
     * abort the bind.
     */
    private void setupHeader(Context context) {
        try {
            attachListeners();
        } catch (Exception e) {
            AppLogger.Companion.e(e);
        }
    }

    private void attachListeners() {
        if (listenersAttached) return;
        // Set before any listener is attached. If attaching throws partway, later binds do not
        // retry it.
        listenersAttached = true;

        holder.a().findViewById(ResourceIds.imgClose).setOnTouchListener(
                new ScaleTouchListener(new ScaleTouchListener.Callback() {
                    @Override public void onTapped(@Nullable View view) {
                        callback.onDismiss();
                    }
                }));

        holder.a().findViewById(ResourceIds.containerRateApp).setOnTouchListener(
                new ScaleTouchListener(new ScaleTouchListener.Callback() {
                    @Override public void onTapped(@Nullable View view) {
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("type", "Rate");
                            com.amplitude.api.c amplitudes = EventNames.Companion.getAmplitude();
                            if (amplitudes != null) {
                                // The analytics event is sent only when a client exists. The
                                // callback below fires either way.
                                amplitudes.D(EventNames.Companion.getSuggestBtnClick(), properties);
                            }
                            callback.onRateClick();
                        } catch (Throwable th) {
                            // Lets the checked JSONException from put() leave onTapped without
                            // being declared or wrapped.
                            throw HomeHeaderCell.<RuntimeException>rethrow(th);
                        }
                    }
                }));

        holder.a().findViewById(ResourceIds.containerBackup).setOnTouchListener(
                new ScaleTouchListener(new ScaleTouchListener.Callback() {
                    @Override public void onTapped(@Nullable View view) {
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("type", "Backup");
                            com.amplitude.api.c amplitudes = EventNames.Companion.getAmplitude();
                            if (amplitudes != null) {
                                amplitudes.D(EventNames.Companion.getSuggestBtnClick(), properties);
                            }
                            callback.onBackupClick();
                        } catch (Throwable th) {
                            throw HomeHeaderCell.<RuntimeException>rethrow(th);
                        }
                    }
                }));
    }

    // Rethrows the throwable unchanged, without wrapping checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as is. The return
        // type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }

    private void applyViewModel(HomeHeaderViewModel viewModel, Context context) {
        try {
            if (viewModel.getShowRating()) {
                holder.a().findViewById(ResourceIds.containerRateApp).setVisibility(View.VISIBLE);
            } else {
                holder.a().findViewById(ResourceIds.containerRateApp).setVisibility(View.GONE);
            }

            if (viewModel.getWalletBackup()) {
                holder.a().findViewById(ResourceIds.containerBackup).setVisibility(View.VISIBLE);
            } else {
                holder.a().findViewById(ResourceIds.containerBackup).setVisibility(View.GONE);
            }

            l(viewModel);
        } catch (Exception e) {
            AppLogger.Companion.e(e);
        }
    }

    // Raw interface method; delegates to the typed variant.
    @Override
    public Object a(Object o) {
        HomeHeaderViewModel newItem = (HomeHeaderViewModel) o;
        onItemUpdated(newItem);
        return newItem;
    }

    // Raw interface method; delegates to the typed variant.
    @Override
    public boolean b(Object o) {
        return isSameItem((HomeHeaderViewModel) o);
    }

    @Override
    protected void i(@NotNull b itemHolder, int adapterPosition,
                            @NotNull Context context, @Nullable Object item) {
        this.holder = itemHolder;

        // A null or non-view-model item only attaches listeners. A HomeHeaderViewModel item only
        // sets card visibility.
        if (item == null || !(item instanceof HomeHeaderViewModel)) {
            setupHeader(context);
            return;
        }

        applyViewModel((HomeHeaderViewModel) item, context);
    }

    @Override
    protected int e() {
        return R.layout.item_token_detail_header;
    }

    /**
     * Always false, so every comparison reports a different item.
     */
    public boolean isSameItem(@NotNull HomeHeaderViewModel newItem) {
        return false;
    }

    @NotNull
    public Object onItemUpdated(@NotNull HomeHeaderViewModel newItem) {
        return newItem;
    }

    public static class HomeHeaderViewModel {
        private boolean walletBackup;
        private boolean showRating;

        public HomeHeaderViewModel(boolean showRating, boolean walletBackup) {
            this.showRating = showRating;
            this.walletBackup = walletBackup;
        }

        /**
         * Only showRating can change after construction; walletBackup is fixed by the constructor.
         */
        public final void setShowRating(boolean showRating) {
            this.showRating = showRating;
        }

        public final boolean getWalletBackup() {
            return this.walletBackup;
        }

        public final boolean getShowRating() {
            return this.showRating;
        }

        @Override
        @NotNull
        public String toString() {
            return "HomeHeaderCellViewModel(showRating=" + this.showRating + ", walletBackup=" + this.walletBackup + ")";
        }
    }

    public interface HomeHeaderCallback {
        void onDismiss();
        void onRateClick();
        void onBackupClick();
    }
}
