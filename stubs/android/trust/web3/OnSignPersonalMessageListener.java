// Stand-in for a listener of the web3 provider WebView library (not served): Web3View hands it the
// page's requests of this kind, taken through its JavaScript interface.
package trust.web3;

import trust.core.entity.Message;

public interface OnSignPersonalMessageListener {
    void onSignPersonalMessage(Message<String> message);
}
