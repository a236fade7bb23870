/*
 * Holds one gift product's fields, all as strings; they are set once in the constructor and only
 * read afterwards through getters.
 */
package app.adapter;

/**
 * Product
 *
 * Plain data holder for a gift product row.
 */
public class Product {
    String code;
    String title;
    String type;
    String pack;
    String brand;
    /**
     * Points stay as text; a caller must parse them to get a number.
     */
    String points;
    String imageName;


    /**
     * Arguments are stored by position, and the last one becomes the image name.
     */
    public Product(String code, String title, String type, String pack, String brand, String points, String i1, String i2,String image) {
        this.code = code;
        this.title = title;
        this.type = type;
        this.pack = pack;
        this.brand = brand;
        this.points = points;
        this.imageName = image;
    }

    public String getImageName() {
        return imageName;
    }

    public String getTitle() {
        return title;
    }

    public String getBrand() {
        return brand;
    }

    public String getPoints() {
        return points;
    }

    public String getCode() {
        return code;
    }

    public String getPack() {
        return pack;
    }

    public String getType() {
        return type;
    }
}
