/*
 * Holds one notification's fields for NotificationAdapter. Every field is fixed by the constructor
 * except the selected flag, which the adapter flips during multi-select. It is Serializable, so
 * the whole object can be serialized, including that flag.
 */
package app.adapter;

import java.io.Serializable;

public class NotificationItem implements Serializable{

    private String notificationId;
    private String title;
    private String message;
    private String code;
    private String date;
    private String status;
    /**
     * Starts false for each new item because the constructor does not set it.
     */
    private boolean selected;

    public NotificationItem(String notificationId, String title, String message, String code, String date, String status,String promo)
    {
        this.notificationId=notificationId;
        this.title=title;
        this.message=message;
        this.code=code;
        this.date=date;
        this.status=status;
    }

    public String getDate() {
        return date;
    }

    public String getCode()
    {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public boolean getSelected(){
        return selected;
    }

    public void setSelected(boolean selected){
        this.selected=selected;
    }

}
