/*
 * Sets alpha and vertical translation on a view through one of two paths, chosen by
 * `TransformAnimation.legacyAnimation`. On older platform versions, where that flag is true, the
 * values go to a per-view `TransformAnimation`. Otherwise the view's own property setters are
 * called directly.
 */
package app.view.compat;

import android.view.View;

import app.view.compat.animation.TransformAnimation;

public final class ViewPropertyHelper {
  public static void setAlpha(View view, float alpha) {
    if (TransformAnimation.legacyAnimation) {
      TransformAnimation.forView(view).setAlpha(alpha);
    } else {
      LegacyViewProperties.applyAlpha(view, alpha);
    }
  }

  public static void setTranslationY(View view, float translationY) {
    if (TransformAnimation.legacyAnimation) {
      TransformAnimation.forView(view).setTranslationY(translationY);
    } else {
      LegacyViewProperties.applyTranslationY(view, translationY);
    }
  }

  /**
   * Calls the platform `View` setters directly, and is used only when `legacyAnimation` is false.
   */
  private static final class LegacyViewProperties {
    static void applyAlpha(View view, float alpha) {
      view.setAlpha(alpha);
    }

    static void applyTranslationY(View view, float translationY) {
      view.setTranslationY(translationY);
    }
  }
}
