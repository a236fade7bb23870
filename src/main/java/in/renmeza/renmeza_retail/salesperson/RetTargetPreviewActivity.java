/*
 * Shows one retailer's per-variety targets for review and sends the final submission to the
 * server. initViews reads the signed-in user's profile from UserPrefs and the retailer details
 * from the launching Intent. setupListeners then calls loadVarieties with crop "ALL", which fills
 * the varieties list with every row whose fourth field is not "0", adds two total rows and counts
 * the kept rows in targetCount. Final Submit opens the confirm dialog only when targetCount is
 * above zero. Confirming calls submitFinalTarget, which on success clears the task and opens
 * RetTargetHomeActivity; back, edit and the system back key return to RetTargetVarietyListActivity
 * with the same retailer extras.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.session.UserPrefs;
import app.adapter.CropTarget;
import app.adapter.VarietyAdapter2;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetTargetPreviewActivity extends AppCompatActivity implements VarietyAdapter2.VarietyClickListener {

    private UserPrefs session;
    private ProgressDialog progressDialog;
    /**
     * Profile values read from UserPrefs in initViews; they build the toolbar title and identify
     * the user in both server requests.
     */
    private String name, role, roleShort, territory, oprState, mobile, deviceId, companyCode;
    private RecyclerView recyclerView;
    private VarietyAdapter2 adapter;
    private Toolbar toolbar;
    private TextView toolbarTitle, businessNameView, companyNameView, locationView, mobileView, oprTypeView;
    private TextView saleBagsView, saleQtyView, bagsView, qtyView;
    private SearchView searchView;
    private Button submitButton, editButton;
    private ImageButton homeButton, backButton;
    /**
     * Retailer details taken from the launching Intent; they are shown in the header, sent as
     * request params and forwarded unchanged whenever the screen goes back to the variety list.
     */
    private String retailerMobile, oprId, businessName, companyName, retailerLocation, oprType, cropNameList;
    /**
     * Given to the adapter at construction; loadVarieties clears and refills this list and then
     * calls notifyDataSetChanged so the adapter redraws.
     */
    private List<CropTarget> varieties = new ArrayList<>();
    /**
     * Number of varieties kept by loadVarieties; while it is zero, Final Submit shows a warning
     * instead of the confirm dialog.
     */
    private int targetCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ret_target_preview);
        // initViews must run first, because the listeners and the load started in setupListeners
        // use the views, the adapter and the retailer fields it sets.
        initViews();
        setupListeners();
    }

    private void initViews() {
        progressDialog = UiUtils.getInstance().createProgressDialog(this);

        session = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = session.getUserInfo();
        name = user.get("name");
        role = user.get("role");
        roleShort = user.get("rolesh");
        territory = user.get("territory");
        String oprloc = user.get("oprloc");
        oprState = user.get("oprstate");
        mobile = user.get("mobile");
        deviceId = session.getDeviceId();
        companyCode = session.getStoredString("companycode");

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Salespeople also get their territory in the title, e.g. name "A", short role "SP", state
        // "X" and territory "T" give "A\nSP, X - T"; other roles get "A\nSP, X".
        if (role.equals("salesperson")) {
            getSupportActionBar().setTitle(name + "\n" + roleShort + ", " + oprState + " - " + territory);
        } else {
            getSupportActionBar().setTitle(name + "\n" + roleShort + ", " + oprState);
        }
        // The title is copied into the toolbar's own TextView, and the built-in title is hidden on
        // the next line so it does not appear twice.
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Read before the adapter is built, because the adapter receives it as a constructor
        // argument.
        oprType = getIntent().getStringExtra("oprtype");

        homeButton = (ImageButton) findViewById(R.id.home);
        backButton = (ImageButton) findViewById(R.id.back_nav);
        submitButton = (Button) findViewById(R.id.btn_submitFinal);
        editButton = (Button) findViewById(R.id.btn_edit);
        recyclerView = (RecyclerView) findViewById(R.id.lv_retlist);
        // The activity serves as both the context and the click listener for the rows.
        adapter = new VarietyAdapter2(this, varieties, this, oprType);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        searchView = (SearchView) findViewById(R.id.searchView);
        businessNameView = (TextView) findViewById(R.id.textbname);
        companyNameView = (TextView) findViewById(R.id.textcname);
        locationView = (TextView) findViewById(R.id.textloc);
        mobileView = (TextView) findViewById(R.id.textmobile);
        oprTypeView = (TextView) findViewById(R.id.textoprtype);
        TextView lastyearsView = (TextView) findViewById(R.id.txtlastyears);
        saleBagsView = (TextView) findViewById(R.id.tsbags);
        saleQtyView = (TextView) findViewById(R.id.tsqty);
        bagsView = (TextView) findViewById(R.id.tbags);
        qtyView = (TextView) findViewById(R.id.tqty);

        // These extras are the retailer identity that both requests send and that the back, edit
        // and system back paths pass on.
        retailerMobile = getIntent().getStringExtra("retmobileno");
        oprId = getIntent().getStringExtra("oprid");
        businessName = getIntent().getStringExtra("bname");
        companyName = getIntent().getStringExtra("cname");
        retailerLocation = getIntent().getStringExtra("retloc");
        cropNameList = getIntent().getStringExtra("cropnamelist");

        businessNameView.setText(businessName);
        companyNameView.setText(companyName);
        locationView.setText(retailerLocation);
        mobileView.setText(retailerMobile);
        oprTypeView.setText(oprType);
        // For operation type "RET" (compared ignoring case) the two sale columns are hidden and
        // the remaining headers are set to "Bags" and "Qty".
        if (oprType.equalsIgnoreCase("RET")) {
            saleBagsView.setVisibility(View.GONE);
            saleQtyView.setVisibility(View.GONE);
            bagsView.setText("Bags");
            qtyView.setText("Qty");
        }
    }

    private void setupListeners() {
        // The list loads as soon as the screen is set up; "ALL" is sent as the cropname param.
        loadVarieties("ALL");
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ik = new Intent(RetTargetPreviewActivity.this, NavigationRoleActivity.class);
                // These flags clear the whole task, so the role home screen becomes its only
                // activity and back cannot return here.
                ik.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(ik);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the variety list screen with every retailer extra it needs to reload
                // the same retailer; finish then drops this preview from the stack.
                Intent iv = new Intent(RetTargetPreviewActivity.this, RetTargetVarietyListActivity.class);
                iv.putExtra("retmobileno", retailerMobile);
                iv.putExtra("oprid", oprId);
                iv.putExtra("bname", businessName);
                iv.putExtra("cname", companyName);
                iv.putExtra("retloc", retailerLocation);
                iv.putExtra("oprtype", oprType);
                iv.putExtra("cropnamelist", cropNameList);
                startActivity(iv);
                finish();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit goes to the same screen with the same extras as the back button.
                Intent ie = new Intent(RetTargetPreviewActivity.this, RetTargetVarietyListActivity.class);
                ie.putExtra("retmobileno", retailerMobile);
                ie.putExtra("oprid", oprId);
                ie.putExtra("bname", businessName);
                ie.putExtra("cname", companyName);
                ie.putExtra("retloc", retailerLocation);
                ie.putExtra("oprtype", oprType);
                ie.putExtra("cropnamelist", cropNameList);
                startActivity(ie);
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks submission when no variety with a nonzero target was loaded.
                if (targetCount == 0) {
                    Toast.makeText(RetTargetPreviewActivity.this, "You have not set target of this retailer, please set target and then click on Final Submit", Toast.LENGTH_LONG).show();
                } else {
                    showConfirmDialog();
                }
            }
        });
        searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters the adapter on every keystroke; returning false leaves SearchView's own
                // handling in place.
                adapter.getFilter().filter(s);
                return false;
            }
        });

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Posts the user and retailer identity with the crop filter, then rebuilds the list from the
     * reply. The progress dialog is shown here and cancelled in every response and error path.
     */
    private void loadVarieties(final String crop) {
        progressDialog.show();
        // Clearing and notifying before the request means no old rows stay visible while the reply
        // is loading.
        varieties.clear();
        adapter.notifyDataSetChanged();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.targetVarietyListPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is cancelled before parsing so it closes on both success and
                        // error replies.
                        progressDialog.cancel();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            if (!error) {

                                JSONObject user = jObj.getJSONObject("user");

                                // Each element is one string whose fields are joined by "=".
                                JSONArray vnArray = user.getJSONArray("varietynamearray");

                                long tbagsPaddySeed = 0, tqtyPaddySeed = 0, ttbagsPaddySeed = 0, ttqtyPaddySeed = 0; //variables for padd seed
                                long tbagsMaizeSeed = 0, tqtyMaizeSeed = 0, ttbagsMaizeSeed = 0, ttqtyMaizeSeed = 0; //variables for maize seed
                                int serialno = 1;
                                for (int i = 0; i < vnArray.length(); i++) {
                                    // parts[0] holds the crop name, parts[3] to parts[6] are counts
                                    String varietyItem = vnArray.getString(i);
                                    // Example: "Paddy Seed=X=Y=10=250=4=100" splits into seven
                                    // parts: crop "Paddy Seed", two text fields, then the counts
                                    // 10, 250, 4 and 100.
                                    String[] parts = varietyItem.split("=");
                                    // A variety is skipped only when its fourth field is exactly
                                    // "0", ignoring case; any other value, including an empty one,
                                    // is kept.
                                    if (!parts[3].equalsIgnoreCase("0")) {
                                        // serialno grows only for kept rows, so the shown serials
                                        // run 1, 2, 3 and so on without gaps.
                                        varieties.add(new CropTarget(serialno, parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], parts[6]));
                                        serialno++;
                                        // The four count fields are parsed as int and added into
                                        // long totals for each crop.
                                        int TBags = Integer.parseInt(parts[3]);
                                        int TQty = Integer.parseInt(parts[4]);
                                        int TsBags = Integer.parseInt(parts[5]);
                                        int TsQty = Integer.parseInt(parts[6]);
                                        // Only crop names equal to "Paddy Seed" or "Maize Seed",
                                        // ignoring case, feed a total; rows of any other crop are
                                        // listed but belong to neither total.
                                        if (parts[0].equalsIgnoreCase("Paddy Seed")) {
                                            tbagsPaddySeed = tbagsPaddySeed + TBags;
                                            tqtyPaddySeed = tqtyPaddySeed + TQty;
                                            ttbagsPaddySeed = ttbagsPaddySeed + TsBags;
                                            ttqtyPaddySeed = ttqtyPaddySeed + TsQty;
                                        }
                                        if (parts[0].equalsIgnoreCase("Maize Seed")) {
                                            tbagsMaizeSeed = tbagsMaizeSeed + TBags;
                                            tqtyMaizeSeed = tqtyMaizeSeed + TQty;
                                            ttbagsMaizeSeed = ttbagsMaizeSeed + TsBags;
                                            ttqtyMaizeSeed = ttqtyMaizeSeed + TsQty;
                                        }
                                        // Counts every kept row, whatever its crop.
                                        targetCount++;
                                    }
                                }

                                // Both total rows are added after the varieties even when their
                                // sums are zero; they use serial 0 and put the label in the third
                                // field. Example: two paddy rows with 10 and 5 bags give a
                                // Paddy-Total bag count of "15".
                                varieties.add(new CropTarget(0, "", "Paddy-Total", "", String.valueOf(tbagsPaddySeed), String.valueOf(tqtyPaddySeed),
                                        String.valueOf(ttbagsPaddySeed), String.valueOf(ttqtyPaddySeed)));
                                varieties.add(new CropTarget(0, "", "Maize-Total", "", String.valueOf(tbagsMaizeSeed), String.valueOf(tqtyMaizeSeed),
                                        String.valueOf(ttbagsMaizeSeed), String.valueOf(ttqtyMaizeSeed)));

                                adapter.notifyDataSetChanged();
                            } else {
                                // On a server-reported error the list stays empty, since it was
                                // cleared before the request.
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        "Json error: " + errorMsg, Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the Volley message is shown as a toast and the dialog is
                // closed.
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Identifies the user, device, company and retailer; cropname carries the filter
                // passed to loadVarieties.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("retmobileno", retailerMobile);
                params.put("cropname", crop);
                params.put("oprid", oprId);
                return params;
            }
        };
        VolleySingleton.getInstance(RetTargetPreviewActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Builds a confirm dialog from a custom layout, full width and centred, whose yes button
     * triggers submitFinalTarget.
     */
    private void showConfirmDialog() {
        final Dialog alertDialog = new Dialog(this);
        alertDialog.setContentView(R.layout.custom_confirmalert);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the window's current attributes first so that only width, height and gravity
        // change.
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(layoutParams);

        alertDialog.show();
        // These views belong to the dialog's layout, so they are looked up on the dialog and not
        // on the activity.
        Button btn_cancel = (Button) alertDialog.findViewById(R.id.no_cancel);
        Button btn_submit = (Button) alertDialog.findViewById(R.id.yes_submit);
        TextView textView = (TextView) alertDialog.findViewById(R.id.tv_message);
        textView.setText(R.string.confirm_msg);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFinalTarget();
            }
        });
    }

    /**
     * Posts the final submission for this retailer, with the same identity params as loadVarieties
     * but no crop.
     */
    private void submitFinalTarget() {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.targetSubmissionPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            if (!error) {

                                JSONObject user = jObj.getJSONObject("user");
                                String msg = user.getString("message");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                                // On success the task is cleared and the target home screen
                                // becomes its only activity.
                                Intent po = new Intent(RetTargetPreviewActivity.this, RetTargetHomeActivity.class);
                                po.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(po);
                                finish();
                            } else {
                                String errorMsg = jObj.getString("error_msg");
                                // The server's error text is shown as it is, without the "Json
                                // error" prefix that parse failures get.
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Same user and retailer identity as the load request; no crop is sent.
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("retmobileno", retailerMobile);
                params.put("oprid", oprId);
                return params;
            }
        };
        VolleySingleton.getInstance(RetTargetPreviewActivity.this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent iv = new Intent(RetTargetPreviewActivity.this, RetTargetVarietyListActivity.class);
        iv.putExtra("retmobileno", retailerMobile);
        iv.putExtra("oprid", oprId);
        iv.putExtra("bname", businessName);
        iv.putExtra("cname", companyName);
        iv.putExtra("retloc", retailerLocation);
        iv.putExtra("oprtype", oprType);
        iv.putExtra("cropnamelist", cropNameList);
        startActivity(iv);
        finish();
    }

    @Override
    public void onVarietyClick(CropTarget varietyItem) {

    }
}
