/*
 * Shows the home header inside a RecyclerView cell, with two optional cards (rating and wallet
 * backup) and a close control. On a bind without a view-model payload, it attaches touch listeners
 * once per view holder and then sets card visibility from the held view model. A view-model
 * payload only updates visibility and replaces the held item. A tap on either card logs a
 * suggestion-button event when an analytics client is available and then calls the matching
 * HomeHeaderCallback method; the close control calls onDismiss directly. Both helpers read the
 * holder field, which is set at the start of every bind, so neither may run before the first bind.
 */
package app.home.asset.cell;

import android.content.Context;
import android.view.View;

import app.analytics.events.EventNames;
import app.wallet.core.util.AppLogger;
import app.wallet.util.ScaleTouchListener;

import com.jaychang.srv.Updatable;
import com.jaychang.srv.kae.SimpleCell;
import com.jaychang.srv.kae.SimpleViewHolder;
import com.zoidpay.zoidpaywallet.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * RecyclerView header cell for the home screen. Contains:
 *  - Rating card
 *  - Wallet backup card
 */
public final class HomeHeaderCell extends SimpleCell<HomeHeaderCell.HomeHeaderViewModel> implements Updatable {

    /**
     * Reassigned on every bind in onBindViewHolder(). Methods that read it must only run after a bind.
     */
    private SimpleViewHolder holder;
    /**
     * The holder that already has the touch listeners, so a rebind of the same holder does not
     * attach them again and a new holder gets its own.
     */
    private SimpleViewHolder listenersHolder;

    /**
     * Receives the three user actions; it is set once in the constructor and read inside the
     * listeners when a tap happens.
     */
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
     * Exceptions from attaching listeners are logged rather than thrown, so onBindViewHolder still
     * goes on to applyViewModel and the cards still get their visibility.
     */
    private void setupHeader(Context context) {
        try {
            attachListeners();
        } catch (Exception e) {
            AppLogger.Companion.e(e);
        }
    }

    private void attachListeners() {
        // Compares by identity. On the first bind listenersHolder is null and differs from holder,
        // so listeners are attached. A later bind with that same holder returns here, while a bind
        // with a different holder attaches them again.
        if (listenersHolder == holder) return;
        // Set before any listener is attached. If attaching throws partway, later binds of this
        // holder do not retry it.
        listenersHolder = holder;

        holder.getContainerView().findViewById(R.id.imgClose).setOnTouchListener(
                new ScaleTouchListener(new ScaleTouchListener.Callback() {
                    @Override public void onTapped(@Nullable View view) {
                        callback.onDismiss();
                    }
                }));

        holder.getContainerView().findViewById(R.id.containerRateApp).setOnTouchListener(
                new ScaleTouchListener(new ScaleTouchListener.Callback() {
                    @Override public void onTapped(@Nullable View view) {
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("type", "Rate");
                            // When the analytics client is null the event is skipped, but
                            // onRateClick still runs.
                            com.amplitude.api.AmplitudeClient amplitudes = EventNames.Companion.getAmplitude();
                            if (amplitudes != null) {
                                amplitudes.logEvent(EventNames.Companion.getSuggestBtnClick(), properties);
                            }
                            callback.onRateClick();
                        } catch (Throwable th) {
                            // JSONObject.put declares a checked JSONException; rethrow passes it,
                            // or any other throwable, on as is, and because T is bound to
                            // RuntimeException here the tap method needs no throws clause.
                            throw HomeHeaderCell.<RuntimeException>rethrow(th);
                        }
                    }
                }));

        holder.getContainerView().findViewById(R.id.containerBackup).setOnTouchListener(
                new ScaleTouchListener(new ScaleTouchListener.Callback() {
                    @Override public void onTapped(@Nullable View view) {
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("type", "Backup");
                            // Same null check as the rate card; onBackupClick is called whether or
                            // not the event was logged.
                            com.amplitude.api.AmplitudeClient amplitudes = EventNames.Companion.getAmplitude();
                            if (amplitudes != null) {
                                amplitudes.logEvent(EventNames.Companion.getSuggestBtnClick(), properties);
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
        throw (T) thrown;
    }

    /**
     * Each card is set to GONE rather than INVISIBLE when its flag is false, so it takes no space.
     * setItem comes last, so the held item becomes the new view model only after both visibilities
     * are set; an exception from a view lookup is logged and leaves the held item unchanged.
     */
    private void applyViewModel(HomeHeaderViewModel viewModel, Context context) {
        try {
            if (viewModel.getShowRating()) {
                holder.getContainerView().findViewById(R.id.containerRateApp).setVisibility(View.VISIBLE);
            } else {
                holder.getContainerView().findViewById(R.id.containerRateApp).setVisibility(View.GONE);
            }

            if (viewModel.getWalletBackup()) {
                holder.getContainerView().findViewById(R.id.containerBackup).setVisibility(View.VISIBLE);
            } else {
                holder.getContainerView().findViewById(R.id.containerBackup).setVisibility(View.GONE);
            }

            setItem(viewModel);
        } catch (Exception e) {
            AppLogger.Companion.e(e);
        }
    }

    // Raw interface method; delegates to the typed variant.
    @Override
    public Object getChangePayload(Object o) {
        // Returns the new view model itself as the payload, after onItemUpdated, which hands back
        // its argument and changes no state; the held item is replaced only when applyViewModel
        // runs with it.
        HomeHeaderViewModel newItem = (HomeHeaderViewModel) o;
        onItemUpdated(newItem);
        return newItem;
    }

    // Raw interface method; delegates to the typed variant.
    @Override
    public boolean areContentsTheSame(Object o) {
        // isSameItem always returns false, so every comparison reports the contents as changed.
        return isSameItem((HomeHeaderViewModel) o);
    }

    @Override
    protected void onBindViewHolder(@NotNull SimpleViewHolder itemHolder, int adapterPosition,
                            @NotNull Context context, @Nullable Object item) {
        this.holder = itemHolder;

        // A null or non-view-model item attaches listeners and shows the cards of the held item.
        // A HomeHeaderViewModel item only sets card visibility.
        if (item == null || !(item instanceof HomeHeaderViewModel)) {
            setupHeader(context);
            applyViewModel(getItem(), context);
            return;
        }

        applyViewModel((HomeHeaderViewModel) item, context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.item_token_detail_header;
    }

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
