/*
 * First onboarding page: its view comes from the shared page builder with the page-1 picture,
 * title and text, so changing this page means changing those resources or the shared layout.
 */
package com.alrobex.wallet.ui.onboarding.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alrobex.wallet.base.BaseFragment
import com.zoidpay.zoidpaywallet.R

class OnboardingPage1Fragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateOnboardingPage(inflater, container, R.drawable.onboarding_page_1, R.string.onboarding_title_1, R.string.onboarding_content_1)

    companion object {
        fun newInstance() = OnboardingPage1Fragment()
    }
}
