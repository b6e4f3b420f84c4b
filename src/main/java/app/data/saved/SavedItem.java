/*
 * Serializable holder for a saved page: url, title, thumbnail, time added, who added it, chain id
 * and RPC endpoint. Every field starts non-null, with empty strings, dateAdded 0, chainId 88 and
 * rpcUrl read from NetworkConfig. addedBy and rpcUrl have setters but no getters, so outside this
 * class they appear only in toString.
 */
package app.data.saved;

import app.eth.util.NetworkConfig;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public final class SavedItem implements Serializable {

    @NotNull
    private String url = "";
    @NotNull
    private String title = "";
    @NotNull
    private String thumbs = "";
    /**
     * No default time is set; it stays 0 until setDateAdded is called.
     */
    private long dateAdded;
    @NotNull
    private String addedBy = "";
    private int chainId = 88;
    @NotNull
    private String rpcUrl = NetworkConfig.INSTANCE.getTomoRpcUrl();

    public final int getChainId() {
        return this.chainId;
    }

    public final long getDateAdded() {
        return this.dateAdded;
    }

    @NotNull
    public final String getThumbs() {
        return this.thumbs;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    public final void setAddedBy(@NotNull String addedBy) {
        this.addedBy = addedBy;
    }

    public final void setChainId(int chainId) {
        this.chainId = chainId;
    }

    public final void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public final void setRpcUrl(@NotNull String rpcUrl) {
        this.rpcUrl = rpcUrl;
    }

    public final void setThumbs(@NotNull String thumbs) {
        this.thumbs = thumbs;
    }

    public final void setTitle(@NotNull String title) {
        this.title = title;
    }

    public final void setUrl(@NotNull String url) {
        this.url = url;
    }

    @Override
    @NotNull
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not; url "a", title "b" and
        // defaults elsewhere give SavedItem(url='a', title='b', thumbs='', dateAdded=0,
        // addedBy='', chainId=88, rpcUrl='...').
        StringBuilder sb = new StringBuilder("SavedItem(url='");
        sb.append(this.url);
        sb.append("', title='");
        sb.append(this.title);
        sb.append("', thumbs='");
        sb.append(this.thumbs);
        sb.append("', dateAdded=");
        sb.append(this.dateAdded);
        sb.append(", addedBy='");
        sb.append(this.addedBy);
        sb.append("', chainId=");
        sb.append(this.chainId);
        sb.append(", rpcUrl='");
        sb.append(this.rpcUrl);
        sb.append("')");
        return sb.toString();
    }
}
