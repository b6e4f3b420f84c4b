/*
 * Fills one plain onboarding page from a shared layout by giving its image, title and text views
 * the passed resource ids. Pages 1 to 3 call it from onCreateView.
 */
package com.alrobex.wallet.ui.onboarding.pages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zoidpay.zoidpaywallet.R

/**
 * One of the three introduction pages: a picture, a title and a text.
 */
internal fun inflateOnboardingPage(
    inflater: LayoutInflater,
    container: ViewGroup?,
    @DrawableRes image: Int,
    @StringRes title: Int,
    @StringRes content: Int
): View {
    // False keeps the page unattached, so the fragment system can add it to the container itself.
    val page = inflater.inflate(R.layout.fragment_onboarding_page, container, false)
    page.findViewById<ImageView>(R.id.imgOnboarding).setImageResource(image)
    page.findViewById<TextView>(R.id.txtOnboardingTitle).setText(title)
    page.findViewById<TextView>(R.id.txtOnboardingContent).setText(content)
    return page
}
