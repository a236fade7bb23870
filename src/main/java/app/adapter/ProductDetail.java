/*
 * Holds one product line as five strings set by the five-argument constructor and read through
 * getters; the rewards argument is stored as label, and the no-argument constructor leaves every
 * field null.
 */
package app.adapter;

public class ProductDetail {
    String category;
    String code;
    String unit;
    String amount;
    String label;

    public ProductDetail()
    {

    }

    public ProductDetail(String category,String code,String unit,String amount,String rewards)
    {
        this.category=category;
        this.code=code;
        this.unit=unit;
        this.amount=amount;
        this.label=rewards;
    }

    public String  getAmount() {
        return amount;
    }

    public String getCategory() {
        return category;
    }

    public String getUnit() {
        return unit;
    }

    public String getLabel(){
        return label;
    }

    public String getCode(){
        return code;
    }

}
