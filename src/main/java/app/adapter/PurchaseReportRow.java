/*
 * Holds one purchase report line as seven strings, set together by the full constructor and read
 * through getters. The no-argument constructor leaves every field null.
 */
package app.adapter;

public class PurchaseReportRow {
    String srNo, crop, variety, ups, nomp, kgs, points;
    public PurchaseReportRow()
    {

    }
    public PurchaseReportRow(String srNo,String crop,String variety,String ups,String nomp,String kgs,String points)
    {
        this.srNo = srNo;
        this.crop = crop;
        this.variety = variety;
        this.ups = ups;
        this.nomp = nomp;
        this.kgs = kgs;
        this.points = points;
    }
    public String getCrop(){return crop;}
    public String getNomp(){return nomp;}
    public String getPoints(){return  points;}
    public String getKgs(){return kgs;}
    public String getSrNo(){return srNo;}
    /**
     * PurchaseReportAdapter matches this against the summary labels with equalsIgnoreCase, so it
     * must be non-null for every displayed row.
     */
    public String getUps(){return ups;}
    public String getVariety(){return  variety;}
}
