/*
 * Holds one row of the daily report as seven strings that DailyReportAdapter reads through
 * getters; there are no setter methods, so the seven-argument constructor fixes the values.
 */
package app.adapter;

public class DailyReportRow {

    String crop;
    String variety;
    String nomp;
    String kgs;
    String points;
    String ups;
    String srNo;

    public DailyReportRow(){

    }

    /**
     * The id argument is stored as srNo, and ups comes before nomp here, unlike the field order.
     */
    public DailyReportRow(String id, String crop, String variety, String ups, String nomp, String kgs, String points)
    {
        super();
        this.srNo=id;
        this.crop=crop;
        this.variety=variety;
        this.ups=ups;
        this.nomp=nomp;
        this.kgs=kgs;
        this.points=points;
    }

    public String getCrop(){
        return crop;
    }

    public String getNomp(){
        return nomp;
    }

    public String getPoints(){
        return points;
    }
    public String getKgs(){
        return kgs;
    }
    public String getSrNo(){
        return srNo;
    }

    public String getUps(){
        return ups;
    }

    public String getVariety(){
        return variety;
    }
}
