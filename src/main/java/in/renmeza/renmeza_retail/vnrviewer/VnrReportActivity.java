/*
 * Crop and variety wise report screen: it reads the VnrSelection saved in UserPrefs under
 * "vnr_sel_obj", posts its filters with the user's mobile, device id and company code to the
 * crop-variety report endpoint, and lists the parsed rows with a totals footer. onCreate binds the
 * list view before setupViews, because setupViews starts the load and the response handler
 * attaches the footer and adapter to that list. A progress dialog from UiUtils is shown for the
 * request and cancelled on both success and error.
 */
package in.renmeza.renmeza_retail.vnrviewer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.adapter.PointsListAdapter;
import app.adapter.Product;
import app.core.lib.model.VnrSelection;
import app.api.ApiCallback;
import app.api.ApiRequest;
import app.response.ResponseParser;
import app.session.UserPrefs;
import app.network.ApiEndpoints;
import app.network.UiUtils;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Name       VnrReportActivity
 * @Desc       This is VNR Report screen class
 * */

public class VnrReportActivity extends AppCompatActivity {

    /**
     * Created in setupViews before loadReport is called, because loadReport shows it at once.
     */
    private ProgressDialog progressDialog;
    private ListView listView;
    private UserPrefs session;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageButton homeButton,backButton;

    /**
     * loading report from server
     * @param selectionObject
     */
    private void loadReport(VnrSelection selectionObject) {
        progressDialog.show();

        // mobile, deviceid and compcode identify the caller; the remaining parameters copy the
        // selection's filters one to one.
        String mobile = session.getUserInfo().get("mobile");
        String deviceid = session.getDeviceId();
        String compcode = session.getStoredString("companycode");
        String state = selectionObject.getState();
        String territory = selectionObject.getTerritory();
        String cropname = selectionObject.getCropName();
        String varietyname = selectionObject.getVarietyName();
        String zerofill = selectionObject.getZeroFill();
        String sdate = selectionObject.getStartDate();
        String edate = selectionObject.getEndDate();
        String retailer = selectionObject.getRetailer();

        // HashMap accepts null values, so a filter not set in the selection reaches ApiRequest as
        // null.
        HashMap<String,String> params = new HashMap<>();
        params.put("mobile1", mobile);
        params.put("deviceid", deviceid);
        params.put("compcode", compcode);
        params.put("state", state);
        params.put("territory", territory);
        params.put("cropname", cropname);
        params.put("varietyname", varietyname);
        params.put("zerofill", zerofill);
        params.put("sdate", sdate);
        params.put("edate", edate);
        params.put("retailer", retailer);

        new ApiRequest().send(this, ApiEndpoints.cropVarietyWiseRepPage, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                // The parsed rows carry report figures as strings; Integer.parseInt throws
                // NumberFormatException on any non-numeric value, and that exception is not caught
                // here.
                final ArrayList<Product> arrayList = ResponseParser.getInstance().parseCropEntries(VnrReportActivity.this, response);

                int total_min_pack = 0;
                int total_dealer_points = 0;
                int total_no_dealer_points = 0;
                // Example: rows with brand "2" and "3" and points "10" and "15" give totals of 5
                // and 25; an empty list leaves every total at 0.
                for(Product product : arrayList){

                    total_min_pack = total_min_pack + Integer.parseInt(product.getBrand());
                    total_dealer_points = total_dealer_points + Integer.parseInt(product.getPoints());
                    total_no_dealer_points = Integer.parseInt(product.getImageName());
                }

                final PointsListAdapter adapter = new PointsListAdapter(VnrReportActivity.this, R.layout.customrow_vnr_report, arrayList);

                // The footer is inflated with the list as parent only for its layout params
                // (attachToRoot false), added as non-selectable, and added before setAdapter,
                // which older platform versions require for ListView footers.
                ViewGroup footer = (ViewGroup)getLayoutInflater().inflate(R.layout.footervnr_report, listView, false);
                listView.addFooterView(footer, null, false);
                TextView footer_nomp = (TextView)footer.findViewById(R.id.footertotalnomp);
                TextView footer_dp = (TextView)footer.findViewById(R.id.footertotalpoints);
                TextView footer_ndp = (TextView)footer.findViewById(R.id.footerbonuspoints);
                TextView footer_gross = (TextView)footer.findViewById(R.id.footergross);

                // The footer TextViews are filled after setAdapter; they are plain views, so
                // setting their text later still updates the visible footer.
                listView.setAdapter(adapter);

                footer_nomp.setText(String.valueOf(total_min_pack));
                footer_dp.setText(String.valueOf(total_dealer_points));
                footer_ndp.setText(String.valueOf(total_no_dealer_points));
                // Gross is the dealer-points total plus the value shown in the bonus field, for
                // example 25 + 4 = 29.
                footer_gross.setText(String.valueOf(total_dealer_points+total_no_dealer_points));
            }

            @Override
            public void onError(String error) {
                // On error only the dialog closes; the list stays empty and this callback shows no
                // message.
                progressDialog.cancel();
            }
        });

    }

    /**
     * Initializing widgets
     */
    private void setupViews() {

        //Progress dialog
        progressDialog = UiUtils.getInstance().createProgressDialog(this);

        //Data from shared preferences
        session = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = session.getUserInfo();
        String name = user.get("name");
        String role = user.get("role");
        String roleShort = user.get("rolesh");
        String territory = user.get("territory");
        String oprloc = user.get("oprloc");
        String oprstate = user.get("oprstate");

        // Initializing Toolbar and setting it as the actionbar
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);

        // Same two-line title format as the other report screens: "N\nRS, ST" for name "N", rolesh
        // "RS" and oprstate "ST".
        getSupportActionBar().setTitle(name + "\n" + roleShort + ", " + oprstate);

        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Getting selection model object from previous screen and fetching data accordingly
        VnrSelection selectionObject = (VnrSelection) session.getObject("vnr_sel_obj", VnrSelection.class);
        // The load is started before the buttons are wired; the rows arrive later through the
        // callback.
        loadReport(selectionObject);

        //Intent to Navigation Role Screen for ACTION_HOME function
        homeButton = (ImageButton)findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(VnrReportActivity.this, NavigationRoleActivity.class);
                // NEW_TASK together with CLEAR_TASK leaves NavigationRoleActivity as the only
                // screen in the task; finish also ends this instance.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

        //Intent to Navigation Role Screen for back navigation
        backButton = (ImageButton)findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back resets the task the same way as home instead of returning to the selection
                // screen.
                Intent i = new Intent(VnrReportActivity.this, NavigationRoleActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

        // Setting status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * method used to intialize listview in current screen
     */
    private void initListView(){
        // Must run before setupViews, since the response handler started there uses listView to
        // add the footer and adapter.
        listView = (ListView) findViewById(R.id.listViewVnr);
    }

    /**
     * Initializing at the launch of the activity
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vnr_report);

        //ListView
        initListView();

        //Setup Widgets
        setupViews();
    }
}
