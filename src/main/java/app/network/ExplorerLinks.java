/*
 * Builds block-explorer links for addresses and transactions and opens links in an external app,
 * the store listing or an in-app web view. The URL formats come from NetworkConfig's explorer base
 * for the network id currently stored in preferences, so the same address yields a different link
 * after the network changes. Explorer is a stateless singleton. The web-view helpers use the
 * application instance as their context, while the intent helpers need the calling activity.
 */
package app.network;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.base.MainApplication;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExplorerLinks {
    public static final Explorer explorer = new Explorer();

    public static final class Explorer {
        private Explorer() {
        }

        @NotNull
        public String addressUrl(@NotNull String address) {
            // The format has a single %s slot after the base; for example, with stored network id
            // 5 and address 0xab, the result is the test-net explorer base followed by
            // address/0xab.
            String url = String.format(getAddressFormat(), Arrays.copyOf(new Object[]{address}, 1));
            return url;
        }

        @NotNull
        public String txUrl(@NotNull String txId) {
            String url = String.format(getTxFormat(), Arrays.copyOf(new Object[]{txId}, 1));
            return url;
        }

        @NotNull
        public String getAddressFormat() {
            return ExplorerLinks.getAddressUrlFormat();
        }

        @NotNull
        public String getTxFormat() {
            return ExplorerLinks.getTxUrlFormat();

        }

        public void openUrl(@NotNull BaseActivity activity, @Nullable String url) {
            // A null url is ignored; unlike openPlayStore, this method does not first check for an
            // app able to handle the url.
            if(url != null) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }

        public void openPlayStore(@NotNull BaseActivity activity) {
            Uri uri = Uri.parse("market://details?id=com.example.wallet");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen off the back stack once the user leaves it;
            // MULTIPLE_TASK together with NEW_DOCUMENT opens it as its own task entry.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            // resolveActivity returns null when no installed app accepts the market scheme; that
            // case falls back to the web store page, and then to a toast if no browser resolves
            // either.
            if(goToMarket.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(goToMarket);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.example.wallet"));
                if(i.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(i);
                } else {
                    Toast.makeText(activity, "No play store or browser app", Toast.LENGTH_LONG).show();

                }

            }
        }

        public void openWebUrl(@Nullable String url) {
            if(url != null) {
                // The application instance is passed as context, so this works without an activity
                // reference.
                new FinestWebView.Builder(MainApplication.getInstance()).show(url);
            }
        }

        /**
         * Unlike openWebUrl there is no null check here; the address is formatted into an explorer
         * link first.
         */
        public void openAddressInWebView(@NotNull String address) {
            String url = this.addressUrl(address);
            new FinestWebView.Builder(MainApplication.getInstance()).show(url);
        }

        public void openTxInWebView(@NotNull String txId) {
            String url = this.txUrl(txId);
            new FinestWebView.Builder(MainApplication.getInstance()).show(url);
        }
    }

    // The explorer base URL is read on each call, from the network selected at that time

    @NotNull
    public static final String getAddressUrlFormat() {
        return NetworkConfig.accessor.getTomoScanUrl() + "address/%s";
    }

    @NotNull
    public static final String getTxUrlFormat() {
        return NetworkConfig.accessor.getTomoScanUrl() + "txs/%s";
    }

}
