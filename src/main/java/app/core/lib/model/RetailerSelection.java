/*
 * Immutable filter of the PS retailer report, set only through the constructor. Because it travels
 * as JSON, its field names are the keys, and a key missing when it is read back leaves that field
 * null.
 */
package app.core.lib.model;

/**
 * Filter of the PS retailer report, handed over with Gson under "ps_ret_selection_obj".
 */
public class RetailerSelection {

    private String fromDate, toDate, retailerCode, cropName, varietyName;

    public RetailerSelection(String fromDate, String toDate, String retailerCode, String cropName, String varietyName) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.retailerCode = retailerCode;
        this.cropName = cropName;
        this.varietyName = varietyName;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getRetailerCode() {
        return retailerCode;
    }

    public String getCropName() {
        return cropName;
    }

    public String getVarietyName() {
        return varietyName;
    }
}
