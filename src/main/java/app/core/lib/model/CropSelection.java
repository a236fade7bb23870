/*
 * Immutable filter value passed between screens as JSON. Its field names are the JSON keys, so
 * renaming one stops that field from being read back from a passed object.
 */
package app.core.lib.model;

/**
 * Filter of the PS crop/variety report, handed to PSCropVarietyQtyWiseReportActivity with Gson
 * under "ps_sel_obj". A daily report has an empty (not null) end date; reportType is "Qty Wise"
 * or the descriptive kind.
 */
public class CropSelection {

    /**
     * Dates stay as the text given and are neither validated nor ordered here. A startDate later
     * than endDate is passed on unchanged.
     */
    private String startDate, endDate, cropName, varietyName, reportType;

    public CropSelection(String startDate, String endDate, String cropName, String varietyName, String reportType) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.cropName = cropName;
        this.varietyName = varietyName;
        this.reportType = reportType;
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

    public String getReportType() {
        return reportType;
    }
}
