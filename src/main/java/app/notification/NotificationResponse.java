/*
 * Immutable holder for one notification with eleven nullable fields, of which only contents,
 * linkTo and title have getters. Three constructors feed one another: the no-argument form calls
 * the mask form with every bit set, and the mask form calls the full constructor with the masked
 * arguments replaced by null. equals, hashCode and toString all walk the fields in the full
 * constructor's parameter order, so a field added there must be added to all three.
 */
package app.notification;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NotificationResponse {
    @Nullable
    private final String contents;
    @Nullable
    private final String createdAt;
    @Nullable
    private final String id;
    @Nullable
    private final Boolean isPush;
    @Nullable
    private final LinkPreview linkPreview;
    @Nullable
    private final String linkTo;
    @Nullable
    private final String shortDescription;
    @Nullable
    private final String tag;
    @Nullable
    private final String title;
    @Nullable
    private final String type;
    @Nullable
    private final String updatedAt;

    /**
     * Parameter order differs from field declaration order; callers passing arguments by position
     * must follow this list, not the fields above.
     */
    public NotificationResponse(@Nullable String createdAt, @Nullable Boolean isPush, @Nullable String linkTo, @Nullable String shortDescription, @Nullable String id, @Nullable String title, @Nullable String tag, @Nullable String contents, @Nullable String type, @Nullable String updatedAt, @Nullable LinkPreview linkPreview) {
        this.createdAt = createdAt;
        this.isPush = isPush;
        this.linkTo = linkTo;
        this.shortDescription = shortDescription;
        this.id = id;
        this.title = title;
        this.tag = tag;
        this.contents = contents;
        this.type = type;
        this.updatedAt = updatedAt;
        this.linkPreview = linkPreview;
    }

    @Nullable
    public final String getContents() {
        return this.contents;
    }

    @Nullable
    public final String getLinkTo() {
        return this.linkTo;
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    // Each set bit in mask replaces the matching argument with null
    public NotificationResponse(String createdAt, Boolean isPush, String linkTo, String shortDescription, String id, String title, String tag, String contents, String type, String updatedAt, LinkPreview linkPreview, int mask, DefaultConstructorMarker marker) {
        // Bit values follow the parameter order: 1 createdAt, 2 isPush, 4 linkTo, up to 1024
        // linkPreview. Example: mask 5 is 1 plus 4, so createdAt and linkTo become null and the
        // rest pass through. The marker argument is not read.
        this((mask & 1) != 0 ? null : createdAt, (mask & 2) != 0 ? null : isPush, (mask & 4) != 0 ? null : linkTo, (mask & 8) != 0 ? null : shortDescription, (mask & 16) != 0 ? null : id, (mask & 32) != 0 ? null : title, (mask & 64) != 0 ? null : tag, (mask & 128) != 0 ? null : contents, (mask & 256) != 0 ? null : type, (mask & 512) != 0 ? null : updatedAt, (mask & 1024) != 0 ? (LinkPreview) null : linkPreview);
    }

    public NotificationResponse() {
        // 2047 is 2^11 − 1, setting all eleven bits, so every field ends up null.
        this((String) null, (Boolean) null, (String) null, (String) null, (String) null, (String) null, (String) null, (String) null, (String) null, (String) null, (LinkPreview) null, 2047, (DefaultConstructorMarker) null);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // The same reference is equal at once; otherwise the type check also rejects null.
        if (this != obj) {
            if (obj instanceof NotificationResponse) {
                NotificationResponse other = (NotificationResponse) obj;
                // Intrinsics.areEqual treats two nulls as equal, and linkPreview is compared with
                // LinkPreview's identity equals.
                if (!Intrinsics.areEqual(this.createdAt, other.createdAt) || !Intrinsics.areEqual(this.isPush, other.isPush) || !Intrinsics.areEqual(this.linkTo, other.linkTo) || !Intrinsics.areEqual(this.shortDescription, other.shortDescription) || !Intrinsics.areEqual(this.id, other.id) || !Intrinsics.areEqual(this.title, other.title) || !Intrinsics.areEqual(this.tag, other.tag) || !Intrinsics.areEqual(this.contents, other.contents) || !Intrinsics.areEqual(this.type, other.type) || !Intrinsics.areEqual(this.updatedAt, other.updatedAt) || !Intrinsics.areEqual(this.linkPreview, other.linkPreview)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String createdAt = this.createdAt;
        int linkPreviewHash = 0;
        // Each step adds a field's hash, with 0 for null, then multiplies by 31. An all-null
        // instance hashes to 0, consistent with all-null instances being equal.
        int hashCode = (createdAt != null ? createdAt.hashCode() : 0) * 31;
        Boolean isPush = this.isPush;
        int hashCode2 = (hashCode + (isPush != null ? isPush.hashCode() : 0)) * 31;
        String linkTo = this.linkTo;
        int hashCode3 = (hashCode2 + (linkTo != null ? linkTo.hashCode() : 0)) * 31;
        String shortDescription = this.shortDescription;
        int hashCode4 = (hashCode3 + (shortDescription != null ? shortDescription.hashCode() : 0)) * 31;
        String id = this.id;
        int hashCode5 = (hashCode4 + (id != null ? id.hashCode() : 0)) * 31;
        String title = this.title;
        int hashCode6 = (hashCode5 + (title != null ? title.hashCode() : 0)) * 31;
        String tag = this.tag;
        int hashCode7 = (hashCode6 + (tag != null ? tag.hashCode() : 0)) * 31;
        String contents = this.contents;
        int hashCode8 = (hashCode7 + (contents != null ? contents.hashCode() : 0)) * 31;
        String type = this.type;
        int hashCode9 = (hashCode8 + (type != null ? type.hashCode() : 0)) * 31;
        String updatedAt = this.updatedAt;
        int hashCode10 = (hashCode9 + (updatedAt != null ? updatedAt.hashCode() : 0)) * 31;
        LinkPreview linkPreview = this.linkPreview;
        if (linkPreview != null) {
            linkPreviewHash = linkPreview.hashCode();
        }
        // The last field is added without the extra multiplication by 31.
        return hashCode10 + linkPreviewHash;
    }

    @Override
    @NotNull
    public String toString() {
        // Null fields print as the text null, so the no-argument instance gives
        // NotificationResponse(createdAt=null, isPush=null, … linkPreview=null).
        StringBuilder sb = new StringBuilder("NotificationResponse(createdAt=");
        sb.append(this.createdAt);
        sb.append(", isPush=");
        sb.append(this.isPush);
        sb.append(", linkTo=");
        sb.append(this.linkTo);
        sb.append(", shortDescription=");
        sb.append(this.shortDescription);
        sb.append(", id=");
        sb.append(this.id);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", tag=");
        sb.append(this.tag);
        sb.append(", contents=");
        sb.append(this.contents);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(", updatedAt=");
        sb.append(this.updatedAt);
        sb.append(", linkPreview=");
        sb.append(this.linkPreview);
        sb.append(")");
        return sb.toString();
    }
}
