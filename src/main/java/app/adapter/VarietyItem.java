/*
 * Holds one variety row for VarietyAdapter; checked starts false and is the only value with a
 * setter, and the four-argument constructor does not keep its image argument.
 */
package app.adapter;

public class VarietyItem {

    String name;
    int quantity;
    String detail;
    boolean checked;



    public String getName() {
        return name;
    }

    public int getQuantity()
    {
       return quantity;
    }
    public String getDetail()
    {
        return detail;
    }

    public VarietyItem()
    {

    }

    public VarietyItem(int quantity,String name,String detail,String image)
    {
        this.quantity=quantity;
       this.name=name;
       this.detail=detail;
    }

   public void setChecked(boolean checked)
   {
       this.checked=checked;
   }


}
