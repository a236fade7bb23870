/*
 * Only swaps the layout through the layout() hook; the extra text_todate view makes the inherited
 * setup add a second date picker and require both dates on submit.
 */
package in.renmeza.renmeza_retail.psviewer;

import in.renmeza.renmeza_retail.R;

/**
 * Filter screen for the PS crop/variety periodical report: from and to dates, crop, variety and
 * the report type ("Qty Wise" or "Descriptive"). Submit stores a CropSelection under "ps_sel_obj"
 * and opens PSCropVarietyQtyWiseReportActivity; this screen stays below it. It is the daily
 * report's screen with a second date.
 */
public class PSCropVarietyPeriodicalSelectionActivity extends PSCropVarietyDailySelectionActivity {
    @Override
    protected int layout() {
        return R.layout.activity_pscrop_variety_periodical_selection;
    }
}
