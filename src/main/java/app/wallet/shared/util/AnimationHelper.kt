package app.wallet.shared.util

import android.animation.ValueAnimator
import android.view.View

/**
 * Animates a view's height to a given size in pixels: expand opens it to that height, collapse
 * shrinks it to that height. A duration of 0 sets the height at once.
 */
object AnimationHelper {

    fun expand(view: View, durationMs: Int, heightPx: Int) = animateHeight(view, durationMs, heightPx)

    fun collapse(view: View, durationMs: Int, heightPx: Int) = animateHeight(view, durationMs, heightPx)

    private fun animateHeight(view: View, durationMs: Int, heightPx: Int) {
        val params = view.layoutParams ?: return
        ValueAnimator.ofInt(view.height, heightPx).apply {
            duration = durationMs.toLong()
            addUpdateListener {
                params.height = it.animatedValue as Int
                view.layoutParams = params
            }
            start()
        }
    }
}
