/*
 * Provides alpha and transform properties on platform versions older than Honeycomb, where views
 * lack them. A zero-length animation that stays applied after finishing is attached to the view
 * and reapplied on every draw. `forView` keeps one such animation per view. Setters store the new
 * value and invalidate the affected area. On each frame, `applyTransformation` rebuilds the matrix
 * from the stored rotation, scale, pivot and translation.
 */
package app.view.compat.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class TransformAnimation extends Animation {
  /**
   * True below API level 11. The value is parsed from the string `Build.VERSION.SDK`.
   */
  public static final boolean legacyAnimation =
    Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

  /**
   * Weak keys let a view be garbage-collected even while its animation is cached.
   */
  private static final WeakHashMap<View, TransformAnimation> animationCache =
    new WeakHashMap<View, TransformAnimation>();

  private final Camera camera = new Camera();
  /**
   * A weak reference avoids holding the view alive. Every method that reads it does nothing when
   * it has been cleared.
   */
  private final WeakReference<View> viewRef;

  private float rotationX, rotationY, rotationZ;
  private float translationX, translationY;
  private float scaleX = 1f, scaleY = 1f;
  private float alpha = 1f;
  private float pivotX, pivotY;
  private boolean hasPivot;

  private final RectF bounds = new RectF();
  private final RectF dirtyRect = new RectF();
  private final Matrix matrix = new Matrix();

  private TransformAnimation(View view) {
    // Zero duration with fill-after means the animation completes at once but its transformation
    // keeps being applied on every draw.
    setDuration(0);
    setFillAfter(true);
    view.setAnimation(this);
    viewRef = new WeakReference<View>(view);
  }

  private void computeBounds(RectF outBounds, View view) {
    // Starts from the view's own rectangle, maps it through the current transform, then shifts it
    // by the view's left and top into parent coordinates.
    outBounds.set(0, 0, view.getWidth(), view.getHeight());
    Matrix m = matrix;
    m.reset();
    applyMatrix(m, view);
    m.mapRect(outBounds);
    outBounds.offset(view.getLeft(), view.getTop());
    // Make sure 'right' is always the larger value
    if (outBounds.right < outBounds.left) {
      float f = outBounds.right;
      outBounds.right = outBounds.left;
      outBounds.left = f;
    }
    // Make sure 'bottom' is always the larger value
    if (outBounds.bottom < outBounds.top) {
      float f = outBounds.bottom;
      outBounds.bottom = outBounds.top;
      outBounds.top = f;
    }
  }

  private void invalidateBounds() {
    View v = viewRef.get();
    // Without a parent there is nothing to invalidate, since the area is given in parent
    // coordinates.
    if (v == null || v.getParent() == null) return;
    RectF dirtyRect = this.dirtyRect;
    computeBounds(dirtyRect, v);
    // Combines the new transformed bounds with the old ones saved by `updateBounds`, so the parent
    // redraws both the area the view left and the area it now covers.
    dirtyRect.union(bounds);
    ((View) v.getParent()).invalidate(
      (int) Math.floor(dirtyRect.left),
      (int) Math.floor(dirtyRect.top),
      (int) Math.ceil(dirtyRect.right),
      (int) Math.ceil(dirtyRect.bottom)
    );
  }

  /**
   * Must run before a property changes so that `bounds` holds the pre-change area that
   * `invalidateBounds` later merges in.
   */
  private void updateBounds() {
    View view = viewRef.get();
    if (view != null) {
      RectF bounds = this.bounds;
      computeBounds(bounds, view);
    }
  }

  private void applyMatrix(Matrix m, View view) {
    float width = view.getWidth();
    float height = view.getHeight();

    // With no explicit pivot, the view's centre is used.
    float pivotX = this.hasPivot ? this.pivotX : width / 2f;
    float pivotY = this.hasPivot ? this.pivotY : height / 2f;

    float rotationX = this.rotationX;
    float rotationY = this.rotationY;
    float rotationZ = this.rotationZ;
    if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
      Camera c = camera;
      c.save();
      c.rotateX(rotationX);
      c.rotateY(rotationY);
      c.rotateZ(-rotationZ);
      // `getMatrix` overwrites `m` with the camera rotation. The pre- and post-translations then
      // make the rotation happen about the pivot rather than the origin.
      c.getMatrix(m);
      c.restore();
      m.preTranslate(-pivotX, -pivotY);
      m.postTranslate(pivotX, pivotY);
    }

    float scaleX = this.scaleX;
    float scaleY = this.scaleY;
    if (scaleX != 1.0f || scaleY != 1.0f) {
      m.postScale(scaleX, scaleY);
      float sPivotX = pivotX / width;
      float sPivotY = pivotY / height;
      // Moves the pivot back to its unscaled position. For example, with width 100, pivot 50 and
      // `scaleX` 2, scaling moves the pivot to 100, and dx = 0.5 × (200 − 100) = 50 shifts it back
      // to 50.
      float dx = sPivotX * (width * scaleX - width);
      float dy = sPivotY * (height * scaleY - height);
      m.postTranslate(-dx, -dy);
    }

    // Translation comes last, so it is applied in parent units and is not scaled or rotated.
    m.postTranslate(translationX, translationY);
  }

  public static TransformAnimation forView(View view) {
    WeakHashMap<View, TransformAnimation> cache = animationCache;
    TransformAnimation anim = cache.get(view);
    // A new instance is made when none is cached, or when the view's current animation has been
    // replaced by another, because the cached one then no longer affects drawing.
    if (anim == null || anim != view.getAnimation()) {
      anim = new TransformAnimation(view);
      cache.put(view, anim);
    }
    return anim;
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    View v = viewRef.get();
    if (v != null) {
      // Called by the animation framework for each draw, applying the stored alpha and the rebuilt
      // matrix to the view.
      t.setAlpha(alpha);
      Matrix m = t.getMatrix();
      applyMatrix(m, v);
    }
  }

  public void setAlpha(float alpha) {
    if (this.alpha != alpha) {
      this.alpha = alpha;
      View view = viewRef.get();
      // Alpha does not change the covered area, so invalidating the view itself is enough.
      if (view != null) view.invalidate();
    }
  }

  public void setTranslationY(float translationY) {
    if (this.translationY != translationY) {
      // Bounds are captured before the value changes and invalidated after, so both the old and
      // new positions are redrawn.
      updateBounds();
      this.translationY = translationY;
      invalidateBounds();
    }
  }
}
