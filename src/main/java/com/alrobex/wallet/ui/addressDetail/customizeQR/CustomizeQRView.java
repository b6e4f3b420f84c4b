package com.alrobex.wallet.ui.addressDetail.customizeQR;

import com.alrobex.wallet.base.contract.LoadingView;

import kotlin.Triple;

/**
 * Content is three strings; the activity uses only the second and third.
 */
public interface CustomizeQRView extends LoadingView<Triple<? extends String, ? extends String, ? extends String>> {
}
