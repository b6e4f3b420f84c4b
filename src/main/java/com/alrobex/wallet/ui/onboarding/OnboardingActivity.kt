/*
 * Shows a four-page onboarding pager with a row of dot indicators, and records in AppPreferences
 * once the user has reached the last page. onCreate builds the dots, wires the page listener, sets
 * the adapter, and only then picks the start page from the stored flag. A user who has already
 * finished starts on the fourth page with swiping turned off.
 */
package com.alrobex.wallet.ui.onboarding

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.wallet.util.DeviceUtil
import app.wallet.util.AppPreferences
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.DisabledViewPager
import com.alrobex.wallet.ui.onboarding.pages.OnboardingPage1Fragment
import com.alrobex.wallet.ui.onboarding.pages.OnboardingPage2Fragment
import com.alrobex.wallet.ui.onboarding.pages.OnboardingPage3Fragment
import com.alrobex.wallet.ui.onboarding.pages.OnboardingPage4Fragment
import com.zoidpay.zoidpaywallet.R

class OnboardingActivity : BaseActivity() {

    private lateinit var pagerAdapter: OnboardingPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding)

        pagerAdapter = OnboardingPagerAdapter(supportFragmentManager)
        val containerDot = findViewById<LinearLayout>(R.id.containerDot)
        val pager = findViewById<DisabledViewPager>(R.id.viewpager)

        // One dot is built per pager page, so the count of four here must match getCount and the
        // indexes used in onPageSelected. The first page is shown at start, so its dot is marked
        // active straight after the loop, before any page change fires.
        for (i in 0..3) {
            val image = ImageView(this)
            val margin = DeviceUtil.dpToPx(4)
            val size = DeviceUtil.dpToPx(8)
            val layoutParams = LinearLayout.LayoutParams(size, size).apply {
                setMargins(margin, 0, margin, 0)
            }
            image.layoutParams = layoutParams
            image.setImageResource(R.drawable.onboarding_dot)
            containerDot.addView(image)
        }
        (containerDot.getChildAt(0) as ImageView).setImageResource(R.drawable.onboarding_dot_active)
        pager.setPageTransformer(false, OnboardingPageTransformer())
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) { }

            override fun onPageSelected(position: Int) {
                // The last page hides the indicator row. On every other page the dots are reset
                // and then only the dot at position is marked active; for example, position 1
                // marks only the second dot.
                containerDot.visibility = if (position == 3) View.GONE else View.VISIBLE
                for (j in 0..2) {
                    (containerDot.getChildAt(j) as ImageView).setImageResource(R.drawable.onboarding_dot)
                }
                if (position < 3) {
                    (containerDot.getChildAt(position) as ImageView).setImageResource(R.drawable.onboarding_dot_active)
                } else {
                    // The pages have been seen once they reach the last one.
                    AppPreferences.init(this@OnboardingActivity).setShowOnboarding(false)
                }
            }

            override fun onPageScrollStateChanged(i: Int) { }
        })
        pager.adapter = pagerAdapter

        // A returning user lands on the fourth page with paging disabled, so the earlier pages
        // cannot be reached by swiping. A first-time user starts on page one and can swipe freely.
        if (AppPreferences.init(this).getShowOnboarding()) {
            pager.currentItem = 0
            pager.setPagingEnabled(true)
        } else {
            pager.currentItem = 3
            pager.setPagingEnabled(false)
        }
    }

    /**
     * Maps pager positions to page fragments. Any index from 3 up yields the fourth page, and
     * getCount keeps the pager to indexes 0 to 3.
     */
    class OnboardingPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(i: Int): Fragment {
            return when (i) {
                0 -> OnboardingPage1Fragment.newInstance()
                1 -> OnboardingPage2Fragment.newInstance()
                2 -> OnboardingPage3Fragment.newInstance()
                else -> OnboardingPage4Fragment.newInstance()
            }
        }

        override fun getCount(): Int {
            return 4
        }
    }
}
