package com.alrobex.wallet.ui.community

import android.os.Bundle
import app.home.asset.cell.ExternalLinkCell
import com.alrobex.wallet.base.BaseActivity
import com.jaychang.srv.SimpleRecyclerView
import com.zoidpay.zoidpaywallet.R

/**
 * The project's community channels, one row each; a tap opens the channel.
 */
class CommunityActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community)
        setupToolbar(true)
        setTitle(R.string.community)
        val recyclerView = findCachedViewById(R.id.recyclerView) as SimpleRecyclerView
        links().forEach { recyclerView.addCell(ExternalLinkCell(it)) }
    }

    private fun links(): List<CommunityModel> {
        val names = resources.getStringArray(R.array.community_urls)
        val texts = resources.getStringArray(R.array.community_texts)
        val icons = resources.obtainTypedArray(R.array.community_icons)
        val result = names.indices.map { i ->
            // Chat apps are opened outside, so their own app can take the link.
            CommunityModel(names[i], texts[i], icons.getResourceId(i, 0), !names[i].startsWith("https://wallet."))
        }
        icons.recycle()
        return result
    }
}
