package com.alrobex.wallet.ui.addressDetail.customizeQR;

import com.alrobex.wallet.base.contract.LoadingView;

import kotlin.Triple;

/**
 * Content is three strings: the text shown, the URI encoded in the QR code, and an unused third.
 */
public interface CustomizeQRView extends LoadingView<Triple<? extends String, ? extends String, ? extends String>> {
}
