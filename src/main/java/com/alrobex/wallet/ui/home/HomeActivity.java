/*
 * Shows one token's home screen as a SimpleRecyclerView of fixed rows: header, two token lists,
 * reward, withdrawals, transactions and dApps, with bookmarks appended after the dApp row.
 * onCreate wires the toolbar, receive and send buttons, network picker and pull-to-refresh. It
 * then creates a HomePresenter with this activity as its view and calls loadHomeContent, which
 * adds a starting cell at each of rows 0 to 6 and calls the presenter's init a second later. The
 * presenter pushes data back through the show methods, and each one rewrites its row only when
 * that row exists and holds the expected cell type. Taps on tokens, transactions, withdrawals and
 * dApps open bottom sheets or route to other screens, and subscriptions handed to addDisposable
 * are disposed with the activity.
 */
package com.alrobex.wallet.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.ResourceIds;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.amplitude.api.AmplitudeClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaychang.srv.SimpleRecyclerView;
import com.squareup.picasso.Picasso;
import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.base.contract.Lifecycle;
import com.alrobex.wallet.custom.view.FontText;
import com.alrobex.wallet.custom.view.TWButton;
import com.alrobex.wallet.model.pojo.application.ApplicationItem;
import com.alrobex.wallet.model.pojo.reward.HomeReward;
import com.alrobex.wallet.model.pojo.reward.WithdrawData;
import com.alrobex.wallet.model.pojo.token.TokenBalance;
import com.alrobex.wallet.model.pojo.transaction.TransactionModel;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;
import com.alrobex.wallet.model.pojo.wallet.WalletType;
import com.alrobex.wallet.ui.withdrawalsList.WithdrawalDetailFragment;
import com.zoidpay.zoidpaywallet.R;

import app.candidate.detail.AccountTokenViewModel;
import app.candidate.detail.HomeRewardViewModel;
import app.candidate.detail.SendTransactionViewModel;
import app.candidate.detail.WithdrawItemViewModel;
import app.candidate.detail.WithdrawListViewModel;
import app.navigation.AddressDetailNavigator;
import app.navigation.AppSettingNavigator;
import app.navigation.BackupInstructionNavigator;
import app.navigation.CandidateListRouter;
import app.navigation.DAppBrowserRouter;
import app.navigation.SendTokenNavigator;
import app.network.ExplorerLinks;
import app.analytics.events.EventNames;
import app.home.asset.cell.DAppItem;
import app.home.asset.cell.HomeAssetsListCell;
import app.home.asset.cell.HomeAssetsListCell2;
import app.home.asset.cell.HomeDAppsListCell;
import app.home.asset.cell.HomeHeaderCell;
import app.home.asset.cell.HomeLabelCell;
import app.home.asset.cell.HomeRewardCell;
import app.home.asset.cell.TransactionListCell;
import app.home.asset.cell.WithdrawalListCell;
import app.wallet.util.AppConstants;
import app.wallet.core.util.AppLogger;
import app.wallet.util.DeviceUtil;
import app.wallet.util.AppPreferences;
import app.wallet.util.ScaleTouchListener;
import app.wallet.util.TokenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements HomeDataView so the presenter can drive the rows. Every show method is guarded the
 * same way, so a call made before loadHomeContent's posted block has run is dropped without
 * effect.
 */
public final class HomeActivity extends BaseActivity implements HomeDataView {

    /**
     * Fixed row positions in the recycler. loadHomeContent adds cells at indices 0 to 6 in this
     * order, and each show method reads the same index back, so changing one value moves both the
     * cell and the updates aimed at it. ROW_BALANCE holds the reward cell and ROW_REWARD holds the
     * withdrawal list.
     */
    private static final int ROW_WALLET_HEADER = 0;
    private static final int ROW_TOKEN_LIST = 1;
    private static final int ROW_TRC21_LIST = 2;
    private static final int ROW_BALANCE = 3;
    private static final int ROW_REWARD = 4;
    private static final int ROW_TRANSACTION = 5;
    private static final int ROW_DAPP = 6;
    /**
     * Bookmarks are not one cell: showBookmarks removes everything from this index onward, then
     * appends a label row followed by one row per bookmark.
     */
    private static final int ROW_BOOKMARK = 7;

    public static final Companion Companion = new Companion();

    /**
     * Null until onCreate assigns it. Listeners that reach it either check for null or run inside
     * a try block that logs the failure.
     */
    private HomeView presenter;
    /**
     * The header model last passed to showHeader. The header's dismiss callback edits and rebinds
     * this same object, so showHeader must have stored a model before the rating prompt is
     * dismissed.
     */
    private HomeHeaderCell.HomeHeaderViewModel networkSelection;
    /**
     * Collects the presenter's subscriptions through addDisposable and is disposed in onDestroy.
     * After that, RxJava disposes anything added to it straight away.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Transaction details dialog currently shown.
     */
    @Nullable
    private TransactionDetailSheet transactionDialog;

    @Override
    @SuppressLint({"CheckResult"})
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_detail_2);
        // The toolbar becomes the action bar; the two checks below throw if the bar is still
        // missing rather than going on without it.
        setSupportActionBar((Toolbar) findCachedViewById(ResourceIds.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            Intrinsics.throwNpe();
        }
        //noinspection ConstantConditions
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // Shows the up arrow without the app icon; tapping it reaches onOptionsItemSelected, which
        // opens settings.
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 == null) {
            Intrinsics.throwNpe();
        }
        //noinspection ConstantConditions
        supportActionBar2.setDisplayShowHomeEnabled(false);
        // Logs only whether a push token is stored, never the token itself.
        Log.d("QVK", "token loaded: " + (AppPreferences.Companion.init(this).getFcmToken() != null));

        // The header image and name come from the token that TokenBalance.fromIntent builds from
        // this activity. Picasso loads the image URL asynchronously into imgToken.
        TokenBalance token = TokenBalance.Companion.fromIntent(this);
        Picasso.get().load(token.getImgUrl()).into((ImageView) findCachedViewById(R.id.imgToken));

        FontText txtNetworkName2 = (FontText) findCachedViewById(ResourceIds.txtNetworkName2);
        txtNetworkName2.setText(token.getName());

        ((TWButton) findCachedViewById(ResourceIds.btnReceive)).setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback() {

            @Override
            public void onTapped(@Nullable View view) {
                // The analytics event is logged only when an Amplitude client exists; the receive
                // screen opens either way.
                EventNames.Companion companion = EventNames.Companion;
                AmplitudeClient amplitude = companion.getAmplitude();
                if (amplitude != null) {
                    amplitude.logEvent(companion.getClickAddress());
                }
                openReceive();
            }

        }));
        ((LinearLayout) findCachedViewById(ResourceIds.layoutNetwork)).setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback() {

            @Override
            public void onTapped(@Nullable View view) {
                // Tapping the network row opens the chooser; the chosen index is applied by the
                // presenter, not here.
                showNetworkPicker();
            }

        }));
        ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                DeviceUtil.Companion companion = DeviceUtil.Companion;
                // Ten dp is a dead zone. If 10 dp is 30 px, a 20 px scroll leaves the send button
                // unchanged, a 40 px scroll down hides it, and a 40 px scroll up shows it again.
                if (dy > companion.dpToPx(10)) {
                    ((FloatingActionButton) findCachedViewById(ResourceIds.fabSend)).hide();
                } else if (dy < -companion.dpToPx(10)) {
                    ((FloatingActionButton) findCachedViewById(ResourceIds.fabSend)).show();
                }
                super.onScrolled(recyclerView, dx, dy);
            }

        });
        ((FloatingActionButton) findCachedViewById(ResourceIds.fabSend)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                EventNames.Companion companion = EventNames.Companion;
                AmplitudeClient amplitude = companion.getAmplitude();
                if (amplitude != null) {
                    amplitude.logEvent(companion.getClickSend());
                }
                // A null token leaves the send model's token unset. openSend first stops wallets
                // created from an address, then opens the send screen with the type-three request
                // code.
                openSend(null, SendTokenNavigator.launcher.getTypeThree());
            }

        });
        // Must be set before loadHomeContent, because its posted block asks the presenter for the
        // current wallet and cached tokens, and its delayed task calls init.
        this.presenter = new HomePresenter(this);
        ((SwipeRefreshLayout) findCachedViewById(ResourceIds.swipeRefreshLayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public final void onRefresh() {
                // Pull-to-refresh goes through hideRefresh, which only asks the presenter to
                // refresh; the spinner state is set separately through setLoading.
                HomeActivity.this.hideRefresh();
            }

        });
        loadHomeContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends every subscription the presenter registered, so results from them no longer reach
        // this activity.
        this.disposables.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem menuItem) {
        // Only the home/up item is handled, by opening settings. The method returns false for it
        // and for every other item.
        if (menuItem.getItemId() == android.R.id.home) {
            AppSettingNavigator.launcher.openAppSetting(this);
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        HomeView homeView = this.presenter;
        if (homeView != null) {
            homeView.showLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Lifecycle lifecycle = this.presenter;
        if (lifecycle != null) {
            lifecycle.dispose();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void showHeader(@Nullable HomeHeaderCell.HomeHeaderViewModel homeHeaderViewModel) {
        // Any failure here, including a null model, is swallowed, and the header row stays as it
        // was.
        try {
            // Stored before any check, so the dismiss callback can reach the latest model even
            // when the row cannot be updated yet.
            this.networkSelection = homeHeaderViewModel;
            FontText txtNetworkName = (FontText) findCachedViewById(ResourceIds.txtNetworkName);
            HomeView homeView = this.presenter;
            // The network label comes from the presenter, not from the model; with no presenter it
            // is set to null.
            txtNetworkName.setText(homeView != null ? homeView.getNetworkName() : null);

            SimpleRecyclerView simpleRecyclerView = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);
            // A row count of zero means loadHomeContent's posted block has not run yet. The model
            // is kept in networkSelection, but no row is touched.
            if (simpleRecyclerView.getItemCount() <= 0) {
                return;
            }
            SimpleRecyclerView simpleRecyclerView2 = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);
            // Row 0 must still be the header cell; otherwise updateCell would hand a header model
            // to a different cell.
            if (!(simpleRecyclerView2.getCell(ROW_WALLET_HEADER) instanceof HomeHeaderCell)) {
                return;
            }
            SimpleRecyclerView recyclerView = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);
            if (homeHeaderViewModel != null) {
                recyclerView.updateCell(ROW_WALLET_HEADER, homeHeaderViewModel);
            } else {
                Intrinsics.throwNpe();
            }
        } catch (Throwable unused) {
            //don't need to show error
        }
    }

    @SuppressWarnings("ConstantConditions")
    private final void handleAppClick(ApplicationItem dappModel) {
        if (presenter == null) {
            return;
        }

        Log.d("Lam", "HomeActivity > data: " + dappModel);

        String type = dappModel.getType();
        switch (type != null ? type : "") {
            // The "tomo_master" entry logs its analytics event and opens the candidate list
            // instead of a browser.
            case "tomo_master": {
                EventNames.Companion companion = EventNames.Companion;
                AmplitudeClient amplitude = companion.getAmplitude();
                if (amplitude != null) {
                    amplitude.logEvent(companion.getViewTomoMaster());
                }
                new CandidateListRouter().openCandidateList(this, true);
            }
            break;

            case "dapp_browser": {
                EventNames.Companion companion = EventNames.Companion;
                AmplitudeClient amplitude = companion.getAmplitude();
                if (amplitude != null) {
                    amplitude.logEvent(companion.getOpenDappBrowser());
                }
                // The browser entry is rewritten in place to type "full" with the configured dApp
                // URL before it opens, so the caller's item object changes too.
                dappModel.setType("full");
                dappModel.setUrl(AppConstants.INSTANCE.getDappUrl());
                DAppBrowserRouter.openDAppDefault$default(new DAppBrowserRouter(), this, dappModel, false, 4, null);
            }
            break;

            default:DAppBrowserRouter.openDAppDefault$default(new DAppBrowserRouter(), this, dappModel, false, 4, null); break;
        }
    }

    @SuppressWarnings("ConstantConditions")
    private final void openReceive() {
        try {
            AddressDetailNavigator.launcher.openAddressDetail(this, presenter.getCurrentWallet().getAddress());
        } catch (Exception e) {
            AppLogger.Companion.logError(e);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private final void openSend(AccountTokenViewModel tokenModel, int requestCode) {
        try {
            if (presenter == null) {
                return;
            }
            // Wallets whose createFrom is ADDRESS are treated as read-only: a notice with a close
            // button is shown and the send screen is never opened.
            if (Intrinsics.areEqual(presenter.getCurrentWallet().getCreateFrom(), WalletType.ADDRESS)) {
                MaterialDialog materialDialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
                materialDialog.title(R.string.read_only_wallet, null);
                materialDialog.message(R.string.read_only_wallet_2, null, null);
                // DismissDialogAction closes the dialog on the positive button; touching outside
                // it also cancels it.
                materialDialog.positiveButton(R.string.close, null, DismissDialogAction.INSTANCE);
                materialDialog.cancelOnTouchOutside(true);
                materialDialog.show();
                return;
            }

            SendTransactionViewModel sendTransactionViewModel = new SendTransactionViewModel();
            sendTransactionViewModel.setToken(tokenModel != null ? tokenModel.toToken() : null);
            AppLogger.Companion.logDebug("HomeActivity > onSendBtnClicked: " + tokenModel);

            SendTokenNavigator.launcher.openSendTokenForTransaction(this, sendTransactionViewModel, requestCode);
        } catch (Exception e) {
            AppLogger.Companion.logError(e);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private final Object loadHomeContent() {
        try {
            ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).post(new Runnable() {

                @Override
                public final void run() {
                    // Posting to the recycler runs this block from the view's message queue after
                    // onCreate returns. The header starts with both flags false; later models
                    // arrive through showHeader.
                    HomeHeaderCell.HomeHeaderViewModel headerViewModel = new HomeHeaderCell.HomeHeaderViewModel(false, false);

                    HomeHeaderCell.HomeHeaderCallback headerCallback = new HomeHeaderCell.HomeHeaderCallback() {

                        @Override
                        public void onRateClick() {
                            ExplorerLinks.explorer.openPlayStore(HomeActivity.this);
                        }

                        @Override
                        public void onDismiss() {
                            // Dismissing the rating prompt saves show_rating as false with apply,
                            // which writes in the background. It then clears the flag on the
                            // stored header model and rebinds row 0 with it.
                            SharedPreferences preferences = AppPreferences.Companion.init(HomeActivity.this).getPreferences();
                            if (preferences != null) {
                                SharedPreferences.Editor edit = preferences.edit();
                                if (edit != null) {
                                    SharedPreferences.Editor putBoolean = edit.putBoolean("show_rating", false);
                                    if (putBoolean != null) {
                                        putBoolean.apply();
                                    }
                                }
                            }
                            HomeHeaderCell.HomeHeaderViewModel homeHeaderViewModel = networkSelection;
                            if (homeHeaderViewModel != null) {
                                homeHeaderViewModel.setShowRating(false);
                            }
                            SimpleRecyclerView recyclerView = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);
                            int row = ROW_WALLET_HEADER;
                            HomeHeaderCell.HomeHeaderViewModel homeHeaderViewModel2 = networkSelection;
                            if (homeHeaderViewModel2 == null) {
                                Intrinsics.throwNpe();
                            }
                            recyclerView.updateCell(row, homeHeaderViewModel2);
                        }

                        @Override
                        public void onBackupClick() {
                            BackupInstructionNavigator.Launcher.openBackupInstruction$default(BackupInstructionNavigator.launcher, HomeActivity.this, null, 2, null);
                        }

                    };

                    HomeHeaderCell homeHeaderCell = new HomeHeaderCell(headerViewModel, headerCallback);
                    ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).addCell(HomeActivity.Companion.getRowWalletHeader(), homeHeaderCell);

                    // Row 1 starts from the presenter's cached tokens, or an empty list when there
                    // are none, paired with the current wallet, which must not be null.
                    HomeView walletSource = HomeActivity.this.presenter;
                    TomoWallet tomoWallet;
                    if (walletSource != null) {
                        tomoWallet = walletSource.getCurrentWallet();
                    } else {
                        tomoWallet = null;
                    }
                    if (tomoWallet == null) {
                        Intrinsics.throwNpe();
                    }
                    HomeView tokenSource = HomeActivity.this.presenter;
                    List<AccountTokenViewModel> list;
                    if (tokenSource == null || (list = tokenSource.getCachedTokens()) == null) {
                        list = new ArrayList<>();
                    }
                    Pair<TomoWallet, List<AccountTokenViewModel>> pair = new Pair<>(tomoWallet, list);

                    HomeAssetsListCell.OnTokenClickListener tokenListener = new HomeAssetsListCell.OnTokenClickListener() {

                        @Override
                        public void onTokenClick(@NotNull final AccountTokenViewModel item) {
                            // Tokens whose symbol passes isDexToken get a detail sheet with send
                            // as the primary action and a bridge sheet as the secondary. Any other
                            // token gets the address sheet, whose only action is send. Both sheets
                            // use the tag "addressDetail".
                            if (TokenUtils.Companion.isDexToken(item.getTokenSymbol(), HomeActivity.this)) {
                                TokenDetailSheet.Companion.create(item, new TokenDetailSheet.Callback() {
                                    @Override
                                    public void onPrimaryAction(@Nullable AccountTokenViewModel tokenModel) {
                                        openSend(tokenModel, SendTokenNavigator.launcher.getTypeThree());
                                    }

                                    @Override
                                    public void onSecondaryAction(@Nullable AccountTokenViewModel tokenModel) {
                                        AppLogger.Companion.logDebug("HomeActivity > onWrap: " + tokenModel);

                                        // The bridge sheet is built for the tapped item, not for
                                        // the callback's tokenModel. Each link it returns opens in
                                        // the dApp browser as an item of type "app".
                                        TomoBridgeSheet data = TomoBridgeSheet.Companion.newInstance(item, new TomoBridgeSheet.Callback() {

                                            @Override
                                            public void onLinkSelected(@NotNull String url) {
                                                DAppBrowserRouter.openDAppDefault$default(new DAppBrowserRouter(), HomeActivity.this,
                                                        new ApplicationItem("", "", "", "app", url, "", "88", false),
                                                        false, 4, null);
                                            }
                                        });
                                        FragmentManager supportFragmentManager = getSupportFragmentManager();
                                        data.show(supportFragmentManager, "tomoBridge");
                                    }
                                }).show(getSupportFragmentManager(), "addressDetail");

                            } else {

                                AddressDetailFragment.Companion.newInstance(item, new AddressDetailFragment.AddressDetailCallback() {
                                    @Override
                                    public void onSend(@Nullable AccountTokenViewModel tokenModel) {
                                        openSend(tokenModel, SendTokenNavigator.launcher.getTypeThree());
                                    }
                                }).show(getSupportFragmentManager(), "addressDetail");
                            }

                        }

                    };

                    HomeAssetsListCell homeAssetsListCell = new HomeAssetsListCell(pair, tokenListener);
                    ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).addCell(HomeActivity.Companion.getRowTokenList(), homeAssetsListCell);

                    // Row 2 repeats the row 1 setup with the presenter's cached wrapped tokens and
                    // HomeAssetsListCell2; its tap handling is identical.
                    HomeView walletSource2 = HomeActivity.this.presenter;
                    TomoWallet tomoWallet2;
                    if (walletSource2 != null) {
                        tomoWallet2 = walletSource2.getCurrentWallet();
                    } else {
                        tomoWallet2 = null;
                    }
                    if (tomoWallet2 == null) {
                        Intrinsics.throwNpe();
                    }
                    HomeView tokenSource2 = HomeActivity.this.presenter;
                    List<AccountTokenViewModel> list2;
                    if (tokenSource2 == null || (list2 = tokenSource2.getCachedWrappedTokens()) == null) {
                        list2 = new ArrayList<>();
                    }
                    Pair<TomoWallet, List<AccountTokenViewModel>> pair2 = new Pair<>(tomoWallet2, list2);

                    HomeAssetsListCell2.OnTokenClickListener tokenListener2 = new HomeAssetsListCell2.OnTokenClickListener() {

                        @Override
                        public void onTokenClick(@NotNull final AccountTokenViewModel item) {
                            if (TokenUtils.Companion.isDexToken(item.getTokenSymbol(), HomeActivity.this)) {
                                TokenDetailSheet.Companion.create(item, new TokenDetailSheet.Callback() {
                                    @Override
                                    public void onPrimaryAction(@Nullable AccountTokenViewModel tokenModel) {
                                        openSend(tokenModel, SendTokenNavigator.launcher.getTypeThree());
                                    }

                                    @Override
                                    public void onSecondaryAction(@Nullable AccountTokenViewModel tokenModel) {
                                        AppLogger.Companion.logDebug("HomeActivity > onWrap: " + tokenModel);

                                        TomoBridgeSheet data = TomoBridgeSheet.Companion.newInstance(item, new TomoBridgeSheet.Callback() {

                                            @Override
                                            public void onLinkSelected(@NotNull String url) {
                                                DAppBrowserRouter.openDAppDefault$default(new DAppBrowserRouter(), HomeActivity.this,
                                                        new ApplicationItem("", "", "", "app", url, "", "88", false),
                                                        false, 4, null);
                                            }
                                        });
                                        FragmentManager supportFragmentManager = getSupportFragmentManager();
                                        data.show(supportFragmentManager, "tomoBridge");
                                    }
                                }).show(getSupportFragmentManager(), "addressDetail");

                            } else {

                                AddressDetailFragment.Companion.newInstance(item, new AddressDetailFragment.AddressDetailCallback() {
                                    @Override
                                    public void onSend(@Nullable AccountTokenViewModel tokenModel) {
                                        openSend(tokenModel, SendTokenNavigator.launcher.getTypeThree());
                                    }
                                }).show(getSupportFragmentManager(), "addressDetail");
                            }

                        }

                    };

                    HomeAssetsListCell2 homeAssetsListCell2 = new HomeAssetsListCell2(pair2, tokenListener2);
                    ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).addCell(HomeActivity.Companion.getRowTrc21List(), homeAssetsListCell2);

                    // The reward row starts from an empty HomeReward; showReward replaces it only
                    // when the new model asks to be displayed.
                    HomeReward walletInfoModel = new HomeReward();

                    HomeRewardViewModel rewardViewModel = new HomeRewardViewModel(HomeActivity.this, walletInfoModel);

                    HomeRewardCell homeRewardCell = new HomeRewardCell(rewardViewModel);
                    ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).addCell(HomeActivity.Companion.getRowBalance(), homeRewardCell);

                    // The withdrawal list goes in at ROW_REWARD with no items; tapping an item
                    // opens its detail sheet with the tag "withdrawal".
                    ArrayList<WithdrawData> withdrawList = new ArrayList<>();
                    WithdrawListViewModel withdrawListViewModel = new WithdrawListViewModel(withdrawList);
                    WithdrawalListCell.ItemClickListener withdrawListener = new WithdrawalListCell.ItemClickListener() {

                        @Override
                        public void onItemClick(@NotNull WithdrawItemViewModel item) {
                            WithdrawalDetailFragment bottomSheetDialogFragment = WithdrawalDetailFragment.Companion.newInstance(item);
                            FragmentManager supportFragmentManager = getSupportFragmentManager();
                            bottomSheetDialogFragment.show(supportFragmentManager, "withdrawal");
                        }

                    };
                    WithdrawalListCell withdrawalListCell = new WithdrawalListCell(withdrawListViewModel, withdrawListener);
                    ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).addCell(HomeActivity.Companion.getRowReward(), withdrawalListCell);

                    // Transactions start as an empty list and are filled later by
                    // showTransactions.
                    ArrayList<TransactionModel> transactionList = new ArrayList<>();
                    TransactionListCell.TransactionClickListener transactionListener = new TransactionListCell.TransactionClickListener() {

                        @Override
                        public void onTransactionClick(@NotNull TransactionModel item) {
                            // The new sheet is stored in transactionDialog before it is shown.
                            // This is the only place that sets the field, so it always holds the
                            // most recently opened sheet.
                            HomeActivity.this.setTransactionDialog(TransactionDetailSheet.Companion.newInstance(item));

                            TransactionDetailSheet transactionDialog = HomeActivity.this.getTransactionDialog();
                            if (transactionDialog == null) {
                                Intrinsics.throwNpe();
                            }
                            TransactionDetailSheet transactionDetailSheet = transactionDialog;
                            FragmentManager supportFragmentManager = getSupportFragmentManager();
                            Fragment transactionDialog2 = HomeActivity.this.getTransactionDialog();
                            if (transactionDialog2 == null) {
                                Intrinsics.throwNpe();
                            }
                            transactionDetailSheet.show(supportFragmentManager, transactionDialog2.getTag());
                        }

                    };

                    TransactionListCell transactionListCell = new TransactionListCell(transactionList, transactionListener);
                    ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).addCell(HomeActivity.Companion.getRowTransaction(), transactionListCell);

                    SimpleRecyclerView recyclerView = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);
                    // The dApp row starts empty; showDapps fills it, and each tap goes through
                    // handleAppClick.
                    int rowDapp = HomeActivity.Companion.getRowDapp();

                    ArrayList<ApplicationItem> list5 = new ArrayList<>();
                    HomeDAppsListCell.OnDAppSelectedListener listener = new HomeDAppsListCell.OnDAppSelectedListener() {

                        @Override
                        public void onItemSelected(@NotNull ApplicationItem item) {
                            AppLogger.Companion.logDebug("HomeActivity > onCellClicked > 243: " + item);
                            handleAppClick(item);
                        }

                    };
                    recyclerView.addCell(rowDapp, new HomeDAppsListCell(list5, listener));

                }

            });
            // The Handler is created on the main thread, so init runs there one second after
            // onCreate, normally after the posted block has added the rows the presenter will
            // update.
            return new Handler().postDelayed(new Runnable() {

                @Override
                public final void run() {
                    Lifecycle lifecycle = HomeActivity.this.presenter;
                    if (lifecycle != null) {
                        lifecycle.init();
                    }
                }

            }, 1000L);
        } catch (Throwable th) {
            // Only failures while scheduling reach this catch; the posted block and the delayed
            // init run later, outside it.
            AppLogger.Companion.logError(th);
            return Unit.INSTANCE;
        }
    }

    /**
     * Shows a cancelable list dialog of the two network names; selecting one passes its index to
     * the presenter.
     */
    private final void showNetworkPicker() {
        // The picker index goes straight to onNetworkSwitched, so the presenter must read 0 as AlroBex
        // and 1 as Ethereum.
        List<String> listOf = CollectionsKt.listOf("AlroBex", "Ethereum");

        // Adapts the dialog's three-argument selection callback for the presenter. super(3)
        // declares the Kotlin arity, and invoke unboxes the index before forwarding it.
        final class NetworkSelectionListener extends Lambda<Unit> implements Function3<MaterialDialog, Integer, CharSequence, Unit> {

            NetworkSelectionListener() {
                super(3);
            }

            public final void onNetworkSelected(@NotNull MaterialDialog dialog, int index, @NotNull CharSequence text) {
                HomeView homeView = HomeActivity.this.presenter;
                if (homeView != null) {
                    homeView.onNetworkSwitched(index);
                }
            }

            @Override
            public Unit invoke(MaterialDialog dialog, Integer index, CharSequence text) {
                onNetworkSelected(dialog, index, text);
                return Unit.INSTANCE;
            }

        }

        MaterialDialog materialDialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
        materialDialog.cancelable(true);
        materialDialog.title(null, getString(R.string.choose_network));
        DialogListExtKt.listItems(materialDialog, null, listOf, null, false, new NetworkSelectionListener());
        materialDialog.show();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void showTransactions(@NotNull List<TransactionModel> list) {
        Log.d("LamQVK", "model: " + list);
        try {
            if (!list.isEmpty()) {
                SimpleRecyclerView simpleRecyclerView = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);
                // The count must exceed the index before getCell is valid. With four rows, for
                // example, index ROW_TRANSACTION (5) is out of range and the update is skipped.
                if ((simpleRecyclerView.getItemCount() > ROW_TRANSACTION) && ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).getCell(ROW_TRANSACTION) instanceof TransactionListCell) {
                    ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).updateCell(ROW_TRANSACTION, list);
                }
            }
        } catch (Throwable th) {
            AppLogger.Companion.logWarning("HomeActivity > displayTransactions: " + th.getLocalizedMessage());
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void showWrappedTokens(@NotNull Pair<TomoWallet, ? extends List<AccountTokenViewModel>> viewModel) {
        AppLogger.Companion.logDebug("HomeActivity > displayTRC21TokenList > 388: " + viewModel.getSecond().size());

        for (AccountTokenViewModel accountTokenViewModel : viewModel.getSecond()) {
            AppLogger.Companion.logDebug("HomeActivity > displayTRC21TokenList: " + accountTokenViewModel.getTokenName());
        }

        SimpleRecyclerView simpleRecyclerView = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);
        if ((simpleRecyclerView.getItemCount() > ROW_TRC21_LIST) && ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).getCell(ROW_TRC21_LIST) instanceof HomeAssetsListCell2) {
            ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).updateCell(ROW_TRC21_LIST, viewModel);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void showBookmarks(@NotNull List<ApplicationItem> bookmarkList) {
        if (!bookmarkList.isEmpty()) {
            SimpleRecyclerView simpleRecyclerView = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);
            if (simpleRecyclerView.getItemCount() >= ROW_BOOKMARK) {
                SimpleRecyclerView recyclerView = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);
                int i = ROW_BOOKMARK;
                SimpleRecyclerView recyclerView2 = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);
                recyclerView.removeCells(i, recyclerView2.getItemCount() - 1);
                ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).addCell(new HomeLabelCell(new Triple(HomeActivity.this.getString(R.string.bookmark), "", false), null, 2, null));
                for (ApplicationItem item : bookmarkList) {

                    ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).addCell(new DAppItem(item, new DAppItem.ItemClickListener() {
                        @Override
                        public void onItemClick(@NotNull ApplicationItem item2) {
                            // Bookmarks are routed by type exactly like items in the dApp row.
                            handleAppClick(item2);
                        }
                    }));
                }
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void showTokens(@NotNull Pair<TomoWallet, ? extends List<AccountTokenViewModel>> viewModel) {
        // Builds one debug line per token with name, symbol and balance before the empty check, so
        // an empty result is still logged.
        String str = "";

        for (AccountTokenViewModel accountTokenViewModel : viewModel.getSecond()) {
            str = str + "\n" + accountTokenViewModel.getTokenName() + " - " + accountTokenViewModel.getTokenSymbol() + " - " + accountTokenViewModel.getTokenBalance();
        }
        AppLogger.Companion.logDebug("HomeActivity > displayTokenList > 373: " + str);

        AppLogger.Companion.logDebug("HomeActivity > displayTokenList > 373: " + "================\n\n");

        // An empty list leaves the token row showing its previous contents.
        if (viewModel.getSecond().isEmpty()) {
            return;
        }

        SimpleRecyclerView simpleRecyclerView = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);
        if ((simpleRecyclerView.getItemCount() > ROW_TOKEN_LIST) && ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).getCell(ROW_TOKEN_LIST) instanceof HomeAssetsListCell) {
            ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).updateCell(ROW_TOKEN_LIST, viewModel);
        }
    }

    @Override
    public void hideRefresh() {
        HomeView homeView = presenter;
        if (homeView != null) {
            homeView.refresh();
        }
    }

    @Override
    public void setLoading(final boolean show) {
        ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).post(new Runnable() {
            @Override
            @SuppressWarnings("ConstantConditions")
            public final void run() {
                if ((SwipeRefreshLayout) findCachedViewById(ResourceIds.swipeRefreshLayout) != null) {
                    ((SwipeRefreshLayout) findCachedViewById(ResourceIds.swipeRefreshLayout)).setRefreshing(show);
                }
            }
        });
    }

    @Nullable
    public final TransactionDetailSheet getTransactionDialog() {
        return this.transactionDialog;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void showReward(@NotNull HomeRewardViewModel data) {
        // The reward row is updated only when the model says it should be displayed; otherwise the
        // row keeps its previous model.
        if (data.isDisplayCell()) {
            SimpleRecyclerView simpleRecyclerView = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);
            if ((simpleRecyclerView.getItemCount() > ROW_BALANCE) && (((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).getCell(ROW_BALANCE) instanceof HomeRewardCell)) {
                ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).updateCell(ROW_BALANCE, data);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void showMenuBadge(boolean visible) {
        try {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar == null) {
                Intrinsics.throwNpe();
            }
            //noinspection ConstantConditions
            supportActionBar.setHomeAsUpIndicator(visible ? R.drawable.ic_group_1085 : R.drawable.ic_group_1085_2);
        } catch (Throwable th) {
            AppLogger.Companion.logWarning("HomeActivity > updateMenuIcon: " + th.getLocalizedMessage());
        }
    }

    public final void setTransactionDialog(@Nullable TransactionDetailSheet dialog) {
        this.transactionDialog = dialog;
    }

    @Override
    public void addDisposable(@NotNull Disposable disposable) {
        this.disposables.add(disposable);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void showWithdrawals(@NotNull WithdrawListViewModel share) {
        // Withdrawals update ROW_REWARD, the row that holds the withdrawal list, and only when
        // there is at least one item.
        if (share.getItems().size() > 0) {
            SimpleRecyclerView simpleRecyclerView = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);

            if ((simpleRecyclerView.getItemCount() > ROW_REWARD) && (((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).getCell(ROW_REWARD) instanceof WithdrawalListCell)) {
                ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).updateCell(ROW_REWARD, share);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void showDapps(@NotNull List<ApplicationItem> data) {
        int size = data.size();
        SimpleRecyclerView simpleRecyclerView = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);

        int itemCount = simpleRecyclerView.getItemCount();
        // Logs the incoming size, the current row count and the cell at ROW_DAPP before any check,
        // so an early call shows an item count at or below ROW_DAPP.
        AppLogger.Companion.logDebug("HomeActivity > displayDapps > 409: " + size + " " + itemCount + " " + ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).getCell(ROW_DAPP));

        if (data.size() > 0) {
            SimpleRecyclerView simpleRecyclerView2 = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);
            if ((simpleRecyclerView2.getItemCount() > ROW_DAPP) && (((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).getCell(ROW_DAPP) instanceof HomeDAppsListCell)) {
                ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).updateCell(ROW_DAPP, data);
            }
        }
    }

    /**
     * A map from view id to view, created lazily and filled by findCachedViewById.
     */
    private HashMap viewCache;

    @Override
    public View findCachedViewById(int i) {
        // Each view is looked up once and then read from the map. An id that findViewById cannot
        // find stores null, which reads back as a miss, so that id is searched again on every
        // call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void showError(@NotNull Exception e) {
    }

    @Override
    @NotNull
    public Context getContext() { return this; }

    @Override
    public void onResult(Object result) {
    }

    /**
     * Getters for the row indices. loadHomeContent's posted block adds its cells through these,
     * while the show methods read the constants directly; both give the same numbers.
     */
    public static final class Companion {

        private Companion() {
        }

        public final int getRowTokenList() {
            return HomeActivity.ROW_TOKEN_LIST;
        }

        public final int getRowDapp() {
            return HomeActivity.ROW_DAPP;
        }

        public final int getRowWalletHeader() {
            return HomeActivity.ROW_WALLET_HEADER;
        }

        public final int getRowBalance() {
            return HomeActivity.ROW_BALANCE;
        }

        public final int getRowTransaction() {
            return HomeActivity.ROW_TRANSACTION;
        }

        public final int getRowTrc21List() {
            return HomeActivity.ROW_TRC21_LIST;
        }

        public final int getRowReward() {
            return HomeActivity.ROW_REWARD;
        }

    }

}
