/*
 * Declares setup and two teardown hooks a component implements.
 */
package com.alrobex.wallet.base.contract;

public interface Lifecycle {

    void init();

    void close();

    void dispose();
}
