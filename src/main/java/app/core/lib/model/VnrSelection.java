/*
 * Immutable filter of the crop/variety report, with all eight values fixed at construction and
 * read through getters. As JSON, the field names are the keys passed between screens.
 */
package app.core.lib.model;

/**
 * Filter of the crop/variety report, handed to VnrReportActivity with Gson under "vnr_sel_obj".
 * zeroFill is the label of the chosen yes/no button.
 */
public class VnrSelection {

    /**
     * zeroFill holds a button's text rather than a boolean, so code reading it must compare
     * strings, and a changed label changes its meaning. Empty dates or names are kept as given.
     */
    private String startDate, endDate, cropName, varietyName, state, territory, retailer, zeroFill;

    public VnrSelection(String startDate, String endDate, String cropName, String varietyName, String state,
                        String territory, String retailer, String zeroFill) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.cropName = cropName;
        this.varietyName = varietyName;
        this.state = state;
        this.territory = territory;
        this.retailer = retailer;
        this.zeroFill = zeroFill;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getCropName() {
        return cropName;
    }

    public String getVarietyName() {
        return varietyName;
    }

    public String getState() {
        return state;
    }

    public String getTerritory() {
        return territory;
    }

    public String getRetailer() {
        return retailer;
    }

    public String getZeroFill() {
        return zeroFill;
    }
}
