/*
 * Lets a user record sales returns against a retailer, grouped by distributor, and then submit
 * them all. onCreate runs initViews first, which reads the session, the intent extras and the
 * views, and then setupListeners, which loads the distributor list and wires the dialogs. Every
 * request is a Volley form POST carrying mobile1, deviceid, compcode and retmobileno, and every
 * response is read the same way: error=false means success, otherwise error_msg is shown. The add
 * and edit dialogs compute bags and remainders from quantities, post one row through
 * saveSalesReturn, and then reload the list; the final button posts the whole return through
 * submitFinal. The shared state is distributorNames, childrenByDistributor, varietyNames, spinner2
 * and canSubmit.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.adapter.VarietyExpandableAdapter;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All network callbacks run on the main thread, so they touch views and fields directly; the one
 * ProgressDialog is shown before each request and cancelled in both its success and error paths.
 */
public class NewSalesReturnVarietyListActivity extends AppCompatActivity {

    /**
     * retailerMobile comes from the "retmobileno" extra and goes into every request; role is sent
     * only by loadSalesReturnList; operationType is only displayed.
     */
    private String retailerMobile, operationType, role;
    /**
     * Reassigned each time the add dialog opens, so loadVarieties always fills the variety spinner
     * of the most recently opened add dialog.
     */
    private Spinner spinner2;
    /**
     * Shows distributorNames as groups and childrenByDistributor as their rows; both lists are
     * created once in setupListeners and then only cleared and refilled, so the adapter keeps the
     * same references.
     */
    VarietyExpandableAdapter adapter;
    ExpandableListView expandableListView;
    /**
     * One entry per distributor in server order, plus a last "Grand Total" entry added after each
     * successful load; group positions index into this list.
     */
    List<String> distributorNames;
    /**
     * Maps each distributor name to its '-'-joined rows: one row per variety, then a "Total" row
     * when the distributor has varieties. "Grand Total" maps to a single summary row.
     */
    HashMap<String, List<String>> childrenByDistributor;
    /**
     * Created in initViews; it must exist before any request method runs, because each one shows
     * it first.
     */
    private ProgressDialog progressDialog;
    private Button finalSubmitButton;
    /**
     * Session identity sent with every request: the user's mobile, the stored device id and the
     * stored company code.
     */
    private String mobile, deviceId, companyCode;

    /**
     * Gates the final submit: 0 allows it and any other value shows a toast. It starts at 1,
     * becomes 0 after a successful list load, and returns to 1 if any distributor in that load has
     * no variety rows.
     */
    private int canSubmit = 1;

    /**
     * Backing list for the variety spinner's ArrayAdapter, which uses this list directly, so
     * clearing it empties the spinner data too.
     */
    List<String> varietyNames = new ArrayList<>();

    /**
     * Asks for confirmation before the final submission; only the button with id yes_submit goes
     * on to submitFinal.
     */
    private void showConfirmDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_confirmalert);
        // Copies the dialog window's current attributes and then widens it to full width with
        // height fitted to content, centered; the same sizing is used for the add and edit
        // dialogs.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        // The variable names are swapped against the ids: update_button is R.id.no_cancel and only
        // dismisses, cancel_button is R.id.yes_submit and submits.
        Button update_button = dialog.findViewById(R.id.no_cancel);
        Button cancel_button = dialog.findViewById(R.id.yes_submit);
        TextView tv_alertmessage = dialog.findViewById(R.id.tv_message);
        TextView tv_alerttitle = dialog.findViewById(R.id.tv_alerttitle);

        tv_alerttitle.setText("Review before Submission");
        tv_alertmessage.setText(R.string.cnffinalconfirm_msg_sr);

        update_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts, so the progress dialog is the
                // only thing on screen while the submission runs.
                dialog.dismiss();
                submitFinal();
            }
        });
    }

    /**
     * Posts the final submission for this retailer. On success it shows the server message, opens
     * SalesReturnSelectionActivity with trstring set to "salesreturntransaction" and finishes; on
     * failure the user stays here and can try again.
     */
    private void submitFinal(){
        // Shown here and cancelled as the first step of the success listener or in the error
        // listener, so it is closed whether or not the request succeeds.
        progressDialog.show();

        //Server url to be send
        String url = ApiEndpoints.loginBaseUrl + ApiEndpoints.finalSubmitPage;

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.cancel();

                try {

                    // Runs before parsing, so the variety list is emptied even when the response
                    // turns out to be an error or unparseable.
                    varietyNames.clear();

                    //Converting the string to json object
                    JSONObject jsonObject = new JSONObject(response);
                    //if no error
                    if (!jsonObject.getBoolean("error")) {
                        //getting the user from the response
                        JSONObject jsonObject1 = jsonObject.getJSONObject("user");

                        // The success message is read from the nested "user" object, not from the
                        // top level.
                        String message = jsonObject1.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        // This screen is finished after starting the next one, so Back from there
                        // does not return to this submitted list.
                        Intent intent = new Intent(NewSalesReturnVarietyListActivity.this, SalesReturnSelectionActivity.class);
                        intent.putExtra("trstring", "salesreturntransaction");
                        startActivity(intent);
                        finish();

                    } else {
                        // Failure reported by the server; the error_msg text is shown with the
                        // same "Json error" prefix used for parse failures.
                        String errorMsg = jsonObject.getString("error_msg");
                        Toast.makeText(getApplicationContext(), "Json error: " + errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // Malformed or incomplete JSON, for example a missing "error" or "user" key,
                    // lands here; the progress dialog is already closed.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Network or HTTP failures come here; the message may be null for some errors, and
                // the toast shows whatever text Volley provides.
                Toast.makeText(getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        };

        // Volley calls getParams when it builds the body, so the fields are read at send time, not
        // when the request is created.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("retmobileno", retailerMobile);


                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Fetches the varieties for one crop and distributor and puts them into the current add
     * dialog's variety spinner. crpName is the crop spinner's label, for example "Paddy Seed", and
     * drName is the distributor of the group whose dialog is open.
     */
    private void loadVarieties(final String crpName, final String drName) {

        progressDialog.show();

        //Server url to be send
        String url = ApiEndpoints.loginBaseUrl + ApiEndpoints.srWiseVarietyListPage;

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.cancel();

                try {

                    // Clearing and notifying first empties the spinner at once, so varieties from
                    // an earlier crop never stay on screen while the new list loads or after it
                    // fails.
                    varietyNames.clear();
                    // The adapter is null until the first successful load in this dialog, because
                    // each add dialog starts with a fresh spinner2 that has no adapter.
                    if (spinner2.getAdapter() != null) {
                        ((ArrayAdapter<?>) spinner2.getAdapter()).notifyDataSetChanged();
                    }

                    //Converting the string to json object
                    JSONObject jsonObject = new JSONObject(response);
                    //if no error
                    if (!jsonObject.getBoolean("error")) {
                        //getting the user from the response
                        JSONObject jsonObject1 = jsonObject.getJSONObject("user");
                        // varietynamearray holds plain strings here, unlike the list endpoint
                        // where the same key holds distributor objects.
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("varietynamearray");

                        for (int i = 0; i < jsonArray1.length(); i++) {

                            varietyNames.add(jsonArray1.getString(i));
                        }

                        // A new adapter is built around the refilled shared list each time; when
                        // the array is empty the spinner has no selection, and the Add button then
                        // asks for crop and variety.
                        ArrayAdapter<String> stringArrayAdapter1 = new ArrayAdapter<String>(NewSalesReturnVarietyListActivity.this, android.R.layout.simple_spinner_item, varietyNames);
                        stringArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner2.setAdapter(stringArrayAdapter1);

                    } else {
                        // Server-side failure for this crop: the variety spinner stays empty after
                        // the earlier clear.
                        String errorMsg = jsonObject.getString("error_msg");
                        Toast.makeText(getApplicationContext(), "Json error: " + errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Toast.makeText(getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        };

        // Like the other requests, plus cropname and drtname so the server returns varieties for
        // that crop and distributor.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("cropname", crpName);
                params.put("drtname", drName);
                params.put("retmobileno", retailerMobile);


                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Needs initViews to have run, because it uses expandableListView, finalSubmitButton and
     * progressDialog. It builds the adapter over the empty shared lists, starts the first list
     * load, and wires the submit button, the group listeners and the row-edit listener.
     */
    private void setupListeners() {

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }

        // These two collections are created once here and refilled in place by
        // loadSalesReturnList; replacing them later would leave the adapter showing the old lists.
        distributorNames = new ArrayList<>();
        childrenByDistributor = new HashMap<>();
        adapter = new VarietyExpandableAdapter(NewSalesReturnVarietyListActivity.this, distributorNames, childrenByDistributor);
        expandableListView.setAdapter(adapter);

        // Asynchronous: the list is empty and canSubmit is still 1 until the response arrives, so
        // an early tap on final submit only shows the toast.
        loadSalesReturnList();

        finalSubmitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                // canSubmit is 0 only after a successful load in which every distributor had at
                // least one variety row.
                if(canSubmit == 0){
                    showConfirmDialog();
                } else {
                    Toast.makeText(getApplicationContext(), "Enter all distributor data", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Returning false leaves expand and collapse to the list itself, which is what fires the
        // expand and collapse listeners below.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // Let the list expand/collapse the group itself
                return false;

            }
        });

        // Handle group expand and collapse
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Only a toast; adding and editing are tied to collapse and child clicks.
            @Override
            public void onGroupExpand(int groupPosition) {
                // Handle when a group is expanded
                Toast.makeText(getApplicationContext(), distributorNames.get(groupPosition)+" Expanded", Toast.LENGTH_SHORT).show();
            }
        });

        // Collapsing a distributor group opens the add dialog for that distributor. The Grand
        // Total group is skipped because it only sums the others and cannot take new rows.
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Handle when a group is collapsed: open the add dialog for the distributor

                if(!distributorNames.get(groupPosition).equalsIgnoreCase("Grand Total")) {
                    // A new dialog with new views is built on each collapse, so nothing typed in
                    // an earlier add dialog is carried over.
                    final Dialog dialog2 = new Dialog(NewSalesReturnVarietyListActivity.this);
                    dialog2.setContentView(R.layout.custompop_sr);
                    WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
                    lp2.copyFrom(dialog2.getWindow().getAttributes());
                    lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp2.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp2.gravity = Gravity.CENTER;
                    dialog2.getWindow().setAttributes(lp2);
                    dialog2.show();

                    Button btnAdd = dialog2.findViewById(R.id.addBtn);

                    // The crop spinner is local, but the variety spinner goes into the field so
                    // loadVarieties, which runs later in a network callback, can fill it.
                    final Spinner spinner = (Spinner) dialog2.findViewById(R.id.spinner_crop);
                    spinner2 = (Spinner) dialog2.findViewById(R.id.spinner_variety);

                    // The eight fields are placement qty and bags, SR qty, bags and remainder, and
                    // net qty, bags and remainder. The watchers below fill the derived ones and
                    // the Add button reads all of them.
                    final EditText et_placementqty = dialog2.findViewById(R.id.et_placementqty), et_placementbags = dialog2.findViewById(R.id.et_placementbag), et_srqty = dialog2.findViewById(R.id.et_srqty), et_srbags = dialog2.findViewById(R.id.et_srbag), et_srremqty = dialog2.findViewById(R.id.et_srremqty), et_netqty = dialog2.findViewById(R.id.et_netqty), et_netbags = dialog2.findViewById(R.id.et_netbag), et_netremqty = dialog2.findViewById(R.id.et_netremqty);
                    TextView tv_drt = dialog2.findViewById(R.id.tv_drt);
                    ImageView iv_close = dialog2.findViewById(R.id.iv_close);

                    tv_drt.setText(distributorNames.get(groupPosition));

                    // Captured when the dialog opens so the row is saved under this distributor
                    // even if the group list is reloaded while the dialog is open.
                    final String drName = distributorNames.get(groupPosition);

                    // "Select" is the placeholder at position 0; the bag arithmetic and
                    // loadVarieties respond only to the two crop labels, so these strings must
                    // match the checks below.
                    String[] items = new String[]{"Select", "Paddy Seed", "Maize Seed"};
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<>(NewSalesReturnVarietyListActivity.this, android.R.layout.simple_spinner_item, items);
                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter1);
                    // Android calls this listener for the initial selection too; that first call
                    // passes "Select", which the check below ignores, so no request is made until
                    // a real crop is chosen.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            final String crpName = spinner.getSelectedItem().toString();

                            // Every change to a real crop triggers a new variety request, which
                            // clears the previous variety list first.
                            if (!crpName.equalsIgnoreCase("Select")) {
                                loadVarieties(crpName, distributorNames.get(groupPosition));
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // DO Nothing here
                        }
                    });

                    // Bag size: 30 for paddy, 32 for maize
                    et_placementqty.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            if (!s.equals("")) {
                                String plqty = s.toString().trim();
                                if (!plqty.equalsIgnoreCase("")) {
                                    // Placement qty is parsed as an integer, so number / 30 is
                                    // integer division: 95 kg of paddy gives div 3 and rem 5.
                                    int number = Integer.parseInt(plqty);
                                    double div = 0.0, rem = 0.0;
                                    // When the crop is still "Select", div and rem stay 0, so the
                                    // placement bags field shows 0; the Add button then rejects
                                    // the row because no variety is selected.
                                    if (spinner.getSelectedItem().toString().equalsIgnoreCase("Paddy Seed")) {
                                        div = (number / 30);
                                        rem = (number % 30);
                                    } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Maize Seed")) {
                                        div = (number / 32);
                                        rem = (number % 32);
                                    }

                                    // Changing the placement also refreshes the SR split and the
                                    // net values whenever an SR qty is already entered, so the
                                    // derived fields follow whichever quantity changes last.
                                    if (!et_srqty.getText().toString().trim().equalsIgnoreCase("")) {
                                        double srqty = Double.parseDouble(et_srqty.getText().toString().trim());
                                        double divsr = 0.0, remsr = 0.0;
                                        if (spinner.getSelectedItem().toString().equalsIgnoreCase("Paddy Seed")) {
                                            divsr = (srqty / 30);
                                            remsr = (srqty % 30);
                                        } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Maize Seed")) {
                                            divsr = (srqty / 32);
                                            remsr = (srqty % 32);
                                        }

                                        // SR qty is a double, so the split is fractional: 45 kg of
                                        // paddy gives divsr 1.5, shown as 1 bag, and remsr 15.0.
                                        int bags = (int) divsr;
                                        et_srbags.setText(String.valueOf(bags));
                                        et_srremqty.setText(String.valueOf(remsr));

                                        // Always true here, because this watcher runs only when
                                        // the placement text is non-empty; the net values are
                                        // recomputed from that text.
                                        if (!et_placementqty.getText().toString().trim().equalsIgnoreCase("")) {

                                            // Net is placement minus SR: 90 - 45 = 45 for paddy
                                            // gives 1 net bag and a remainder of 15.0. If SR
                                            // exceeds placement the net is negative, and the Add
                                            // button blocks that case.
                                            double netqty = Double.parseDouble(et_placementqty.getText().toString().trim()) - srqty;
                                            double div2 = 0.0, rem2 = 0.0;
                                            if (spinner.getSelectedItem().toString().equalsIgnoreCase("Paddy Seed")) {
                                                div2 = (netqty / 30);
                                                rem2 = (netqty % 30);
                                            } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Maize Seed")) {
                                                div2 = (netqty / 32);
                                                rem2 = (netqty % 32);
                                            }

                                            // The cast truncates toward zero, so -15 kg gives 0
                                            // bags and -15.0 as the remainder.
                                            int bags2 = (int) div2;
                                            et_netremqty.setText(String.valueOf(rem2));
                                            et_netqty.setText(String.valueOf(netqty));
                                            et_netbags.setText(String.valueOf(bags2));
                                        }
                                    } else {
                                        // The placeholder also goes into the net remainder field,
                                        // which stays that way until an SR qty is entered.
                                        et_srbags.setText("Auto Fill");
                                        et_netremqty.setText("Auto Fill");
                                    }

                                    // The placement must be a whole number of bags: 90 paddy gives
                                    // 3 bags, while 95 sets an error and clears the bags field,
                                    // and the Add button then refuses the row as an invalid
                                    // placement.
                                    if (rem == 0.0) {
                                        et_placementbags.setText(String.valueOf((int) div));

                                    } else {
                                        et_placementqty.setError("Invalid Qty");
                                        et_placementbags.setText("");
                                    }

                                } else {
                                    et_placementbags.setText("Auto Fill");
                                }
                            } else {
                                et_placementbags.setText("Auto Fill");
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    // Recomputes the SR split and the net values when SR qty changes; placement
                    // bags and the whole-bag check belong only to the placement watcher.
                    et_srqty.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            if (!s.equals("")) {
                                String srqty = s.toString().trim();
                                if (!srqty.equalsIgnoreCase("")) {
                                    // Parsed as a double, so fractional SR quantities are
                                    // accepted, unlike the placement qty.
                                    double qty = Double.parseDouble(srqty);
                                    double div = 0.0, rem = 0.0;
                                    if (spinner.getSelectedItem().toString().equalsIgnoreCase("Paddy Seed")) {
                                        div = (qty / 30);
                                        rem = (qty % 30);
                                    } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Maize Seed")) {
                                        div = (qty / 32);
                                        rem = (qty % 32);
                                    }

                                    // With maize, 70 kg gives 70 / 32 = 2.1875, shown as 2 bags,
                                    // and a remainder of 6.0.
                                    int bags = (int) div;
                                    et_srbags.setText(String.valueOf(bags));

                                    et_srremqty.setText(String.valueOf(rem));

                                    // Net values need a placement; without one, only the SR bags
                                    // and remainder are updated.
                                    if (!et_placementqty.getText().toString().trim().equalsIgnoreCase("")) {

                                        // For example, placement 96 and SR 70 of maize give a net
                                        // of 26.0, 0 net bags and a remainder of 26.0.
                                        double netqty = Double.parseDouble(et_placementqty.getText().toString().trim()) - qty;
                                        double div2 = 0.0, rem2 = 0.0;
                                        if (spinner.getSelectedItem().toString().equalsIgnoreCase("Paddy Seed")) {
                                            div2 = (netqty / 30);
                                            rem2 = (netqty % 30);
                                        } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Maize Seed")) {
                                            div2 = (netqty / 32);
                                            rem2 = (netqty % 32);
                                        }

                                        int bags2 = (int) div2;
                                        et_netremqty.setText(String.valueOf(rem2));
                                        et_netqty.setText(String.valueOf(netqty));
                                        et_netbags.setText(String.valueOf(bags2));
                                    }

                                } else {
                                    et_srbags.setText("Auto Fill");
                                }
                            } else {
                                et_srbags.setText("Auto Fill");
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    // Checks placement qty, then placement bags (empty after an invalid
                    // placement), then SR qty, then SR not above placement, then a selected
                    // variety, and only then closes the dialog and saves.
                    btnAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Empty-text checks come before parsing, so Double.parseDouble below
                            // sees only non-empty text.
                            if (!et_placementqty.getText().toString().trim().equalsIgnoreCase("")) {

                                if (!et_placementbags.getText().toString().trim().equalsIgnoreCase("")) {

                                    if (!et_srqty.getText().toString().trim().equalsIgnoreCase("")) {

                                        String et1 = et_placementqty.getText().toString().trim(),
                                                et2 = et_placementbags.getText().toString().trim(),
                                                et3 = et_srqty.getText().toString().trim(),
                                                et4 = et_srbags.getText().toString().trim(),
                                                et5r = et_srremqty.getText().toString().trim(),
                                                et5 = et_netqty.getText().toString().trim(),
                                                et6 = et_netbags.getText().toString().trim(),
                                                et6r = et_netremqty.getText().toString().trim();

                                        // An SR qty equal to the placement is allowed and gives a
                                        // net of 0.
                                        if (Double.parseDouble(et1) < Double.parseDouble(et3)) {
                                            Toast.makeText(getApplicationContext(), "SR qty should not greater than placement qty", Toast.LENGTH_LONG).show();
                                        } else if (spinner2.getSelectedItem() == null) {
                                            Toast.makeText(getApplicationContext(), "Select crop and variety", Toast.LENGTH_LONG).show();
                                        } else {
                                            // The dialog closes before the save request, so a
                                            // failed save means entering the row again.
                                            dialog2.cancel();
                                            String str = spinner.getSelectedItem().toString();
                                            final String str2 = spinner2.getSelectedItem().toString();

                                            // Arguments follow saveSalesReturn's parameter order,
                                            // which is not the field order: placement qty and
                                            // bags, SR bags, net qty and bags, distributor, SR
                                            // qty, crop, variety, then the SR and net remainders.
                                            saveSalesReturn(et1, et2, et4, et5, et6, drName, et3, str, str2, et5r, et6r);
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

                    // Closing discards the entries; nothing is saved.
                    iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialog2.dismiss();
                        }
                    });
                }

            }

        });

        // Clicking a variety row opens an edit dialog with its crop and variety fixed; Total and
        // Grand Total rows are not edited.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Child rows are '-'-joined: index, crop, variety, plbags, plqty, srbags, srqty, srbagsqty, netbags, netqty, netbagsqty
                String str = childrenByDistributor.get(distributorNames.get(groupPosition)).get(childPosition);
                // Fields are read by position; VarietyExpandableAdapter.splitRow keeps a variety
                // name that contains '-' in one field. Total rows carry an empty crop slot,
                // so index 1 holds "Total" (or "Grand Total") and is what tells them apart from
                // variety rows.
                String[] str2 = VarietyExpandableAdapter.splitRow(str);

                // Index 1 is the crop for a variety row, or the total label for a summary row; see
                // the row layout built in loadSalesReturnList.
                if (!str2[1].equalsIgnoreCase("Total") && !str2[1].equalsIgnoreCase("Grand Total")) {
                    final Dialog dialog2 = new Dialog(NewSalesReturnVarietyListActivity.this);
                    // Uses a separate layout in which crop and variety are labels, not spinners,
                    // so spinner2 is left untouched while editing.
                    dialog2.setContentView(R.layout.custompopup_sr_edit);
                    WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
                    lp2.copyFrom(dialog2.getWindow().getAttributes());
                    lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp2.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp2.gravity = Gravity.CENTER;
                    dialog2.getWindow().setAttributes(lp2);
                    dialog2.show();

                    Button btnAdd = dialog2.findViewById(R.id.addBtn);

                    TextView txt_crop = dialog2.findViewById(R.id.txtcropname);
                    TextView txt_variety = dialog2.findViewById(R.id.txtvariety);

                    // The same eight quantity fields as the add dialog, looked up by the same ids
                    // in the edit layout.
                    final EditText et_placementqty = dialog2.findViewById(R.id.et_placementqty), et_placementbags = dialog2.findViewById(R.id.et_placementbag), et_srqty = dialog2.findViewById(R.id.et_srqty), et_srbags = dialog2.findViewById(R.id.et_srbag), et_srremqty = dialog2.findViewById(R.id.et_srremqty), et_netqty = dialog2.findViewById(R.id.et_netqty), et_netbags = dialog2.findViewById(R.id.et_netbag), et_netremqty = dialog2.findViewById(R.id.et_netremqty);
                    TextView tv_drt = dialog2.findViewById(R.id.tv_drt);
                    ImageView iv_close = dialog2.findViewById(R.id.iv_close);

                    tv_drt.setText(distributorNames.get(groupPosition));

                    final String drName = distributorNames.get(groupPosition);

                    // Crop and variety are taken from the row and saved unchanged; only the
                    // quantities can be edited.
                    String crop = str2[1];
                    String variety = str2[2];

                    txt_crop.setText(crop);
                    txt_variety.setText(variety);

                    // Row indexes: 3 placement bags, 4 placement qty, 5 SR bags, 6 SR qty, 7 SR
                    // remainder. These are filled before any watcher is attached, so no watcher
                    // runs for them.
                    et_placementqty.setText(str2[4]);
                    et_placementbags.setText(str2[3]);
                    et_srbags.setText(str2[5]);
                    et_srqty.setText(str2[6]);
                    et_srremqty.setText(str2[7]);

                    // Because the watchers are not attached yet, the SR split and the net values
                    // are computed once here from the row's SR qty and placement qty, with the
                    // same arithmetic as the SR watcher below.
                    if (!str2[6].equalsIgnoreCase("")) {
                        double qty = Double.parseDouble(str2[6]);
                        double div = 0.0, rem = 0.0;
                        if (crop.trim().equalsIgnoreCase("Paddy Seed")) {
                            div = (qty / 30);
                            rem = (qty % 30);
                        } else if (crop.trim().equalsIgnoreCase("Maize Seed")) {
                            div = (qty / 32);
                            rem = (qty % 32);
                        }

                        // Replaces the SR bags value taken from the row with the locally computed
                        // one.
                        int bags = (int) div;
                        et_srbags.setText(String.valueOf(bags));

                        et_srremqty.setText(String.valueOf(rem));

                        // Net values are computed only when the row had a placement qty; the net
                        // fields are not taken from the row.
                        if (!et_placementqty.getText().toString().trim().equalsIgnoreCase("")) {

                            // For example, a paddy row with placement 90 and SR 30 shows a net of
                            // 60.0, 2 net bags and a remainder of 0.0.
                            double netqty = Double.parseDouble(et_placementqty.getText().toString().trim()) - qty;
                            double div2 = 0.0, rem2 = 0.0;
                            if (crop.trim().equalsIgnoreCase("Paddy Seed")) {
                                div2 = (netqty / 30);
                                rem2 = (netqty % 30);
                            } else if (crop.trim().equalsIgnoreCase("Maize Seed")) {
                                div2 = (netqty / 32);
                                rem2 = (netqty % 32);
                            }

                            int bags2 = (int) div2;
                            et_netremqty.setText(String.valueOf(rem2));
                            et_netqty.setText(String.valueOf(netqty));
                            et_netbags.setText(String.valueOf(bags2));
                        }
                    } else {
                        et_srbags.setText("Auto Fill");
                    }

                    // Attached before the SR watcher; it refreshes placement bags and, through the
                    // re-set below, has the SR watcher recompute the net values.
                    et_placementqty.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            if (!s.equals("")) {
                                String plqty = s.toString().trim();
                                if (!plqty.equalsIgnoreCase("")) {
                                    int number = Integer.parseInt(plqty);
                                    double div = 0.0;
                                    // In the edit dialog the crop comes from the row, not a
                                    // spinner. This watcher refreshes placement bags and, when an
                                    // SR qty is present, re-applies it so the SR qty watcher
                                    // recomputes the net fields. It does not check the remainder.
                                    if (crop.trim().equalsIgnoreCase("Paddy Seed")) {
                                        div = (number / 30);
                                    } else if (crop.trim().equalsIgnoreCase("Maize Seed")) {
                                        div = (number / 32);
                                    }

                                    // Integer division truncates: 95 of paddy shows 3 bags, and
                                    // the 5 kg left over is not flagged in this dialog.
                                    et_placementbags.setText(String.valueOf((int) div));

                                    // setText fires the SR qty TextWatcher even when the text is
                                    // unchanged, which recomputes the SR split and the net values
                                    // from the new placement.
                                    if (!et_srqty.getText().toString().trim().equalsIgnoreCase("")) {
                                        et_srqty.setText(et_srqty.getText().toString());
                                    }

                                } else {
                                    et_placementbags.setText("Auto Fill");
                                }
                            } else {
                                et_placementbags.setText("Auto Fill");
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    // The same SR arithmetic as in the add dialog, but the crop comes from the
                    // row, so it is fixed for the life of this dialog.
                    TextWatcher textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            if (!s.equals("")) {
                                String srqty = s.toString().trim();
                                if (!srqty.equalsIgnoreCase("")) {
                                    double qty = Double.parseDouble(srqty);
                                    double div = 0.0, rem = 0.0;
                                    if (crop.trim().equalsIgnoreCase("Paddy Seed")) {
                                        div = (qty / 30);
                                        rem = (qty % 30);
                                    } else if (crop.trim().equalsIgnoreCase("Maize Seed")) {
                                        div = (qty / 32);
                                        rem = (qty % 32);
                                    }

                                    int bags = (int) div;
                                    et_srbags.setText(String.valueOf(bags));

                                    et_srremqty.setText(String.valueOf(rem));

                                    if (!et_placementqty.getText().toString().trim().equalsIgnoreCase("")) {

                                        double netqty = Double.parseDouble(et_placementqty.getText().toString().trim()) - qty;
                                        double div2 = 0.0, rem2 = 0.0;
                                        if (crop.trim().equalsIgnoreCase("Paddy Seed")) {
                                            div2 = (netqty / 30);
                                            rem2 = (netqty % 30);
                                        } else if (crop.trim().equalsIgnoreCase("Maize Seed")) {
                                            div2 = (netqty / 32);
                                            rem2 = (netqty % 32);
                                        }

                                        int bags2 = (int) div2;
                                        et_netremqty.setText(String.valueOf(rem2));
                                        et_netqty.setText(String.valueOf(netqty));
                                        et_netbags.setText(String.valueOf(bags2));
                                    }

                                } else {
                                    et_srbags.setText("Auto Fill");
                                }
                            } else {
                                et_srbags.setText("Auto Fill");
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    };

                    // Attached after the initial values were set, so it runs only for later typing
                    // or for the re-set done by the placement watcher.
                    et_srqty.addTextChangedListener(textWatcher);

                    // The same checks as the add dialog except the variety check, which is not
                    // needed here because crop and variety come from the row.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!et_placementqty.getText().toString().trim().equalsIgnoreCase("")) {

                                if (!et_placementbags.getText().toString().trim().equalsIgnoreCase("")) {

                                    if (!et_srqty.getText().toString().trim().equalsIgnoreCase("")) {

                                        String et1 = et_placementqty.getText().toString().trim(),
                                                et2 = et_placementbags.getText().toString().trim(),
                                                et3 = et_srqty.getText().toString().trim(),
                                                et4 = et_srbags.getText().toString().trim(),
                                                et5r = et_srremqty.getText().toString().trim(),
                                                et5 = et_netqty.getText().toString().trim(),
                                                et6 = et_netbags.getText().toString().trim(),
                                                et6r = et_netremqty.getText().toString().trim();

                                        // Compared as numbers, so "100" against "45.5" is checked
                                        // by value.
                                        if (Double.parseDouble(et1) < Double.parseDouble(et3)) {
                                            Toast.makeText(getApplicationContext(), "SR qty should not greater than placement qty", Toast.LENGTH_LONG).show();
                                        } else {
                                            dialog2.cancel();

                                            // Saved under the same distributor, crop and variety
                                            // with the edited quantities; after a successful save
                                            // the list reloads and shows the server's stored
                                            // values.
                                            saveSalesReturn(et1, et2, et4, et5, et6, drName, et3, crop, variety, et5r, et6r);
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
                    };

                    btnAdd.setOnClickListener(onClickListener);

                    iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialog2.dismiss();
                        }
                    });
                }

                // Returning false means the click is not marked as handled, so the list's default
                // child handling also runs.
                return false;
            }
        });

    }

    /**
     * Loads the retailer's sales-return rows, rebuilds both shared collections in place,
     * recomputes canSubmit and adds the Grand Total group. It runs once from setupListeners and
     * again after each successful save.
     */
    private void loadSalesReturnList(){

        progressDialog.show();

        // Sends role in addition to the common fields, which no other request here does.
        String url = ApiEndpoints.loginBaseUrl + ApiEndpoints.drtWiseSrVarietyListPage;

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.cancel();

                try {
                    //Converting the string to json object
                    JSONObject jsonObject = new JSONObject(response);
                    //if no error
                    if (!jsonObject.getBoolean("error")) {
                        // Cleared only on a successful response, so on any error the previous list
                        // stays on screen unchanged.
                        distributorNames.clear();
                        childrenByDistributor.clear();

                        // Reset before the loop; any distributor with no variety rows sets it back
                        // to 1 below.
                        canSubmit = 0;

                        //getting the user from the response
                        JSONObject jsonObject1 = jsonObject.getJSONObject("user");
                        // Here each element is a distributor object with distname and a
                        // varietyarray of row objects.
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("varietynamearray");

                        List<String> temp;
                        long totalPlaQty = 0, totalSrQty = 0, totalNetQty = 0;

                        // Counts the distributors processed; after the loop it equals the index
                        // where "Grand Total" is appended.
                        int count2 = 0;

                        for (int i = 0; i < jsonArray1.length(); i++) {

                            JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                            String distribName = jsonObject2.getString("distname");
                            distributorNames.add(distribName);

                            //Add child group
                            temp = new ArrayList<>();

                            JSONArray jsonArray2 = jsonObject2.getJSONArray("varietyarray");

                            // Variety rows are numbered from 1 within each distributor; summary
                            // rows use 0 in that slot.
                            int count = 1;

                            // Running sums for this distributor's Total row, which also feed the
                            // grand totals.
                            long plqty = 0;
                            long srqty = 0;
                            long netqty = 0;

                            // Every field is read as a string; a missing key throws JSONException,
                            // which ends the whole rebuild partway through.
                            for (int k = 0; k < jsonArray2.length(); k++) {

                                JSONObject jsonObject3 = jsonArray2.getJSONObject(k);
                                String vrCrop = jsonObject3.getString("crop");
                                String vrtyName = jsonObject3.getString("variety");
                                String vrPlacementBags = jsonObject3.getString("plbags");
                                String vrPlacementQty = jsonObject3.getString("plqty");
                                String vrSrbags = jsonObject3.getString("srbags");
                                String vrSrqty = jsonObject3.getString("srqty");
                                String vrSrbagsqty = jsonObject3.getString("srbagsqty");
                                String vrNetbags = jsonObject3.getString("netbags");
                                String vrNetqty = jsonObject3.getString("netqty");
                                String vrNetbagsqty = jsonObject3.getString("netbagsqty");

                                // Fields are joined with '-', for example "1-Paddy
                                // Seed-V1-3-90-1-45-15.0-1-45-15.0", which the row click and the
                                // adapter split back by position.
                                temp.add(count+"-"+vrCrop+"-"+vrtyName+"-"+vrPlacementBags+"-"+vrPlacementQty+"-"+vrSrbags+"-"+vrSrqty+"-"+vrSrbagsqty+"-"+vrNetbags+"-"+vrNetqty+"-"+vrNetbagsqty);

                                count++;
                                // Quantities are summed as whole numbers with Long.parseLong, so
                                // totals are integer kilograms.
                                plqty = plqty + Long.parseLong(vrPlacementQty);
                                srqty = srqty + Long.parseLong(vrSrqty);
                                netqty = netqty + Long.parseLong(vrNetqty);

                            }

                            // For example, with distributors A (two varieties) and B (none), B
                            // gets an empty row list and canSubmit ends at 1, so the final submit
                            // is refused.
                            if (temp.isEmpty()) {
                                // A distributor without varieties blocks the final submission
                                canSubmit = 1;
                            } else {
                                // Empty slots keep the totals at the same positions as in a
                                // variety row. With placement 90, SR 45 and net 45 the row is
                                // "0-Total---90--45---45-", which splits so that index 4 is 90,
                                // index 6 is 45 and index 9 is 45; splitRow keeps the trailing
                                // empty field.
                                temp.add("0-Total"+"-"+"-"+"-"+plqty+"-"+"-"+srqty+"-"+"-"+"-"+netqty+"-");
                            }

                            // Index i is valid because this distributor's name was added at the
                            // start of the same iteration.
                            childrenByDistributor.put(distributorNames.get(i), temp);

                            count2++;
                            // Grand totals sum each distributor's three totals: A with 90/45/45
                            // and B with 60/30/30 give 150/75/75.
                            totalSrQty = totalSrQty + srqty;
                            totalNetQty = totalNetQty + netqty;
                            totalPlaQty = totalPlaQty + plqty;

                        }

                        List<String> temp2;
                        temp2 = new ArrayList<>();
                        // Built like a Total row, but with "Grand Total" at index 1, so the child
                        // click treats it as a summary row.
                        temp2.add("0-Grand Total"+"-"+"-"+"-"+totalPlaQty+"-"+"-"+totalSrQty+"-"+"-"+"-"+totalNetQty+"-");
                        distributorNames.add("Grand Total");
                        // With three distributors at indexes 0 to 2, count2 is 3, which is where
                        // "Grand Total" was just appended.
                        childrenByDistributor.put(distributorNames.get(count2), temp2);

                        // One notification after the lists are fully rebuilt makes the adapter
                        // redraw every group and row.
                        adapter.notifyDataSetChanged();

                    } else {
                        // On a server error the old list and the old canSubmit value are kept.
                        String errorMsg = jsonObject.getString("error_msg");
                        Toast.makeText(getApplicationContext(), "Json error: " + errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Toast.makeText(getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        };

        // Like the others, the parameters are read at send time; role comes from the session in
        // initViews.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("retmobileno", retailerMobile);
                params.put("role", role);

                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Posts one row: distributor, crop and variety plus placement, SR and net quantities, bags and
     * remainders. The remainders go under srbagsqty and netbagsqty. A successful save reloads the
     * whole list, which also recomputes canSubmit.
     */
    private void saveSalesReturn(final String plqty, final String plbag, final String srbags, final String netQty, final String netBags, final String drname, final String srQty, final String crpName, final String varietyName, final String srQtyRem, final String netQtyRem){

        progressDialog.show();

        // The save endpoint is the same for new rows and edited rows; both dialogs call this
        // method.
        String url = ApiEndpoints.loginBaseUrl + ApiEndpoints.saveSalesReturnPage;

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.cancel();

                try {

                    // Clears the variety list shared with the add dialog's spinner; that dialog is
                    // already closed by the time the save runs.
                    varietyNames.clear();

                    //Converting the string to json object
                    JSONObject jsonObject = new JSONObject(response);
                    //if no error
                    if (!jsonObject.getBoolean("error")) {
                        //getting the user from the response
                        JSONObject jsonObject1 = jsonObject.getJSONObject("user");

                        String message = jsonObject1.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        // Reloading after the save shows the server's stored values and new
                        // totals, and brings back a state in which the final submit can be
                        // allowed.
                        loadSalesReturnList();

                    } else {
                        String errorMsg = jsonObject.getString("error_msg");
                        // Save failures use the "Error : " prefix, unlike the "Json error" prefix
                        // of the other handlers.
                        Toast.makeText(getApplicationContext(), "Error : " + errorMsg, Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Toast.makeText(getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        };

        // Form parameters; the key names must match what the save endpoint reads.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("retmobileno", retailerMobile);
                params.put("drtname", drname);
                params.put("cropname", crpName);
                params.put("varietyname", varietyName);
                params.put("plbags", plbag);
                params.put("plqty", plqty);
                params.put("srbags", srbags);
                params.put("srqty", srQty);
                // The SR remainder value is sent under srbagsqty; the net remainder is sent under
                // netbagsqty.
                params.put("srbagsqty", srQtyRem);
                params.put("netbags", netBags);
                params.put("netqty", netQty);
                params.put("netbagsqty", netQtyRem);

                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Must run before setupListeners: it creates the progress dialog, reads the session identity
     * used by every request, and looks up the list and the submit button.
     */
    private void initViews(){

        progressDialog = UiUtils.getInstance().createProgressDialog(NewSalesReturnVarietyListActivity.this);

        // The session gives the display name, role, short role, territory and operating state,
        // plus the mobile, device id and company code sent with every request.
        final UserPrefs userPrefs = new UserPrefs(getApplicationContext());
        HashMap<String, String> userDetail = userPrefs.getUserInfo();

        String nameUser = userDetail.get("name");
        // role decides the toolbar title below and is also sent by loadSalesReturnList.
        role = userDetail.get("role");
        String roleSh = userDetail.get("rolesh");
        String territoryUser = userDetail.get("territory");
        String oprLoc = userDetail.get("oprloc");
        String oprState = userDetail.get("oprstate");

        mobile = userDetail.get("mobile");
        deviceId = userPrefs.getDeviceId();
        companyCode = userPrefs.getStoredString("companycode");

        // The toolbar becomes the action bar; its title is copied into the custom toolbar_title
        // TextView and the default title is then hidden.
        Toolbar mToolBar = findViewById(R.id.toolBar);
        setSupportActionBar(mToolBar);
        TextView tv = mToolBar.findViewById(R.id.toolbar_title);
        ActionBar ab;
        ab = getSupportActionBar();

        // Only the "salesperson" role gets the territory appended to the title's second line.
        if(role.equals("salesperson")){
            ab.setTitle(nameUser + "\n" + roleSh + ", "+ oprState + " - " + territoryUser);
        } else {
            ab.setTitle(nameUser + "\n" + roleSh + ", " + oprState);
        }

        // Reads the title back from the toolbar, where setTitle on the action bar just placed it,
        // and shows it in the custom view.
        tv.setText(mToolBar.getTitle());
        ab.setDisplayShowTitleEnabled(false);

        TextView bname = findViewById(R.id.textbname), cname = findViewById(R.id.textcname), address = findViewById(R.id.textloc), mobileno = findViewById(R.id.textmobile);
        TextView textview=(TextView) findViewById(R.id.textoprtype);

        // Both views must be assigned before setupListeners attaches the adapter and the click
        // handler.
        expandableListView = findViewById(R.id.lvExp);
        finalSubmitButton = findViewById(R.id.btn_finalsubmit);

        // The retailer details come from the starting intent; retmobileno identifies the retailer
        // in every request, and the rest is only displayed.
        operationType = getIntent().getStringExtra("oprtype");
        retailerMobile = getIntent().getStringExtra("retmobileno");
        String operationId = getIntent().getStringExtra("oprid");
        String bnameStr = getIntent().getStringExtra("bname");
        String cnameStr = getIntent().getStringExtra("cname");
        String retailersloc = getIntent().getStringExtra("retloc");
        String territory = getIntent().getStringExtra("territory");
        String loc = getIntent().getStringExtra("loc");
        String district = getIntent().getStringExtra("district");

        bname.setText(bnameStr);
        cname.setText(cnameStr);
        address.setText(retailersloc);
        mobileno.setText(retailerMobile);
        textview.setText(operationType);

        String state = getIntent().getStringExtra("territory");
        String operationLocation = getIntent().getStringExtra("loc");
        String operationdistrict = getIntent().getStringExtra("district");
    }

    /**
     * super finishes this activity; the home transaction screen is then started explicitly instead
     * of simply returning to the previous one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(NewSalesReturnVarietyListActivity.this,HomeTransactionActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews and then setupListeners; the reverse order would use null views and a null
        // progress dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sales_return_variety_list);

        initViews();
        setupListeners();
    }

}
