/*
 * Last onboarding page, inflated from its own layout instead of the shared page builder. One
 * button opens the create-wallet screen and the other opens the import screen, each through its
 * router with this fragment's context; the page itself does nothing else.
 */
package com.alrobex.wallet.ui.onboarding.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.navigation.CreateWalletRouter
import app.navigation.ImportWalletRouter
import com.alrobex.wallet.base.BaseFragment
import com.zoidpay.zoidpaywallet.R

/**
 * The last page: create a new wallet or import one.
 */
class OnboardingPage4Fragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val page = inflater.inflate(R.layout.fragment_onboarding_page_4, container, false)
        page.findViewById<View>(R.id.btnCreateWallet).setOnClickListener {
            // requireContext is read at click time, when the fragment is attached because its view
            // is on screen.
            CreateWalletRouter().openCreateWallet(requireContext())
        }
        page.findViewById<View>(R.id.btnImportWallet).setOnClickListener {
            // The create button is on this page already.
            ImportWalletRouter().openImportWallet(requireContext(), false)
        }
        return page
    }

    companion object {
        fun newInstance() = OnboardingPage4Fragment()
    }
}
