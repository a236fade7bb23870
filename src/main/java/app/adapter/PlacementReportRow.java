/*
 * Holds one placement report line as six strings, set together by the full constructor and read
 * through getters. The no-argument constructor leaves every field null.
 */
package app.adapter;

public class PlacementReportRow {
    String srNo, crop, variety, ups, nomp, points;
    public PlacementReportRow()
    {

    }
    public PlacementReportRow(String srNo, String crop, String variety, String ups, String nomp, String points)
    {
        this.srNo = srNo;
        this.crop = crop;
        this.variety = variety;
        this.ups = ups;
        this.nomp = nomp;
        this.points = points;
    }
    public String getCrop(){return crop;}
    public String getNomp(){return nomp;}
    public String getPoints(){return  points;}
    public String getSrNo(){return srNo;}
    /**
     * PlacementReportAdapter compares this value against its summary labels, so it must be
     * non-null for any row that adapter shows.
     */
    public String getUps(){return ups;}
    public String getVariety(){return  variety;}
}
