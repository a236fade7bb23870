/*
 * Holds one retailer's contact and location details as text plus a numeric id; RetailerAdapter3
 * reads the name, company, location, mobile and operator type for display and search. A short
 * constructor fills only the id and the name, and a long one fills every text field. There are
 * getters but no setters, so after construction the fields can be changed only through
 * package-level access from classes in the same package.
 */
package app.adapter;

public class RetailerEntry {
    String bankName;
    String companyName;
    String location;
    String mobile;
    String dealerCode;
    String district;
    String state;
    String operatorType;
    String pincode;
    String address;
    String email;
    String contactPerson;
    int retailerId;

    /**
     * Leaves every field null and the id 0.
     */
    public RetailerEntry() {

    }

    /**
     * A retailer of a lookup list: only its id and name (kept as bankName).
     */
    public RetailerEntry(int retailerId, String bankName) {
        // The mobile stays null, so entries built this way must not reach the RetailerAdapter3
        // search, which calls getMobile on every entry.
        this.retailerId = retailerId;
        this.bankName = bankName;
    }

    /**
     * Sets all twelve text fields from its arguments, with dealerCode taken from its own argument.
     */
    public RetailerEntry(int retailerId, String bankName, String companyName, String location, String code,
                         String mobile, String dealerCode, String district, String state,
                         String operatorType, String pincode, String address, String email, String contactPerson) {
        this.bankName = bankName;
        this.companyName = companyName;
        this.location = location;
        this.mobile = mobile;
        this.dealerCode = dealerCode;
        this.district = district;
        this.state = state;
        this.operatorType = operatorType;
        this.pincode = pincode;
        this.address = address;
        this.email = email;
        this.contactPerson = contactPerson;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPincode() {
        return pincode;
    }

    public String getAddress() {
        return address;
    }

    public String getDistrict() {
        return district;
    }

    public String getState() {
        return state;
    }

    public String getDealerCode() {
        return dealerCode;
    }

    public String getLocation() {
        return location;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBankName() {
        return bankName;
    }


    public String getOperatorType() {
        return operatorType;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public String getEmail() {
        return email;
    }

    public int getRetailerId() {
        return retailerId;
    }
}
