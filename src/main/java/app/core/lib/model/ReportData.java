/*
 * Mutable holder that pairs a retailer's header with its crop rows. It is filled through setters
 * after a no-argument construction, so each field is null until its setter runs.
 */
package app.core.lib.model;

import app.model.CropWeightItem;

import java.util.ArrayList;

/**
 * One retailer's crop/variety report: the retailer header and its rows.
 */
public class ReportData {

    private String retailerName, mobile, linkedTo, location;
    private ArrayList<CropWeightItem> items;

    public String getRetailerName() {
        return retailerName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLinkedTo() {
        return linkedTo;
    }

    public String getLocation() {
        return location;
    }

    public ArrayList<CropWeightItem> getItems() {
        return items;
    }

    public void setRetailerName(String retailerName) {
        this.retailerName = retailerName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setLinkedTo(String linkedTo) {
        this.linkedTo = linkedTo;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * The list is stored as given, not copied, so later changes by the caller show through
     * getItems, and a null list stays null.
     */
    public void setItems(ArrayList<CropWeightItem> items) {
        this.items = items;
    }
}
