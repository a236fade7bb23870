/*
 * Shows one retailer's varieties for a chosen crop, lets the user edit placement and return
 * quantities per variety, and then submits the whole return. onCreate runs initViews, which reads
 * the session and launch extras into fields, and then setupListeners, which wires the controls and
 * loads the paddy list. loadVarieties posts to the server and fills the shared varietyList,
 * followed by a Total row. Tapping a row opens an edit dialog whose text watchers derive bag and
 * net figures; its button calls saveSalesReturn, which reloads that crop on success. The final
 * button confirms and calls submitSalesReturn, which moves on to the selection screen.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.adapter.VarietyRecyclerAdapter;
import app.adapter.VarietyRow;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the adapter's row-click listener, so each tapped VarietyRow arrives in
 * onItemClick.
 */
public class SalesReturnVarietyListActivity extends AppCompatActivity implements VarietyRecyclerAdapter.ItemClickListener {

    /**
     * Rows shown by the adapter: server rows numbered from 1, then one Total row with index 0. The
     * load and save callbacks clear and refill it in place, then notify the adapter.
     */
    private List<VarietyRow> varietyList = new ArrayList<>();
    private VarietyRecyclerAdapter adapter;
    private ProgressDialog progressDialog;
    private SearchView searchView;
    private RadioGroup radioGroup_bustyp;
    private Button clickfin;

    /**
     * mobile, deviceid and companycode come from the session; retmobileno, oprid, opType,
     * territory, district and loc come from the launching intent. The first four go with every
     * request, and territory, district and loc are passed back when returning to the retailer
     * list.
     */
    private String mobile,deviceid,companycode, opType, territory, district, loc, oprid,retmobileno;
    private ImageButton clicknavhome, clickbacknav;

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen; the explicit start below then rebuilds the
        // retailer list as a fresh task, carrying the same territory, district and loc extras that
        // this screen was launched with.
        super.onBackPressed();
        Intent intent = new Intent(this, SalesReturnRetListActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so the retailer list becomes
        // its only activity and back from there does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("territory", territory);
        intent.putExtra("district", district);
        intent.putExtra("loc", loc);
        startActivity(intent);
        finish();
    }

    /**
     * Confirmation before the final submit. Cancel only dismisses the dialog. Submit leaves the
     * dialog open while the request runs, and this screen is finished only when the server reports
     * success.
     */
    private void showConfirmDialog() {
        final Dialog dialog = new Dialog(SalesReturnVarietyListActivity.this);
        dialog.setContentView(R.layout.custom_confirmalert);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the dialog window's current attributes first, so only width, height and gravity
        // change and the rest of the window settings are kept.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        Button clickcancel = (Button) dialog.findViewById(R.id.no_cancel);
        Button clicksubmit = (Button) dialog.findViewById(R.id.yes_submit);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
        tv_message.setText(R.string.cnffinalconfirm_msg_sr);
        clickcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        clicksubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSalesReturn();
            }
        });
    }

    /**
     * Final submit for the retailer. It sends only the user, device, company and retailer mobile,
     * so the server works from the rows already stored through saveSalesReturn.
     */
    private void submitSalesReturn() {
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiEndpoints.loginBaseUrl + ApiEndpoints.submitSalesReturnPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley calls back on the main thread, so the progress dialog and toasts
                        // can be touched here directly.
                        progressDialog.cancel();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Success is read from the boolean "error" key; a response without it
                            // throws JSONException and is reported in the catch below as a JSON
                            // error.
                            boolean error = jObj.getBoolean("error");
                            if (!error) {
                                JSONObject user1 = jObj
                                        .getJSONObject("user");
                                String errDesc = user1.getString("message");

                                Toast.makeText(getApplicationContext(), errDesc, Toast.LENGTH_LONG).show();

                                // On success the task is cleared and the selection screen is
                                // opened with trstring "salesreturntransaction", so back from
                                // there cannot reach this screen.
                                Intent intent = new Intent(SalesReturnVarietyListActivity.this, SalesReturnSelectionActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("trstring", "salesreturntransaction");
                                startActivity(intent);
                                finish();
                            } else {
                                String error_msg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        "Json error: " + error_msg, Toast.LENGTH_LONG).show();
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
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST body; a null field, such as retmobileno when the
                // extra was absent, goes into the map as null.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceid);
                params.put("compcode", companycode);
                params.put("retmobileno", retmobileno);
                return params;
            }
        };
        VolleySingleton.getInstance(SalesReturnVarietyListActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the variety rows for one crop name, either the initial "Paddy Seed" or the checked
     * radio button's text. The name is sent as "cropname" together with oprid, and the result
     * replaces everything in varietyList.
     */
    private void loadVarieties(final String crop) {
        progressDialog.show();
        // The list is emptied before the request is sent, and the adapter told at once; it is
        // refreshed again on success, once every row and the Total row are in place.
        varietyList.clear();
        adapter.notifyDataSetChanged();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiEndpoints.loginBaseUrl + ApiEndpoints.srVarietyListPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is cancelled before parsing, so a JSON failure below still
                        // leaves the screen usable.
                        progressDialog.cancel();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if (!error) {
                                JSONObject user = jObj.getJSONObject("user");
                                JSONArray jsonArray = user.getJSONArray("varietynamearray");
                                // Row numbers start at 1 because index 0 is reserved for the Total
                                // row appended after the loop.
                                int index = 1;
                                long totalpl_qty = 0, totalsr_qty = 0, totalnet_qty = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String srcrop = jsonObject.getString("crop");
                                    String srvariety = jsonObject.getString("variety");
                                    String ups = jsonObject.getString("ups");
                                    String mpwt = jsonObject.getString("mpwt");
                                    String plbags = jsonObject.getString("plbags");
                                    String plqty = jsonObject.getString("plqty");
                                    String srbags = jsonObject.getString("srbags");
                                    String srqty = jsonObject.getString("srqty");
                                    String srbagsqty = jsonObject.getString("srbagsqty");
                                    String netbags = jsonObject.getString("netbags");
                                    String netqty = jsonObject.getString("netqty");
                                    String netbagsqty = jsonObject.getString("netbagsqty");

                                    // The row keeps the server strings as they are, blanks
                                    // included; only the local copies below are replaced with "0"
                                    // for the totals.
                                    VarietyRow lis = new VarietyRow(index, srcrop, srvariety, ups, mpwt, plbags, plqty, srbags, srqty, srbagsqty, netbags, netqty, netbagsqty);
                                    varietyList.add(lis);
                                    index++;
                                    // Blank quantities count as zero. For example, rows with plqty
                                    // "30" and "" add up to a placement total of 30.
                                    if(plqty.equalsIgnoreCase(""))
                                        plqty = "0";
                                    if(srqty.equalsIgnoreCase(""))
                                        srqty = "0";
                                    if(netqty.equalsIgnoreCase(""))
                                        netqty = "0";

                                    // Each value is parsed as an int and widened to long, and the
                                    // sums are kept in long, so a single value must fit in an int
                                    // while the totals may go past it.
                                    long qty = Integer.parseInt(plqty);
                                    long qty1 = Integer.parseInt(srqty);
                                    long qty2 = Integer.parseInt(netqty);
                                    totalpl_qty = totalpl_qty+qty;
                                    totalsr_qty = totalsr_qty+qty1;
                                    totalnet_qty = totalnet_qty+qty2;

                                }
                                // Constructor positions line up with the server rows: the
                                // placement, SR and net totals sit in the plqty, srqty and netqty
                                // slots, and every other column is blank. Crop "Total" is what
                                // onItemClick uses to refuse editing this row.
                                VarietyRow lis2 = new VarietyRow(0, "Total", "", "", "", "", ""+totalpl_qty, "", ""+totalsr_qty, "", "", ""+totalnet_qty,"");
                                varietyList.add(lis2);
                                adapter.notifyDataSetChanged();
                            } else {
                                // The server's error_msg is shown here without the "Json error"
                                // prefix used by the other two requests.
                                String error_msg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        error_msg, Toast.LENGTH_LONG).show();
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
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceid);
                params.put("compcode", companycode);
                params.put("retmobileno", retmobileno);
                params.put("cropname", crop);
                params.put("oprid", oprid);
                return params;
            }
        };
        VolleySingleton.getInstance(SalesReturnVarietyListActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Must run after initViews, because the first call below already needs adapter and
     * progressDialog. It loads "Paddy Seed" once, whatever the radio group's starting state, and
     * then wires the controls.
     */
    private void setupListeners() {
        loadVarieties("Paddy Seed");
        radioGroup_bustyp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's visible text is used directly as the crop name, so the
                // button labels must match the crop strings the server and the edit dialog expect,
                // such as "Paddy Seed" and "Maize Seed".
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                final String btnValue = String.valueOf(radioButton.getText());
                loadVarieties(btnValue);
            }
        });
        clicknavhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home clears the whole task and opens the role navigation screen without any
                // extras.
                Intent in = new Intent(SalesReturnVarietyListActivity.this, NavigationRoleActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                finish();
            }
        });
        clickbacknav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same as onBackPressed, but without calling super first; finish closes
                // this screen.
                Intent intent = new Intent(SalesReturnVarietyListActivity.this, SalesReturnRetListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("territory", territory);
                intent.putExtra("district", district);
                intent.putExtra("loc", loc);
                startActivity(intent);
                finish();
            }
        });
        clickfin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the adapter on every keystroke; returning false from both callbacks
                // leaves the SearchView's own handling in place.
                adapter.getFilter().filter(newText);
                return false;
            }
        });

        // Status bar colouring needs API 21 (Lollipop) or higher; older devices keep the theme
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
        // Shown on every creation of this screen, including after a configuration change.
        UiUtils.getInstance().showOkAlert(this, getString(R.string.click_alert_target2));
    }

    /**
     * Saves one edited variety. The argument order here is not the order of the form fields, so
     * callers must match the parameters by name. srfiqty and netfiqty are sent as srbagsqty and
     * netbagsqty, and onItemClick passes the loose remainders from the dialog in those two slots.
     */
    private void saveSalesReturn(final String plqty, final String plbags, final String srbags, final String netqty, final String netbags, final String srqty, final String crop, final String variety, final String srfiqty, final String netfiqty) {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiEndpoints.loginBaseUrl + ApiEndpoints.saveSalesReturnPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if (!error) {
                                // On success the list is emptied, and loadVarieties for the saved
                                // row's crop refills it with the server's updated figures and a
                                // new Total.
                                varietyList.clear();
                                JSONObject user1 = jObj
                                        .getJSONObject("user");
                                String errDesc = user1.getString("message");

                                Toast.makeText(getApplicationContext(), errDesc, Toast.LENGTH_LONG).show();
                                loadVarieties(crop);
                            } else {
                                String error_msg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        "Json error: " + error_msg, Toast.LENGTH_LONG).show();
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
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceid);
                params.put("compcode", companycode);
                params.put("retmobileno", retmobileno);
                // drtname is always sent empty; the edit dialog hides its drt label and field for
                // this screen.
                params.put("drtname", "");
                params.put("cropname", crop);
                params.put("varietyname", variety);
                params.put("plbags", plbags);
                params.put("plqty", plqty);
                params.put("srbags", srbags);
                params.put("srqty", srqty);
                params.put("srbagsqty", srfiqty);
                params.put("netbags", netbags);
                params.put("netqty", netqty);
                params.put("netbagsqty", netfiqty);
                return params;
            }
        };
        VolleySingleton.getInstance(SalesReturnVarietyListActivity.this).addToRequestQueue(stringRequest);
    }

    private void initViews() {
        // Must run before any request, because every request shows and cancels this dialog.
        progressDialog = UiUtils.getInstance().createProgressDialog(SalesReturnVarietyListActivity.this);
        UserPrefs userSession = new UserPrefs(getApplicationContext());
        // Session values used only for the toolbar title; only mobile, the device id and the
        // company code are kept for requests.
        HashMap<String, String> user = userSession.getUserInfo();
        String oprname = user.get("name");
        String oprdegn = user.get("role");
        String oprdegsh = user.get("rolesh");
        String oprarea = user.get("territory");
        String oprloc = user.get("oprloc");
        String oprstate = user.get("oprstate");
        mobile = user.get("mobile");
        deviceid = userSession.getDeviceId();
        companycode = userSession.getStoredString("companycode");

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolBar);

        setSupportActionBar(myToolbar);
        TextView toolbarTitle = (TextView) myToolbar.findViewById(R.id.toolbar_title);

        // A salesperson's title adds the territory after the state, e.g. "name\nrolesh, state -
        // territory"; any other role gets "name\nrolesh, state". oprdegn must not be null here.
        if (oprdegn.equals("salesperson")) {
            Objects.requireNonNull(getSupportActionBar()).setTitle(oprname + "\n" +
                    oprdegsh + ", " + oprstate + " - " + oprarea);
        } else {
            Objects.requireNonNull(getSupportActionBar()).setTitle(oprname + "\n" +
                    oprdegsh + ", " + oprstate);
        }
        // The title is shown in the toolbar's own TextView so that the two-line text is visible,
        // and the default action bar title is then turned off.
        toolbarTitle.setText(myToolbar.getTitle());
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        opType = getIntent().getStringExtra("oprtype");

        clicknavhome = findViewById(R.id.home);
        clickbacknav = findViewById(R.id.back_nav);
        clickfin = findViewById(R.id.btn_submitFinal);

        RecyclerView varietyListRecyclerView = (RecyclerView) findViewById(R.id.lv_retlist);
        // Both recycler views are given the same adapter, but only the first gets a layout
        // manager, divider and animator.
        RecyclerView varietyListRecyclerView2 = (RecyclerView) findViewById(R.id.lv_maizelist);

        // The adapter is handed this activity's varietyList field, which the load callbacks fill
        // before calling notifyDataSetChanged, plus this activity as click listener and the launch
        // "oprtype".
        adapter = new VarietyRecyclerAdapter(SalesReturnVarietyListActivity.this, varietyList,SalesReturnVarietyListActivity.this,opType);

        varietyListRecyclerView.setHasFixedSize(true);
        varietyListRecyclerView2.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        varietyListRecyclerView.setLayoutManager(mLayoutManager);
        varietyListRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        varietyListRecyclerView.setItemAnimator(new DefaultItemAnimator());

        varietyListRecyclerView.setAdapter(adapter);
        varietyListRecyclerView2.setAdapter(adapter);
        searchView =  findViewById(R.id.searchView);

        // The local TextViews named loc and mobile hide the fields with the same names, which is
        // why the loc field is set through this.loc below and the mobile field keeps the session
        // number.
        TextView bname = (TextView)findViewById(R.id.textbname);
        TextView cname = (TextView)findViewById(R.id.textcname);
        TextView loc = (TextView)findViewById(R.id.textloc);
        TextView  mobile = (TextView)findViewById(R.id.textmobile);
        TextView oprtype = (TextView)findViewById(R.id.textoprtype);
        radioGroup_bustyp = (RadioGroup)findViewById(R.id.radiobustyp);
        RadioButton rb_paddy = (RadioButton)findViewById(R.id.paddy);
        RadioButton rb_maize = (RadioButton)findViewById(R.id.maize);

        // getStringExtra returns null when the launching screen did not pass a key, and such nulls
        // go straight into the request parameters.
        retmobileno = getIntent().getStringExtra("retmobileno");
        oprid = getIntent().getStringExtra("oprid");
        String businessname = getIntent().getStringExtra("bname");
        String companyname = getIntent().getStringExtra("cname");
        String location = getIntent().getStringExtra("retloc");
        String cropnamelist = getIntent().getStringExtra("cropnamelist");

        territory = getIntent().getStringExtra("territory");
        district = getIntent().getStringExtra("district");
        this.loc = getIntent().getStringExtra("loc");

        bname.setText(businessname);
        cname.setText(companyname);
        loc.setText(location);
        mobile.setText(retmobileno);
        oprtype.setText(opType);

        final List<String> itemList = new ArrayList<>();
        final List<String> itemList3 = new ArrayList<>();
        final List<String> itemList2 = new ArrayList<>();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_return_variety_list);
        // initViews must come before setupListeners, because setupListeners starts a load that
        // uses the adapter, the progress dialog and the retailer fields set here.
        initViews();
        setupListeners();
    }

    @Override
    public void onItemClick(final VarietyRow retData) {

        if(!retData.getCropName().equalsIgnoreCase("Total")) {
            final Dialog dialog = new Dialog(SalesReturnVarietyListActivity.this);
            dialog.setContentView(R.layout.custompopup_sr_edit);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
            Button addBtn = (Button) dialog.findViewById(R.id.addBtn);
            final TextView cropname = (TextView) dialog.findViewById(R.id.txtcropname);
            final TextView varietyname = (TextView) dialog.findViewById(R.id.txtvariety);
            final EditText placementqty = (EditText) dialog.findViewById(R.id.et_placementqty);
            final EditText placementbags = (EditText) dialog.findViewById(R.id.et_placementbag);
            final EditText srqty = (EditText) dialog.findViewById(R.id.et_srqty);
            final EditText srbags = (EditText) dialog.findViewById(R.id.et_srbag);
            final EditText srrem_qty = (EditText) dialog.findViewById(R.id.et_srremqty);
            final EditText netqty = (EditText) dialog.findViewById(R.id.et_netqty);
            final EditText netbags = (EditText) dialog.findViewById(R.id.et_netbag);
            final EditText netrem_qty = (EditText) dialog.findViewById(R.id.et_netremqty);
            TextView tv_drtname = (TextView) dialog.findViewById(R.id.tv_drt);
            TextView lable_drt = (TextView) dialog.findViewById(R.id.lable_drt);
            ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);

            tv_drtname.setVisibility(View.GONE);
            lable_drt.setVisibility(View.GONE);

            final String cropn = retData.getCropName();
            final String varietyn = retData.getVariety();
            cropname.setText(cropn);
            varietyname.setText(varietyn);
            // All eight fields start from the row's server strings, and filling placement qty and
            // SR qty here already runs no watcher, because the watchers are attached only
            // afterwards.
            placementqty.setText(retData.getGrQty());
            placementbags.setText(retData.getPlbags());
            srbags.setText(retData.getSrbags());
            srqty.setText(retData.getSrQty());
            srrem_qty.setText(retData.getSrbagsqty());
            netbags.setText(retData.getNetbags());
            netqty.setText(retData.getNetQty());
            netrem_qty.setText(retData.getNetbagsqty());

            // A blank placement qty means no entry has been stored for this variety yet, so the
            // button reads "Add"; otherwise it keeps the layout's own label.
            if (retData.getGrQty().equalsIgnoreCase("")) {
                addBtn.setText("Add");
            }
            placementqty.addTextChangedListener(new TextWatcher() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int bags = 0;
                    double remqty = 0;
                    if (!s.equals("")) {
                        // Placement qty is parsed as an int, so only whole numbers give bags; a
                        // non-integer value here throws NumberFormatException.
                        String placementqty1 = s.toString().trim();
                        if (!placementqty1.equalsIgnoreCase("")) {
                            int placementqtytxt = Integer.parseInt(placementqty1);
                            // Placement qty must fill whole bags: 30 per bag for paddy, 32 for maize
                            if (cropn.trim().equalsIgnoreCase("Paddy Seed")) {
                                // Example for paddy: 90 gives 3 bags with remainder 0, so bags is
                                // set to 3; 95 gives remainder 5 and is rejected.
                                bags = placementqtytxt / 30;
                                remqty = placementqtytxt % 30;
                            } else if (cropn.trim().equalsIgnoreCase("Maize Seed")) {
                                bags = placementqtytxt / 32;
                                remqty = placementqtytxt % 32;
                            }
                            // When the qty is rejected, the bags field is cleared and the error
                            // mark is added.
                            if (remqty == 0.0) {
                                placementbags.setText(String.valueOf(bags));

                            } else {
                                placementbags.setText("");
                                placementqty.setError("Invalid Qty");
                            }
                        } else {
                            // "Auto Fill" in the bags field is not blank, so the Add button's
                            // check on placement bags accepts it.
                            placementbags.setText("Auto Fill");
                        }
                    } else {
                        placementbags.setText("Auto Fill");
                    }
                    // Setting SR qty to its own text runs the SR watcher again; a blank SR qty is
                    // left as it is, so the net fields keep their old values.
                    if (!srqty.getText().toString().trim().equalsIgnoreCase("")) {
                        srqty.setText(srqty.getText().toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            final TextWatcher[] val = new TextWatcher[1];
            // Watches SR qty. It splits the value into whole bags and a remainder and, when
            // placement qty is filled in, derives the net qty, net bags and net remainder from
            // placement minus SR.
            srqty.addTextChangedListener(val[0] = new TextWatcher() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    double bags1 = 0;
                    int bags2 = 0;
                    double srremqty = 0;
                    double netremqty = 0;
                    if (!s.equals("")) {
                        String srqty1 = s.toString().trim();
                        if (!srqty1.equalsIgnoreCase("")) {
                            double srqty;
                            try {
                                srqty = Double.parseDouble(srqty1);
                            } catch (NumberFormatException e) {
                                // Input such as a lone "." cannot be parsed, so the watcher stops
                                // and every derived field keeps its previous value.
                                return;
                            }
                            if (cropn.trim().equalsIgnoreCase("Paddy Seed")) {
                                // Example for paddy with SR qty 45: 45 / 30 = 1.5, and the cast
                                // below keeps 1 bag, with a remainder of 15.0.
                                bags1 = (srqty / 30);
                                srremqty = srqty % 30;
                            } else if (cropn.trim().equalsIgnoreCase("Maize Seed")) {
                                bags1 = (srqty / 32);
                                srremqty = srqty % 32;
                            }

                            // The cast truncates toward zero, so a fractional bag count is dropped
                            // and that part stays in the remainder.
                            bags2 = (int) bags1;
                            srbags.setText(String.valueOf(bags2));
                            srrem_qty.setText(String.valueOf(srremqty));

                            // Net figures are computed when SR qty changes and placement qty is
                            // not blank. Editing placement qty re-applies the SR qty, so the net
                            // fields follow it.
                            if (!placementqty.getText().toString().trim().equalsIgnoreCase("")) {
                                // Placement qty is read again from its field each time, so the net
                                // follows the latest placement value. Example: 90 - 45 = 45.0,
                                // giving 1 net bag and a remainder of 15.0.
                                double place_qty = Double.parseDouble(placementqty.getText().toString().trim());
                                double net_qty = place_qty - srqty;

                                if (cropn.trim().equalsIgnoreCase("Paddy Seed")) {
                                    bags1 = (net_qty / 30);
                                    // With SR above placement the net is negative; Java's % keeps
                                    // the sign of the left side, so 30 - 45 = -15 gives 0 bags and
                                    // a remainder of -15.0.
                                    netremqty = net_qty % 30;
                                } else if (cropn.trim().equalsIgnoreCase("Maize Seed")) {
                                    bags1 = (net_qty / 32);
                                    netremqty = net_qty % 32;
                                }

                                bags2 = (int) bags1;
                                netrem_qty.setText(String.valueOf(netremqty));
                                netqty.setText(String.valueOf(net_qty));
                                netbags.setText(String.valueOf(bags2));
                            }
                        } else {
                            srbags.setText("Auto Fill");
                        }
                    } else {
                        srbags.setText("Auto Fill");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Checks run in this order: placement qty present, placement bags present (cleared
            // when the qty was not a whole number of bags), SR qty present, and placement not
            // below SR; the first failing check shows its toast and the dialog stays open.
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!placementqty.getText().toString().trim().equalsIgnoreCase("")) {
                        if (!placementbags.getText().toString().trim().equalsIgnoreCase("")) {
                            if (!srqty.getText().toString().trim().equalsIgnoreCase("")) {
                                final String srbags1, srrem;
                                final String placementqty1 = placementqty.getText().toString().trim();
                                final String placementbags1 = placementbags.getText().toString().trim();
                                srbags1 = srbags.getText().toString().trim();
                                final String srqty1 = srqty.getText().toString().trim();
                                srrem = srrem_qty.getText().toString().trim();
                                // The net values are whatever the SR watcher last wrote; if it
                                // never ran in this dialog, they are still the row's server
                                // values.
                                final String netqty1 = netqty.getText().toString().trim();
                                final String netbags1 = netbags.getText().toString().trim();
                                final String netrem_qty1 = netrem_qty.getText().toString().trim();

                                // Equal quantities are allowed: placement 60 with SR 60 is saved,
                                // while placement 60 with SR 90 shows the toast.
                                if (!(Double.parseDouble(placementqty1) < Double.parseDouble(srqty1))) {
                                    // The dialog closes before the save is sent, so a server error
                                    // is reported only by toast and the edits must be typed again.
                                    dialog.cancel();
                                    saveSalesReturn(placementqty1, placementbags1, srbags1, netqty1, netbags1, srqty1, cropn, varietyn, srrem, netrem_qty1);

                                } else {
                                    Toast.makeText(getApplicationContext(), "SR qty should not greater than placement qty", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Enter sales return qty", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Enter valid placement qty", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Enter placement qty", Toast.LENGTH_LONG).show();
                    }
                }
            });
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog discards the edits; nothing is sent and the list is left
                    // unchanged.
                    dialog.dismiss();
                }
            });
        }
    }
}
