/*
 * Describes one redeemable product for ProductAdapter: id, name, image code, points, case count,
 * stock, order value and a list of category names. It implements Serializable so it can go through
 * Java serialization, which works here because its fields are ints, Strings and an ArrayList of
 * Strings. Every field has both a getter and a setter, and the full constructor sets all of them.
 */
package app.adapter;

import java.io.Serializable;
import java.util.ArrayList;

public class Product2 implements Serializable {

    private int productId, cases, stock, points, order;
    /**
     * ProductAdapter appends imageCode and ".png" to an image base URL, e.g. code "A12" loads the
     * base URL followed by "A12.png".
     */
    private String productName, imageCode;
    private ArrayList<String> categories;

    public Product2() {
    }

    // discount is accepted but not stored
    public Product2(int productId, String productName, String imageCode, int points, int cases, int discount, int stock,
                    int order, ArrayList<String> categories) {
        this.productId = productId;
        this.productName = productName;
        this.imageCode = imageCode;
        this.cases = cases;
        this.points = points;
        this.stock = stock;
        this.order = order;
        this.categories = categories;
    }

    /**
     * Returns the stored list itself, so changes made to it change this product's categories.
     */
    public ArrayList<String> getCategories() {
        return categories;
    }

    public int getProductId() {
        return productId;
    }

    public String getImageCode() {
        return imageCode;
    }

    public int getCases() {
        return cases;
    }

    public int getStock() {
        return stock;
    }

    public String getProductName() {
        return productName;
    }

    public int getPoints() {
        return points;
    }

    public int getOrder() {
        return order;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setImageCode(String imageCode) {
        this.imageCode = imageCode;
    }

    public void setCases(int cases) {
        this.cases = cases;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setOrder(int order) {
        this.order = order;
    }

}
