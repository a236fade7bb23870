/*
 * Immutable filter of the retailer-wise report. Gson serializes it by field name, so the field
 * names are the saved keys; renaming one makes an object saved earlier read back with that field
 * null.
 */
package app.core.lib.model;

/**
 * Filter of the retailer-wise report, handed to the report screen with Gson through
 * UserPrefs.saveObject/getObject under "vnr_ret_obj".
 */
public class ReportFilter {

    private String startDate, endDate, state, territory, retailer;

    public ReportFilter(String startDate, String endDate, String state, String territory, String retailer) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.state = state;
        this.territory = territory;
        this.retailer = retailer;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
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
}
