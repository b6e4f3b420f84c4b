package com.alrobex.wallet.model.pojo.message

import androidx.annotation.Keep

/**
 * Reply of api/mainnet; nothing reads its fields.
 */
@Keep
class MainNetAlert
