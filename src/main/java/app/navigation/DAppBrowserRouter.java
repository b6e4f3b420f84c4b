/*
 * Routes an application item either to the system browser or to the in-app dApp browser. For one
 * fixed name, matched without case, it fires an ACTION_VIEW intent on the item's URL; for every
 * other item it fills in a default URL when missing, serializes the item to JSON, logs an
 * open-application event for items of type "app", and passes the JSON and the deep-link flag as
 * extras. Any throwable raised along the way is rethrown unchanged.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amplitude.api.AmplitudeClient;
import com.google.gson.Gson;
import com.alrobex.wallet.model.pojo.application.ApplicationItem;
import com.alrobex.wallet.ui.dAppBrowser.DAppBrowserActivity;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import app.analytics.events.EventNames;
import app.wallet.util.AppConstants;
import app.wallet.core.util.AppLogger;

public final class DAppBrowserRouter {
   public static final String getDataKey() {
      return DATA_KEY;
   }

   public static final String getFromDeepLinkKey() {
      return FROM_DEEP_LINK_KEY;
   }

   @NotNull
   private static final String DATA_KEY = "ARGS_DATA";
   @NotNull
   private static final String FROM_DEEP_LINK_KEY = "ARGS_FROM_DEEP_LINK";
   @NotNull
   public static final Companion Companion = new Companion();

   public DAppBrowserRouter() {
   }

   // Applies the default arguments selected by the mask.
   public static void openDAppDefault$default(DAppBrowserRouter router, Context context, ApplicationItem item, boolean fromDeepLink, int mask, Object marker) {
      // Bit 4 marks fromDeepLink, the third argument, as omitted, so it defaults to false.
      if ((mask & 4) != 0) {
         fromDeepLink = false;
      }

      router.openDApp(context, item, fromDeepLink);
   }

   public final void openDApp(@NotNull Context context, @NotNull ApplicationItem data, boolean fromDeepLink) {
      try {
         // StringsKt.equals with ignoreCase true accepts a null name and then returns false, so
         // such items take the in-app path.
         boolean external = kotlin.text.StringsKt.equals(data.getName(), "changelly", true);
         if (external) {
            // No Activity class is named here, so the system picks whichever app handles the
            // parsed URL.
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(data.getUrl())));
         } else {
            AppLogger.Companion.log("DAppBrowserRouter > open > 28: " + data);
            Intent intent = new Intent(context, DAppBrowserActivity.class);
            CharSequence url = data.getUrl();
            // A null or empty URL is replaced in the item itself before serialization, so the
            // default URL ends up in the JSON and the caller's object is changed as well.
            if (url == null || url.length() == 0) {
               data.setUrl(AppConstants.INSTANCE.getDappUrl());
            }

            intent.putExtra(getDataKey(), (new Gson()).toJson(data));
            String type = data.getType();
            if (type != null) {
               // The case labels are the hash codes of "app" and "full"; the equals check inside
               // each case rules out another string that happens to share the hash.
               switch(type.hashCode()) {
               case 96801:
                  if (type.equals("app")) {
                     // The event properties carry the item's name and URL, read after the default
                     // URL may already have been filled in.
                     JSONObject event = new JSONObject();
                     event.put("name", data.getName());
                     event.put("url", data.getUrl());
                     EventNames.Companion events = EventNames.Companion;
                     AmplitudeClient amplitude = events.getAmplitude();
                     if (amplitude != null) {
                        amplitude.logEvent(events.getOpenApplication(), event);
                     }
                  }
                  break;
               case 3154575:
                  type.equals("full");
                  break;
               default:
                  break;
               }
            }

            intent.putExtra(getFromDeepLinkKey(), fromDeepLink);
            context.startActivity(intent);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public static final class Companion {
      private Companion() {
      }

      @NotNull
      public final String getDataKey() {
         return DAppBrowserRouter.getDataKey();
      }

      @NotNull
      public final String getFromDeepLinkKey() {
         return DAppBrowserRouter.getFromDeepLinkKey();
      }
   }
}
