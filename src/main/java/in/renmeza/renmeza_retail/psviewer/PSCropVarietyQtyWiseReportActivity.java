/*
 * Shows a crop and variety report for a selection that an earlier screen saved in the session
 * under "ps_sel_obj". onCreate calls initViews and then setupSelection, and that order matters:
 * setupSelection reads the session and writes the header view that initViews binds. The loadReport
 * call at the end of setupSelection also uses the progress dialog and list view that initViews
 * sets up. On a successful response the parsed rows fill the list and a footer shows the summed
 * kilograms and points; on error only the dialog is hidden and the list stays empty.
 */
package in.renmeza.renmeza_retail.psviewer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.CropSummaryAdapter;
import app.api.ApiCallback;
import app.api.ApiRequest;
import app.core.lib.model.CropSelection;
import app.model.CropWeightItem;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PSCropVarietyQtyWiseReportActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    private UserPrefs session;
    private TextView headerText;
    private ImageButton homeButton;
    private ImageButton backButton;
    private ListView listView;

    /**
     * Posts the user's mobile, device id and company code together with the selection to the
     * crop-variety report endpoint, keeping the progress dialog up until one of the two callbacks
     * runs and cancels it.
     */
    private void loadReport(CropSelection selection) {
        progressDialog.show();
        String mobile = session.getUserInfo().get("mobile");
        String deviceid = session.getDeviceId();
        String compcode = session.getStoredString("companycode");
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile1", mobile);
        params.put("deviceid", deviceid);
        params.put("compcode", compcode);
        // State, territory and zone go out empty and zero fill is fixed at "No", while the area
        // key carries the report type string from the selection.
        params.put("state", "");
        params.put("territory", "");
        params.put("zone", "");
        params.put("area", selection.getReportType());
        params.put("sdate", selection.getStartDate());
        params.put("edate", selection.getEndDate());
        params.put("cropname", selection.getCropName());
        params.put("varietyname", selection.getVarietyName());
        params.put("zerofill", "No");
        new ApiRequest().send(this, ApiEndpoints.cropVarietyWiseRepListPage, params, new ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                progressDialog.cancel();
                ArrayList<CropWeightItem> items = ResponseParser.getInstance().parseCropWeightEntries(PSCropVarietyQtyWiseReportActivity.this, responseBody);
                // Kilograms sum as a double and points as an int. Two rows of 12.5 kg with 3
                // points and 7.5 kg with 2 points give a footer of "20.0" and "5", since
                // String.valueOf prints a double with its decimal part.
                double totalKgs = 0.0;
                int totalPoints = 0;
                for (CropWeightItem item : items) {
                    totalKgs += item.getKgs();
                    item.getQuantity();
                    totalPoints += item.getPoints();
                }
                // Inflating against the list with attachToRoot false gives the footer list layout
                // parameters without adding it to the list yet.
                ViewGroup footer = (ViewGroup) getLayoutInflater().inflate(R.layout.footer_qrywise, PSCropVarietyQtyWiseReportActivity.this.listView, false);
                // Passing false makes the footer row unselectable. It is added before setAdapter,
                // which older platform releases require for ListView footers.
                listView.addFooterView(footer, null, false);
                TextView footKgs = footer.findViewById(R.id.footertotalkgs);
                TextView footPoints = footer.findViewById(R.id.footertotalpoints);
                CropSummaryAdapter adapter = new CropSummaryAdapter(PSCropVarietyQtyWiseReportActivity.this, R.layout.customrow_ps_daily_report, items);
                listView.setAdapter(adapter);
                footKgs.setText(String.valueOf(totalKgs));
                footPoints.setText(String.valueOf(totalPoints));
            }

            @Override
            public void onError(String errorCode) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * An empty end date marks a daily report and any other value a periodical one. A report type
     * equal to "Qty Wise", ignoring case, picks the quantity title and any other type picks the
     * descriptive one. For example an end date of "" with type "qty wise" gives "Crop Variety wise
     * Daily Report (Qty Wise)".
     */
    private void setupSelection() {
        CropSelection selection = (CropSelection) session.getObject("ps_sel_obj", CropSelection.class);
        if (selection.getEndDate().equalsIgnoreCase("")) {
            if (selection.getReportType().equalsIgnoreCase("Qty Wise")) {
                headerText.setText("Crop Variety wise Daily Report (Qty Wise)");
            } else {
                headerText.setText("Crop Variety wise Daily Report (Discriptive)");
            }
        } else if (selection.getReportType().equalsIgnoreCase("Qty Wise")) {
            headerText.setText("Crop Variety wise Periodical Report (Qty Wise)");
        } else {
            headerText.setText("Crop Variety wise Periodical Report (Discriptive)");
        }
        homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PSCropVarietyQtyWiseReportActivity.this, NavigationRoleActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task before the navigation screen starts,
                // so it becomes the only screen and back from it does not return here; finish also
                // closes this activity directly.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                PSCropVarietyQtyWiseReportActivity.this.finish();
            }
        });
        // The back button does the same as home rather than returning to the previous screen.
        backButton = findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PSCropVarietyQtyWiseReportActivity.this, NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                PSCropVarietyQtyWiseReportActivity.this.finish();
            }
        });
        loadReport(selection);
    }

    private void initViews() {
        session = new UserPrefs(getApplicationContext());
        listView = findViewById(R.id.listViewpsreport);
        headerText = findViewById(R.id.tvheader);
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pscrop_variety_report);
        initViews();
        setupSelection();
    }

    /**
     * Dismissing the dialog here keeps it from outliving the activity when the activity is
     * destroyed while a request still shows it.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
