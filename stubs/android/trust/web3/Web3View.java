// Stand-in for trust.web3.Web3View of the web3 provider WebView library (not served). A WebView
// that injects an EIP-1193 provider (window.ethereum) into each page: accounts and chain id are
// answered from init(), the sign requests (eth_sign, personal_sign, eth_signTypedData*,
// eth_sendTransaction) come back through the JavaScript interface "walletBridge" to the listeners
// set here, other calls go to the RPC URL. The app answers through the onSign* methods, which post
// the result or the error back to the page under the request id (leafPosition).
package trust.web3;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.math.BigInteger;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import trust.core.entity.Address;
import trust.core.entity.Message;
import trust.core.entity.Transaction;
import trust.core.entity.TypedData;

public class Web3View extends WebView {
    public static final String BRIDGE_NAME = "walletBridge";

    public interface OnSslErrorListener {
        void onSslError(SslErrorHandler handler, SslError error);
    }

    public interface OnHttpAuthRequestListener {
        void onHttpAuthRequest(String host, String realm, HttpAuthHandler handler);
    }

    public interface PageStateListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }

    private String walletAddress = "";
    private String rpcUrl = "";
    private int chainId;
    private volatile String pageUrl = "";

    private OnSignMessageListener signMessageListener;
    private OnSignPersonalMessageListener signPersonalMessageListener;
    private OnSignTypedMessageListener signTypedMessageListener;
    private OnSignTransactionListener signTransactionListener;
    private OnSslErrorListener sslErrorListener;
    private OnHttpAuthRequestListener httpAuthListener;
    private PageStateListener pageStateListener;

    public Web3View(Context context) {
        super(context);
        setUp();
    }

    public Web3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    private void setUp() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        super.setWebViewClient(new Client());
    }

    /** The account, RPC URL and chain the injected provider answers with. */
    public void init(String address, String rpcUrl, byte chainId) {
        this.walletAddress = address == null ? "" : address;
        this.rpcUrl = rpcUrl == null ? "" : rpcUrl;
        this.chainId = chainId & 0xff;
    }

    @Override
    public void loadUrl(String url) {
        pageUrl = url == null ? "" : url;
        super.loadUrl(url);
    }

    public String getWalletAddress() {
        return walletAddress;
    }

    public String getRpcUrl() {
        return rpcUrl;
    }

    public int getChainId() {
        return chainId;
    }

    public void setOnSignMessageListener(OnSignMessageListener listener) {
        signMessageListener = listener;
    }

    public void setOnSignPersonalMessageListener(OnSignPersonalMessageListener listener) {
        signPersonalMessageListener = listener;
    }

    public void setOnSignTypedMessageListener(OnSignTypedMessageListener listener) {
        signTypedMessageListener = listener;
    }

    public void setOnSignTransactionListener(OnSignTransactionListener listener) {
        signTransactionListener = listener;
    }

    public void setSSLErrorListener(OnSslErrorListener listener) {
        sslErrorListener = listener;
    }

    public void setHttpAuthenticationListener(OnHttpAuthRequestListener listener) {
        httpAuthListener = listener;
    }

    public void setFaviconListener(PageStateListener listener) {
        pageStateListener = listener;
    }

    public void onSignMessageSuccessful(Message<?> message, String signature) {
        answer(message.leafPosition, signature, null);
    }

    public void onSignPersonalMessageSuccessful(Message<?> message, String signature) {
        answer(message.leafPosition, signature, null);
    }

    public void onSignTransactionSuccessful(Transaction transaction, String hash) {
        answer(transaction.leafPosition, hash, null);
    }

    public void onSignError(Message<?> message, String error) {
        answer(message.leafPosition, null, error == null ? "Error" : error);
    }

    public void onSignError(Transaction transaction, String error) {
        answer(transaction.leafPosition, null, error == null ? "Error" : error);
    }

    public void onSignCancel(Message<?> message) {
        answer(message.leafPosition, null, "User canceled");
    }

    public void onSignCancel(Transaction transaction) {
        answer(transaction.leafPosition, null, "User canceled");
    }

    private void answer(long id, String result, String error) {
        String script = "window.ethereum && window.ethereum.answer(" + id + ", "
                + (result == null ? "null" : JSONObject.quote(result)) + ", "
                + (error == null ? "null" : JSONObject.quote(error)) + ");";
        post(() -> evaluateJavascript(script, null));
    }

    private void injectProvider() {
        evaluateJavascript(String.format(PROVIDER_SCRIPT, JSONObject.quote(walletAddress),
                JSONObject.quote(rpcUrl), chainId, BRIDGE_NAME), null);
    }

    private final class Client extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageUrl = url == null ? "" : url;
            injectProvider();
            if (pageStateListener != null) pageStateListener.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            injectProvider();
            if (pageStateListener != null) pageStateListener.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (sslErrorListener != null) sslErrorListener.onSslError(handler, error);
            else handler.cancel();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if (httpAuthListener != null) httpAuthListener.onHttpAuthRequest(host, realm, handler);
            else handler.cancel();
        }
    }

    /** Called by the injected provider, off the main thread; answers go back through answer(). */
    private final class Bridge {
        @JavascriptInterface
        public void signMessage(long id, String data) {
            if (signMessageListener == null) answer(id, null, "eth_sign is not supported");
            else signMessageListener.onSignMessage(new Message<>(data, pageUrl, id));
        }

        @JavascriptInterface
        public void signPersonalMessage(long id, String data) {
            if (signPersonalMessageListener == null) answer(id, null, "personal_sign is not supported");
            else signPersonalMessageListener.onSignPersonalMessage(new Message<>(data, pageUrl, id));
        }

        /** data: the typed-data JSON, an array of {type, name, value} or an EIP-712 object. */
        @JavascriptInterface
        public void signTypedMessage(long id, String data) {
            try {
                if (signTypedMessageListener == null) throw new JSONException("eth_signTypedData is not supported");
                Object json = new JSONTokener(data).nextValue();
                TypedData[] entries;
                if (json instanceof JSONArray) {
                    JSONArray array = (JSONArray) json;
                    entries = new TypedData[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        entries[i] = new TypedData(item.optString("name"), item.optString("type"), item.opt("value"));
                    }
                } else {
                    JSONObject object = (JSONObject) json;
                    entries = new TypedData[object.length()];
                    int i = 0;
                    for (Iterator<String> keys = object.keys(); keys.hasNext(); i++) {
                        String key = keys.next();
                        entries[i] = new TypedData(key, "json", object.get(key).toString());
                    }
                }
                signTypedMessageListener.onSignTypedMessage(new Message<>(entries, pageUrl, id));
            } catch (JSONException | ClassCastException e) {
                answer(id, null, e.getMessage());
            }
        }

        /** data: the JSON of the eth_sendTransaction parameter (hex quantities). */
        @JavascriptInterface
        public void signTransaction(long id, String data) {
            try {
                if (signTransactionListener == null) throw new JSONException("eth_sendTransaction is not supported");
                JSONObject tx = new JSONObject(data);
                BigInteger gas = quantity(tx.optString("gas", tx.optString("gasLimit")));
                BigInteger nonce = quantity(tx.optString("nonce"));
                signTransactionListener.onSignTransaction(new Transaction(
                        new Address(tx.optString("to")), null, quantity(tx.optString("value")),
                        quantity(tx.optString("gasPrice")), gas == null ? 0 : gas.longValue(),
                        nonce == null ? -1 : nonce.longValue(), tx.optString("data", tx.optString("input")), id));
            } catch (JSONException | RuntimeException e) {
                answer(id, null, e.getMessage());
            }
        }

        private BigInteger quantity(String hex) {
            if (hex == null || hex.isEmpty()) return null;
            return hex.startsWith("0x") ? new BigInteger(hex.substring(2), 16) : new BigInteger(hex);
        }
    }

    /** Arguments: address, RPC URL (both JSON strings), chain id, bridge name. */
    private static final String PROVIDER_SCRIPT = "(function () {\n"
            + "  if (window.ethereum && window.ethereum.isWalletBridge) return;\n"
            + "  var address = %1$s, rpcUrl = %2$s, chainId = %3$d, bridge = window.%4$s;\n"
            + "  var pending = {}, nextId = 1;\n"
            + "  function ask(method, arg) {\n"
            + "    return new Promise(function (resolve, reject) {\n"
            + "      var id = nextId++;\n"
            + "      pending[id] = {resolve: resolve, reject: reject};\n"
            + "      bridge[method](id, arg);\n"
            + "    });\n"
            + "  }\n"
            + "  function rpc(method, params) {\n"
            + "    return fetch(rpcUrl, {method: 'POST', headers: {'Content-Type': 'application/json'},\n"
            + "        body: JSON.stringify({jsonrpc: '2.0', id: nextId++, method: method, params: params})})\n"
            + "      .then(function (r) { return r.json(); })\n"
            + "      .then(function (j) { if (j.error) throw j.error; return j.result; });\n"
            + "  }\n"
            + "  function isAddress(v) { return typeof v === 'string' && v.toLowerCase() === address.toLowerCase(); }\n"
            + "  function request(args) {\n"
            + "    var p = args.params || [];\n"
            + "    switch (args.method) {\n"
            + "      case 'eth_accounts': case 'eth_requestAccounts': return Promise.resolve(address ? [address] : []);\n"
            + "      case 'eth_coinbase': return Promise.resolve(address);\n"
            + "      case 'eth_chainId': return Promise.resolve('0x' + chainId.toString(16));\n"
            + "      case 'net_version': return Promise.resolve(String(chainId));\n"
            + "      case 'eth_sign': return ask('signMessage', p[1]);\n"
            + "      case 'personal_sign': return ask('signPersonalMessage', isAddress(p[0]) ? p[1] : p[0]);\n"
            + "      case 'eth_signTypedData': case 'eth_signTypedData_v3': case 'eth_signTypedData_v4':\n"
            + "        var data = isAddress(p[0]) ? p[1] : p[0];\n"
            + "        return ask('signTypedMessage', typeof data === 'string' ? data : JSON.stringify(data));\n"
            + "      case 'eth_sendTransaction': return ask('signTransaction', JSON.stringify(p[0]));\n"
            + "      default: return rpc(args.method, p);\n"
            + "    }\n"
            + "  }\n"
            + "  var provider = {\n"
            + "    isWalletBridge: true, chainId: '0x' + chainId.toString(16), selectedAddress: address,\n"
            + "    request: request,\n"
            + "    enable: function () { return request({method: 'eth_requestAccounts'}); },\n"
            + "    sendAsync: function (payload, cb) {\n"
            + "      request(payload).then(function (r) { cb(null, {id: payload.id, jsonrpc: '2.0', result: r}); },\n"
            + "        function (e) { cb(e, null); });\n"
            + "    },\n"
            + "    send: function (a, b) {\n"
            + "      if (typeof a === 'string') return request({method: a, params: b});\n"
            + "      if (typeof b === 'function') return provider.sendAsync(a, b);\n"
            + "      return {id: a.id, jsonrpc: '2.0', result: a.method === 'eth_chainId' ? provider.chainId\n"
            + "        : a.method === 'net_version' ? String(chainId) : (address ? [address] : [])};\n"
            + "    },\n"
            + "    on: function () { return provider; },\n"
            + "    removeListener: function () { return provider; },\n"
            + "    answer: function (id, result, error) {\n"
            + "      var p = pending[id];\n"
            + "      if (!p) return;\n"
            + "      delete pending[id];\n"
            + "      if (error !== null) p.reject({code: 4001, message: error}); else p.resolve(result);\n"
            + "    }\n"
            + "  };\n"
            + "  window.ethereum = provider;\n"
            + "  window.web3 = {currentProvider: provider};\n"
            + "})();\n";
}
