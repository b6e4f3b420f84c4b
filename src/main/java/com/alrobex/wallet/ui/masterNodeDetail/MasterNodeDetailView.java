/*
 * Declares the state a node-detail screen exposes: an ExpandState and a ChartPeriod, each readable
 * and writable, plus setting expansion and hiding loading.
 */
package com.alrobex.wallet.ui.masterNodeDetail;

import app.wallet.util.AppConstants;

import com.alrobex.wallet.base.contract.Lifecycle;

import org.jetbrains.annotations.NotNull;

public interface MasterNodeDetailView extends Lifecycle {
   @NotNull
   AppConstants.ExpandState getNodeState();

   void setNodeState(@NotNull AppConstants.ExpandState state);

   @NotNull
   AppConstants.ChartPeriod getNodeStatus();

   void setNodeStatus(@NotNull AppConstants.ChartPeriod period);

   void setExpanded(boolean expanded);

   void hideLoading();
}
