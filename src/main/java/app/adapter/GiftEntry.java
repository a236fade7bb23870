/*
 * Holds one gift redemption line, fixed at construction except for the acknowledgement flag. That
 * flag is the only field with a setter, so a list of entries can be marked acknowledged in place
 * before it is passed on.
 */
package app.adapter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One redeemed gift with its quantity, points and acknowledgement. Serializable, so a list of them
 * can travel as an intent extra.
 */
public class GiftEntry implements Serializable {

    /**
     * totalPoints is stored as given and not computed from points and unit. For example, points 50
     * and unit 3 would suggest 150, but whatever value the constructor receives is the one kept.
     */
    private int entryId, points, unit, totalPoints, acknowledged;
    private String product, imageCode, ackDate;

    // brands is accepted but not stored
    public GiftEntry(int entryId, String product, String imageCode, int points, int unit, ArrayList<String> brands,
                     int totalPoints, int acknowledged, String ackDate) {
        this.entryId = entryId;
        this.product = product;
        this.imageCode = imageCode;
        this.points = points;
        this.unit = unit;
        this.totalPoints = totalPoints;
        this.acknowledged = acknowledged;
        this.ackDate = ackDate;
    }

    public int getEntryId() {
        return entryId;
    }

    public String getProduct() {
        return product;
    }

    public String getImageCode() {
        return imageCode;
    }

    // Points of one unit
    public int getPoints() {
        return points;
    }

    // The quantity redeemed
    public int getUnit() {
        return unit;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    // 1 once acknowledged
    public int getAcknowledged() {
        return acknowledged;
    }

    /**
     * Only acknowledged changes here and not ackDate, so the date keeps whatever the constructor
     * received.
     */
    public void setAcknowledged(int acknowledged) {
        this.acknowledged = acknowledged;
    }

    public String getAckDate() {
        return ackDate;
    }
}
