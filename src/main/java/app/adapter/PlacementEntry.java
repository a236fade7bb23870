/*
 * Holds one placement row as plain text: serial number, crop, variety, and the values shown in the
 * ups, nomp and kgs columns of PlacementListAdapter. The fields are set only by the six-argument
 * constructor; the empty one leaves them all null.
 */
package app.adapter;

public class PlacementEntry {
    String srNo;
    String crop;
    String variety;
    String ups;
    String nomp;
    String kgs;

    public PlacementEntry() {
    }

    public PlacementEntry(String srNo, String crop, String variety, String ups, String nomp, String kgs) {
        this.srNo = srNo;
        this.crop = crop;
        this.variety = variety;
        this.ups = ups;
        this.nomp = nomp;
        this.kgs = kgs;
    }

    public String getCrop() {
        return crop;
    }

    public String getKgs() {
        return kgs;
    }

    public String getNomp() {
        return nomp;
    }

    public String getSrNo() {
        return srNo;
    }

    public String getUps() {
        return ups;
    }

    public String getVariety() {
        return variety;
    }
}
