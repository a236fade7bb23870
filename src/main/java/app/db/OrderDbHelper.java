/*
 * Keeps a local SQLite table of order lines, one row per insertProduct call, with every value
 * column stored as TEXT and parsed back into integers on read. Callers add rows, change a row's
 * quantity by product id, delete one product's rows or all rows, and read rows back as bare ids,
 * full Product2 objects or a single partly filled Product2. Most methods open the database, run
 * one statement and close it again. A second table with image name, original and blob columns is
 * created alongside. A version bump drops both tables and rebuilds them empty.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.adapter.Product2;

import java.util.ArrayList;

public class OrderDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run, and onUpgrade discards every stored row.
     */
    private static final int DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "order_db";

    private static final String ordertb = "ordertb";
    private static final String table_image = "table_image";

    /**
     * Autoincrement key, separate from product_id; product_id has no uniqueness rule, so one
     * product can occupy several rows.
     */
    private static final String RowId = "id";
    private static final String product_id = "product_id";
    private static final String product_name = "product_name";
    private static final String product_str = "product_imnage";
    private static final String product_point = "product_point";
    private static final String product_max_point = "product_maxpoint";
    private static final String product_qty = "product_qty";
    private static final String prod_max_qty = "product_maxqty";
    private static final String prod_brand = "product_brand";

    private static final String product_image_code = "image_name";
    private static final String product_image_original = "image_ori";
    private static final String product_blob = "image_data";



    public OrderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Sets the quantity text on every row whose product_id matches and returns the number of rows
     * changed, 0 when none match. The literal column name equals the product_qty constant.
     */
    public int updateQuantity(String prodId, String quant) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("product_qty", quant);

        return db.update(ordertb, cv,product_id + " = ?", new String[] { String.valueOf(prodId) });
    }

    /**
     * Only the order table is affected; table_image keeps its rows.
     */
    public void clearOrders(){
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(ordertb, "", new String[] {});

        db.close();
    }

    public void deleteOrder(String productId) {

        SQLiteDatabase db = this.getWritableDatabase();

       // Removes every row carrying this product id, since duplicates are possible.
       db.delete(ordertb, product_id + " = ?", new String[] {productId});

        db.close();
    }

    /**
     * Returns ids in the order the query yields them, duplicates included; an empty table gives an
     * empty list.
     */
    public ArrayList<String> getProductIds() {
        ArrayList<String> conList = new ArrayList<>();
        try {

            SQLiteDatabase db = this.getWritableDatabase();

            String selectQuery = "SELECT  " + product_id + " FROM " + ordertb;

            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {

                if (cursor.getCount() != 0)

                    do {


                        String cn = cursor.getString(cursor.getColumnIndex(product_id));

                        conList.add(cn);
                    } while (cursor.moveToNext());
            }
            cursor.close();

            db.close();

        } catch (NumberFormatException E) {

            E.printStackTrace();

        }

        return conList;
    }

    /**
     * Builds one Product2 per row. Integer.parseInt throws NumberFormatException on null or
     * non-integer text, and here that propagates to the caller.
     */
    public ArrayList<Product2> getAllProducts(){

        ArrayList<Product2> conList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + ordertb;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {

            if (cursor.getCount() != 0)

                do {


                    Product2 cn = new Product2();

                    // Columns map onto differently named setters: product_point feeds setPoints,
                    // product_maxpoint feeds setCases, product_qty feeds setOrder and
                    // product_maxqty feeds setStock. For example, a row holding product_maxpoint
                    // "12" gives setCases(12).
                    cn.setProductId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(product_id))));

                    cn.setProductName(cursor.getString(cursor.getColumnIndex(product_name)));

                    cn.setImageCode(cursor.getString(cursor.getColumnIndex(product_str)));

                    cn.setPoints(Integer.parseInt(cursor.getString(cursor.getColumnIndex(product_point))));

                    cn.setCases(Integer.parseInt(cursor.getString(cursor.getColumnIndex(product_max_point))));

                    cn.setOrder(Integer.parseInt(cursor.getString(cursor.getColumnIndex(product_qty))));

                    cn.setStock(Integer.parseInt(cursor.getString(cursor.getColumnIndex(prod_max_qty))));

                    // The single stored brand becomes a one-element categories list.
                    ArrayList<String> brandtArray = new ArrayList<>();
                    brandtArray.add(cursor.getString(cursor.getColumnIndex(prod_brand)));
                    cn.setCategories(brandtArray);

                    conList.add(cn);
                } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();

        return conList;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every value column is TEXT, so numbers are kept exactly as the strings passed to
        // insertProduct.
        String CREATE_ORDERS_TABLE = ""
                + "CREATE TABLE " + ordertb + "("
                + RowId + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + product_id + " TEXT,"
                + product_name + " TEXT,"
                + product_str + " TEXT,"
                + product_point + " TEXT,"
                + product_max_point + " TEXT,"
                + product_qty + " TEXT,"
                + prod_max_qty + " TEXT,"
                + prod_brand + " TEXT"
                + ")";

        String CREATE_IMAGE_TABLE = ""
                + "CREATE TABLE " + table_image + "("
                + product_image_code + " TEXT,"
                + product_image_original + " TEXT,"
                + product_blob + " BLOB" + ");";

        db.execSQL(CREATE_ORDERS_TABLE);

        db.execSQL(CREATE_IMAGE_TABLE);
    }


    // For updating
    @Override
    public void onUpgrade(SQLiteDatabase db, int old, int i) {
        // Drops both tables whatever the old and new version numbers are, then recreates them
        // empty through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + ordertb);

        db.execSQL("DROP TABLE IF EXISTS " + table_image);

        onCreate(db);
    }

    /**
     * Returns null when no row has this id. When several rows share the id, only the first one the
     * cursor yields is used. Only id, name, image string, points and quantity are filled in.
     */
    public Product2 getProduct(String pid) {

        Product2 cn = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.query(ordertb, new String[]{
                            product_id,
                            product_name,
                            product_str,
                            product_point,
                            product_qty},
                    product_id + "=?",
                    new String[]{pid},
                    null, null, null, null);


            if (cursor != null) {
                // The result of moveToFirst is not used; the count check below handles the
                // no-match case.
                cursor.moveToFirst();

                if (cursor.getCount() != 0) {
                    // cn is assigned before any parsing, so if a numeric column fails to parse,
                    // the catch below lets a partly filled, non-null object be returned.
                    cn = new Product2();

                    cn.setProductId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(product_id))));

                    cn.setProductName(cursor.getString(cursor.getColumnIndex(product_name)));

                    cn.setImageCode(cursor.getString(cursor.getColumnIndex(product_str)));

                    cn.setPoints(Integer.parseInt(cursor.getString(cursor.getColumnIndex(product_point))));

                    cn.setOrder(Integer.parseInt(cursor.getString(cursor.getColumnIndex(product_qty))));
                }

                cursor.close();
            }

            db.close();


        } catch (NumberFormatException E) {
            E.printStackTrace();
        }
        return cn;
    }

    /**
     * Stores each argument as text without checking for an existing row, so inserting the same
     * productId twice gives two rows. point, maxPoint, qty and maxQty must be integer text, or
     * getAllProducts throws NumberFormatException when reading them.
     */
    public void insertProduct(String productId, String name, String str, String point, String maxPoint, String qty, String maxQty, String brand) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(product_id, productId);
        values.put(product_name, name);
        values.put(product_str, str);
        values.put(product_point, point);
        values.put(product_max_point, maxPoint);
        values.put(product_qty, qty);
        values.put(prod_max_qty, maxQty);
        values.put(prod_brand, brand);

        // The row id, or -1 on failure, that insert returns is discarded.
        db.insert(ordertb, null, values);

        db.close();

    }
}
