/*
 * Immutable row of the retailer-wise report, built once from the server's values and read only
 * through getters.
 */
package app.adapter;

/**
 * One row of the retailer-wise report. Every value is kept as the text the server sent.
 */
public class ReportRow {

    /**
     * Even srNo and the counts are strings, so sorting or summing rows needs parsing first.
     * totalNoMp and totalPoints are carried on each row next to its own nomp and points.
     */
    private String srNo, retailerName, phoneNo, linkedTo, location, nomp, points, totalNoMp, totalPoints;

    public ReportRow(String srNo, String retailerName, String phoneNo, String linkedTo, String location, String nomp,
                     String points, String totalNoMp, String totalPoints) {
        this.srNo = srNo;
        this.retailerName = retailerName;
        this.phoneNo = phoneNo;
        this.linkedTo = linkedTo;
        this.location = location;
        this.nomp = nomp;
        this.points = points;
        this.totalNoMp = totalNoMp;
        this.totalPoints = totalPoints;
    }

    public String getSrNo() {
        return srNo;
    }

    public String getRetailerName() {
        return retailerName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getLinkedTo() {
        return linkedTo;
    }

    public String getLocation() {
        return location;
    }

    public String getNomp() {
        return nomp;
    }

    public String getPoints() {
        return points;
    }

    public String getTotalNoMp() {
        return totalNoMp;
    }

    public String getTotalPoints() {
        return totalPoints;
    }
}
