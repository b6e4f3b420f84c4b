/*
 * Empty class; it keeps Object's identity equals and hashCode, which NotificationResponse's
 * equality inherits.
 */
package app.notification;

public final class LinkPreview {

}
