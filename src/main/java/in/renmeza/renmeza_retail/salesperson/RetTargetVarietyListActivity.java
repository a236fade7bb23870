/*
 * Shows one retailer's per-variety sales targets for a chosen crop and lets the user edit them.
 * initViews reads the session user, the intent extras and the views; setupListeners then wires the
 * controls and loads the first crop. Both must run in that order, because the listeners and the
 * first load use the adapter, progress dialog and extras that initViews sets. loadVarieties fills
 * the shared varieties list from the server and adds a Total row. A row tap opens an edit dialog
 * in onVarietyClick, which calls submitTarget; when the server answers "Success", submitTarget
 * reloads the checked crop, so the list and totals show the saved values.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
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

/**
 * Implements VarietyClickListener so the adapter can pass row taps back to onVarietyClick, which
 * builds the edit dialog.
 */
public class RetTargetVarietyListActivity extends AppCompatActivity implements VarietyAdapter2.VarietyClickListener {
    /**
     * Header labels for the retailer details and the column titles; tsBagsView and tsQtyView are
     * hidden when oprType is RET.
     */
    private TextView bagsView,compNameView,locationView,mobileView,qtyView,tsBagsView,tsQtyView, lastYearsBagsView,oprTypeView,businessNameView;
    private VarietyAdapter2 adapter;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private SearchView searchView;
    private ProgressDialog progressDialog;
    private ImageButton homeButton,backButton;
    private UserPrefs sessionManager;
    private String userName,role,roleShort,mobile;
    private String territory;
    private String opState;
    private Button submitButton;
    private RecyclerView retListView,maizeListView;
    /**
     * Retailer identity values come from the launching intent; deviceId and companyCode come from
     * UserPrefs. All of them are posted with every request, and the identity values are passed on
     * to the preview screen. cropNameList holds entries split by "=", each shaped "crop-count".
     */
    private String retMobileNo, oprId, oprType,businessName, compName,retLoc,cropNameList,deviceId,companyCode;
    private RadioGroup cropRadioGroup;
    /**
     * The adapter holds this same list object, so it is only ever cleared and appended in place,
     * followed by notifyDataSetChanged, and never reassigned.
     */
    private List<CropTarget> varieties = new ArrayList<>();
    /**
     * Fetches the varieties of one crop. Each server entry is a string split on "=" into seven
     * fields, and fields 3 to 6 are summed into a trailing Total row.
     */
    private void loadVarieties(final String cropname) {
        progressDialog.show();
        // Clearing before the request makes the old crop's rows disappear at once; if the request
        // fails, the list stays empty.
        varieties.clear();
        adapter.notifyDataSetChanged();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.loginBaseUrl+ ApiEndpoints.targetVarietyListPage, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.cancel();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        JSONObject user = jObj.getJSONObject("user");
                        JSONArray jsonArray = user.getJSONArray("varietynamearray");
                        // Data rows are numbered from 1; the Total row gets 0.
                        int rowNumber=1;
                        long totalBags=0,totalQty=0,totalTsBags=0,totalTsQty=0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String varietyList = jsonArray.getString(i);
                            // Each entry must split into at least seven parts, and parts 3 to 6
                            // must be integers, because only JSONException is caught around this
                            // loop.
                            String [] array = varietyList.split("=");

                            varieties.add(new CropTarget(rowNumber,array[0],array[1],array[2],array[3],array[4],array[5],array[6]));
                            rowNumber++;

                            int noofbags=Integer.parseInt(array[3]);
                            int targetqty=Integer.parseInt(array[4]);
                            int totsalebags=Integer.parseInt(array[5]);
                            int totsaleqty=Integer.parseInt(array[6]);
                            // The sums are kept in long, so many large int values can be added
                            // without int overflow. For example, two rows with bags 10 and 5 give
                            // a Total of 15.
                            totalBags=totalBags+(long)noofbags;
                            totalQty=totalQty+(long) targetqty;
                            totalTsBags=totalTsBags+(long)totsalebags;
                            totalTsQty=totalTsQty+(long)totsaleqty;
                        }
                        // Its variety text "Total" is the value onVarietyClick checks to ignore
                        // taps on this row.
                        varieties.add(new CropTarget(0,"","Total","",String.valueOf(totalBags),String.valueOf(totalQty),String.valueOf(totalTsBags),String.valueOf(totalTsQty)));
                        adapter.notifyDataSetChanged();


                    } else {
                        // On a server-reported error the list stays cleared and only the message
                        // is shown.
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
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

            // Form fields for the POST. cropname is the text of the crop radio button, or "Paddy
            // Seed" on the first load.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("retmobileno", retMobileNo);
                params.put("cropname", cropname);
                params.put("oprid", oprId);




                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(RetTargetVarietyListActivity.this).addToRequestQueue(strReq);
    }


    /**
     * Wires all listeners and loads "Paddy Seed" first, whichever radio button the layout checks.
     */
    private void setupListeners(){
        loadVarieties("Paddy Seed");
        // Finds last year's count for the initial crop. For example, "Paddy Seed-120=Maize-40"
        // sets the label to 120. Each entry needs a "-", or check[1] fails.
        String[] list = cropNameList.split("=");
        for (int i = 0;i < list.length;i++){
            String listvalue = list[i];
            String[] check = listvalue.split("-");
            String checkCrop = check[0];

            if(checkCrop.equalsIgnoreCase("Paddy Seed")){
                lastYearsBagsView.setText("Last years scanned bags : "+check[1]);
            }
        }

        cropRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's label is sent as the crop name, so the labels must match
                // the crop names in cropNameList and on the server.
                View radioButton = findViewById(checkedId);
                String cropName = String.valueOf(((RadioButton) radioButton).getText());
                String[] list = cropNameList.split("=");
                for (int i = 0;i < list.length;i++){
                    String listvalue = list[i];
                    String[] check = listvalue.split("-");
                    String checkCrop = check[0];

                    if(checkCrop.equalsIgnoreCase(cropName)){
                        lastYearsBagsView.setText("Last years scanned bags : "+check[1]);
                    }
                }
                // The label updates first; the list then reloads asynchronously for the new crop.
                loadVarieties(cropName);

            }
        });

        homeButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RetTargetVarietyListActivity.this, NavigationRoleActivity.class);
                // These flags clear the task, so the role home screen becomes the only activity
                // and pressing back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RetTargetVarietyListActivity.this, RetTargetHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Passes the same retailer extras this screen received, so the preview can show
                // and post for the same retailer.
                Intent intent = new Intent(RetTargetVarietyListActivity.this, RetTargetPreviewActivity.class);
                intent.putExtra("retmobileno",retMobileNo);
                intent.putExtra("oprid",oprId);
                intent.putExtra("bname", businessName);
                intent.putExtra("cname", compName);
                intent.putExtra("retloc", retLoc);
                intent.putExtra("oprtype", oprType);
                intent.putExtra("cropnamelist", cropNameList);
                startActivity(intent);
                finish();
            }
        });



        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering is handled by the adapter's Filter; the query is applied on every
                // keystroke.
                adapter.getFilter().filter(newText);

                // method to filter the result on the basis of new text
                return false;
            }

        });

        // Status bar colouring needs API 21 or later, so it is skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
        // Shown each time the screen is created, to tell the user that rows are tapped to edit.
        UiUtils.getInstance().showOkAlert(this, getString(R.string.click_alert_target));
    }

    /**
     * Must run before setupListeners. It creates the progress dialog, session values, adapter and
     * extras that the listeners and the first load use.
     */
    private void initViews(){
        progressDialog = UiUtils.getInstance().createProgressDialog(RetTargetVarietyListActivity.this);
        sessionManager = new UserPrefs(getApplicationContext());

        HashMap<String, String> user = sessionManager.getUserInfo();
        userName = user.get("name");
        role     = user.get("role");
        roleShort= user.get("rolesh");
        territory= user.get("territory");
        String oprloc= user.get("oprloc");
        opState= user.get("oprstate");
        mobile = user.get("mobile");
        deviceId = sessionManager.getDeviceId();
        companyCode = sessionManager.getStoredString("companycode");
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle =  (TextView) toolbar.findViewById(R.id.toolbar_title);
        // role must be present in the session, since equals is called on it. Salespersons also see
        // their territory in the title.
        if(role.equals("salesperson")){
            getSupportActionBar().setTitle("" + userName + "\n" + roleShort + ", " + opState + " - " + territory );
        }else{
            getSupportActionBar().setTitle("" + userName + "\n" + roleShort + ", " +  opState );
        }
        // The support title is copied into the custom toolbar TextView, and then the built-in
        // title is hidden so the text does not show twice.
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // oprType is read before the adapter is built because the adapter takes it as an argument.
        oprType = getIntent().getStringExtra("oprtype");
        homeButton = (ImageButton)findViewById(R.id.home);
        backButton = (ImageButton)findViewById(R.id.back_nav);
        submitButton = (Button)findViewById(R.id.btn_submitFinal);
        retListView  = (RecyclerView)findViewById(R.id.lv_retlist);
        maizeListView  = (RecyclerView)findViewById(R.id.lv_maizelist);
        // One adapter and one varieties list back both RecyclerViews.
        adapter = new VarietyAdapter2(RetTargetVarietyListActivity.this, varieties,this,oprType);
        retListView.setHasFixedSize(true);
        maizeListView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        retListView.setLayoutManager(mLayoutManager);
        retListView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        retListView.setItemAnimator(new DefaultItemAnimator());
        retListView.setAdapter(adapter);
        maizeListView.setAdapter(adapter);
        searchView = (SearchView)findViewById(R.id.searchView);
        businessNameView = (TextView)findViewById(R.id.textbname);
        compNameView = (TextView)findViewById(R.id.textcname);
        locationView = (TextView)findViewById(R.id.textloc);
        mobileView = (TextView)findViewById(R.id.textmobile);
        oprTypeView = (TextView)findViewById(R.id.textoprtype);
        lastYearsBagsView = (TextView) findViewById(R.id.txtlastyears);
        tsBagsView = (TextView)findViewById(R.id.tsbags);
        tsQtyView = (TextView)findViewById(R.id.tsqty);
        bagsView = (TextView)findViewById(R.id.tbags);
        qtyView = (TextView)findViewById(R.id.tqty);

        cropRadioGroup = (RadioGroup) findViewById(R.id.radiobustyp);
        RadioButton paddyButton = (RadioButton) findViewById(R.id.paddy);
        RadioButton maizeButton = (RadioButton) findViewById(R.id.maize);
        // These extras are not checked here; they are shown, posted and passed on exactly as
        // received.
        retMobileNo = getIntent().getStringExtra("retmobileno");
        oprId = getIntent().getStringExtra("oprid");
        businessName = getIntent().getStringExtra("bname");
        compName = getIntent().getStringExtra("cname");
        retLoc = getIntent().getStringExtra("retloc");
        cropNameList = getIntent().getStringExtra("cropnamelist");

        businessNameView.setText(businessName);
        compNameView.setText(compName);
        locationView.setText(retLoc);
        mobileView.setText(retMobileNo);
        oprTypeView.setText(oprType);
        // oprType must be non-null. For RET, the total-sale columns are hidden and the headers
        // relabelled, matching the two-field dialog used for non-DRT types.
        if(oprType.equalsIgnoreCase("RET")) {
            tsBagsView.setVisibility(View.GONE);
            tsQtyView.setVisibility(View.GONE);
            bagsView.setText("Bags");
            qtyView.setText("Qty");
        }

    }

    /**
     * Posts one variety's target. tsbag and tsqty are empty strings for non-DRT types. The reload
     * on success reads the checked radio button, not this cropname argument.
     */
    private void submitTarget(final String cropname, final String varietyname,final String targetQty,final String targetBags,
                                final String tsbag, final String tsqty) {
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.loginBaseUrl+ ApiEndpoints.extRetTargetUpdatePage, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.cancel();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        JSONObject user = jObj.getJSONObject("user");
                        String message=user.getString("message");


                        if(message.equalsIgnoreCase("Success")) {
                            // Requires a checked radio button; findViewById on an unchecked id
                            // gives no RadioButton to read.
                            int selectedId = cropRadioGroup.getCheckedRadioButtonId();
                            RadioButton type= (RadioButton) findViewById(selectedId);
                            String cropname = type.getText().toString();

                            loadVarieties(cropname);

                        }else{
                            // The progress dialog is already cancelled above, so this second
                            // cancel changes nothing visible.
                            progressDialog.cancel();
                            Toast.makeText(getApplicationContext(), message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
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
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("retmobileno", retMobileNo);
                params.put("oprid", oprId);
                params.put("cropname", cropname);
                params.put("varietyname", varietyname);
                params.put("rettargetqty", targetQty);
                params.put("rettargetbag", targetBags);
                params.put("tsbag", tsbag);
                params.put("tsqty", tsqty);



                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(RetTargetVarietyListActivity.this).addToRequestQueue(strReq);
    }



    /**
     * The superclass call finishes this activity; the home target screen is then started
     * explicitly, so back always lands there.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        startActivity(new Intent(RetTargetVarietyListActivity.this, RetTargetHomeActivity.class));
        finish();
    }
    /**
     * The layout must be set before initViews, which looks up its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ret_target_variety_list);

        //Initializing Views
        initViews();

        //Initializing Listeners and event handlers
        setupListeners();

    }

    /**
     * Opens the edit dialog for the tapped row. The layout and the number of fields depend on
     * oprType. The Total row (no bag size) opens nothing.
     */
    @Override
    public void onVarietyClick(CropTarget varietyitem) {
        if (varietyitem.getVariety().equalsIgnoreCase("Total")) return;

        // DRT rows edit four values (target bags and quantity, total sale bags and quantity).
        // Every other type edits only the target bags and quantity.
        if(oprType.equalsIgnoreCase("DRT")){
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custonpopup_drt_targetsetting);
            // The window attributes are copied and widened so the dialog spans the screen width
            // and stays vertically centred.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.show();

            Button btnNext = (Button) dialog.findViewById(R.id.addBtn);
            final EditText etActulqty= (EditText) dialog.findViewById(R.id.et_actualqty);
            final EditText etActulbags= (EditText) dialog.findViewById(R.id.et_actualbags);
            final EditText etTsbags= (EditText) dialog.findViewById(R.id.et_totsalebags);
            final EditText etTsqty= (EditText) dialog.findViewById(R.id.et_totsaleqty);
            TextView textVariety= (TextView)dialog.findViewById(R.id.tv_variety);
            TextView textcrop= (TextView)dialog.findViewById(R.id.tv_crop);

            ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);

            final String varietyname,cropname,targetQty,targetBags,tsBags, tsQty;

            varietyname = varietyitem.getVariety();
            cropname =varietyitem.getCropName();
            targetQty = varietyitem.getTargetQty();
            targetBags = varietyitem.getTargetBags();
            tsBags = varietyitem.getTotalSaleBags();
            tsQty = varietyitem.getTotalSaleQty();
            textVariety.setText(varietyname);
            textcrop.setText(cropname);

            // Saved values are prefilled only when the quantity is non-empty and the bags are not
            // "0", so a zero target opens with blank fields.
            if(!targetQty.equalsIgnoreCase("") && !targetBags.equalsIgnoreCase("0")){

                etActulqty.setText(targetQty);
                etActulbags.setText(targetBags);

            }
            // The same prefill rule applies to the total-sale pair.
            if(!tsBags.equalsIgnoreCase("") && !tsQty.equalsIgnoreCase("0")){

                etTsbags.setText(tsBags);
                etTsqty.setText(tsQty);

            }

            // The bag size is parsed once and used as the multiplier for both watchers. It must be
            // numeric, or opening the dialog throws.
            final int no_of_bags = Integer.parseInt(varietyitem.getBagSize());

            // The quantity follows the entered number of bags
            etActulbags.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {                }

                @Override
                public void afterTextChanged(Editable editable) {

                    String num = String.valueOf(editable);

                    if(!num.equalsIgnoreCase("")) {
                        // For example, a bag size of 25 and "4" typed as bags set the quantity to
                        // 100.
                        int total = Integer.parseInt(editable.toString()) * no_of_bags;

                        etActulqty.setText(String.valueOf(total));
                    }else{
                        // Clearing the bags also clears the quantity, instead of leaving a stale
                        // product.
                        etActulqty.setText(num);
                    }

                }

            });

            etTsbags.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {                }

                @Override
                public void afterTextChanged(Editable editable) {

                    String tsnum = String.valueOf(editable);

                    if(!tsnum.equalsIgnoreCase("")) {
                        // Total-sale quantity follows total-sale bags with the same multiplier; an
                        // empty bag field empties it.
                        int tstotal = Integer.parseInt(editable.toString()) * no_of_bags;

                        etTsqty.setText(String.valueOf(tstotal));
                    }else{
                        etTsqty.setText(tsnum);
                    }

                }

            });

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String actualQty = etActulqty.getText().toString().trim();
                    String targetBags = etActulbags.getText().toString().trim();
                    String tsbag = etTsbags.getText().toString().trim();
                    String tsqty = etTsqty.getText().toString().trim();

                    // Only a quantity of exactly "0" is rejected. An empty quantity passes this
                    // check and is submitted.
                    if(actualQty.equalsIgnoreCase("0")){

                        etActulqty.setError("Please enter valid value");

                    }else{
                        dialog.dismiss();
                        // The dialog is dismissed before posting; submitTarget shows the progress
                        // dialog while the request runs.
                        submitTarget(cropname,varietyname,actualQty,targetBags,tsbag,tsqty);




                    }

                }
            });

        }else {

            // Two-field dialog for all types other than DRT; the total-sale values are not edited
            // here.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custonpopup_targetsetting);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.show();

            Button btnNext = (Button) dialog.findViewById(R.id.addBtn);
            final EditText etActulqty = (EditText) dialog.findViewById(R.id.et_actualqty);
            final EditText etActulbags = (EditText) dialog.findViewById(R.id.et_actualbags);
            TextView textVariety = (TextView) dialog.findViewById(R.id.tv_variety);
            TextView textcrop = (TextView) dialog.findViewById(R.id.tv_crop);

            ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);

            final String varietyname, cropname, targetQty, targetBags;

            varietyname = varietyitem.getVariety();
            cropname = varietyitem.getCropName();
            targetQty = varietyitem.getTargetQty();
            targetBags = varietyitem.getTargetBags();

            // Same prefill rule as in the DRT dialog: a blank quantity or "0" bags leaves the
            // fields empty.
            if (!targetQty.equalsIgnoreCase("") && !targetBags.equalsIgnoreCase("0")) {

                etActulqty.setText(targetQty);
                etActulbags.setText(targetBags);

            }


            // Here the bag size is parsed after the prefill, and it must still be numeric for the
            // watcher below.
            final int no_of_bags = Integer.parseInt(varietyitem.getBagSize());
            textVariety.setText(varietyname);
            textcrop.setText(cropname);

            // The quantity follows the entered number of bags
            etActulbags.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {

                    String num = String.valueOf(editable);

                    if (!num.equalsIgnoreCase("")) {
                        int total = Integer.parseInt(editable.toString()) * no_of_bags;

                        etActulqty.setText(String.valueOf(total));
                    } else {
                        etActulqty.setText(num);
                    }

                }

            });
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String actualQty = etActulqty.getText().toString().trim();
                    String targetBags = etActulbags.getText().toString().trim();

                    // The same validation as the DRT dialog: only "0" is refused.
                    if (actualQty.equalsIgnoreCase("0")) {

                        etActulqty.setError("Please enter valid value");

                    } else {
                        dialog.dismiss();
                        // Empty strings fill the total-sale fields, because this layout has no
                        // inputs for them.
                        submitTarget(cropname, varietyname, actualQty, targetBags, "", "");

                    }

                }
            });
        }
    }
}
