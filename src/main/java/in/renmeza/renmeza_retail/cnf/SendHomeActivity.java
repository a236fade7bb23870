/*
 * Shows the start screen for a seed consignment dispatch or receipt and looks up the user's
 * pending transfer on the server. The screen's mode comes from the "buttonString" extra. onCreate
 * calls initViews, which reads the session user and sets the toolbar and headings, and then
 * setupListeners, which wires the buttons and sends the lookup. A successful answer fills the
 * party fields and stores trid, varietylist, state, torole and party in fields. Tapping the
 * pending row passes those values to SendMaterialActivity so the user can continue that transfer.
 * The new-transaction button instead opens SendSelectionActivity with only the mode.
 */
package in.renmeza.renmeza_retail.cnf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.session.UserPrefs;
import app.adapter.RetailerAdapter3;
import app.adapter.RetailerEntry;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RetailerSelectionListener callback is implemented with an empty body, so a selection has no
 * effect on this screen.
 */
public class SendHomeActivity extends AppCompatActivity implements RetailerAdapter3.RetailerSelectionListener {


    //Variable decleration
    UserPrefs session;
    /**
     * These are filled from the session in initViews; mobile, deviceid, compcode and role are
     * posted with every pending-transfer lookup.
     */
    private String mobile, deviceid, compcode,  rolename, role, rolesh, territory, oprloc, oprstate;

    ProgressDialog mProgressDialog;
    private TextView tvmainTitle;
    private ImageButton ibHome, backnav;
    private Button btnNew;
    private LinearLayout lvPending;
    private TextView tvPartyType,tvPartyName,tvPartyState ,tvstateHead;

    /**
     * These hold the values of the last entry in the lookup answer and are forwarded when the
     * pending row is tapped; they stay null until an answer with at least one entry arrives.
     */
    private String trid, varietylist, party, torole, drtcnfstate;

    /**
     * "0" means no pending transfer is known, and setupListeners then hides the pending row; the
     * lookup answer sets it to "1" on success and "0" on a server error.
     */
    private String pendingStatus = "0";
    private Toolbar toolbar;
    private TextView toolbar_title;

    /**
     * The mode extra, compared case-insensitively with "dispatch" and "recieve"; it is posted as
     * scantype and passed on to the next screen.
     */
    private String buttonString;


    /**
     * Left empty, so choosing a retailer does nothing here.
     */
    @Override
    public void onRetailerSelected(RetailerEntry entry) {

    }

    /**
     * Must run before setupListeners, because the listeners and the lookup request read the views
     * and session fields set here.
     */
    private void initViews() {

        // Inisialize the progress dialog
        mProgressDialog = UiUtils.getInstance().createProgressDialog(this);


        //Create an object to access session data
        session = new UserPrefs(getApplicationContext());


        //Getting the details of the user to send to server
        HashMap<String, String> user = session.getUserInfo();

        mobile = user.get("mobile");
        deviceid = session.getDeviceId();
        compcode =session.getStoredString("companycode");
        rolename = user.get("name");
        role = user.get("role");
        rolesh = user.get("rolesh");
        territory = user.get("territory");
        oprloc = user.get("oprloc");
        oprstate = user.get("oprstate");

        //TOOLBAR SETUP
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvmainTitle = (TextView) findViewById(R.id.textTiltle);

        // Only a salesperson's title adds the territory. For example, name "A", rolesh "RM",
        // oprstate "S" and territory "T" give "A\nRM, S - T", while any other role gives "A\nRM,
        // S".
        if (role.equals("salesperson")) {
            getSupportActionBar().setTitle(rolename + "\n" + rolesh + ", " + oprstate + " - " + territory);
        } else {
            getSupportActionBar().setTitle(rolename + "\n" + rolesh + ", " + oprstate);
        }

        // The title is copied into the toolbar's own TextView, and the built-in title is then
        // hidden, so only the custom view shows it, including its line break.
        toolbar_title.setText(toolbar.getTitle());

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ibHome = findViewById(R.id.home);
        backnav = findViewById(R.id.back_nav);

        btnNew = (Button) findViewById(R.id.btn_newtransaction);
        lvPending = (LinearLayout) findViewById(R.id.ll_pendingtrans);




        tvPartyType = (TextView) findViewById(R.id.textpartytype);
        tvPartyName = (TextView) findViewById(R.id.textpartyname);
        tvPartyState = (TextView) findViewById(R.id.textselstate);
        TextView tvPartyMobile = (TextView) findViewById(R.id.textpartymobile);
        TextView tvVariety = (TextView) findViewById(R.id.textselvarietylist);

        tvstateHead = findViewById(R.id.tv_stateheading);

        buttonString = getIntent().getStringExtra("buttonString");
        // Any other mode leaves the layout's default title and heading and returns early; nothing
        // follows in this method anyway.
        if(buttonString.equalsIgnoreCase("dispatch")) {
            tvmainTitle.setText("Dispatch Seed Consignment");
            tvstateHead.setText("Dispatch To - State");
        }else if(buttonString.equalsIgnoreCase("recieve")) {
            tvmainTitle.setText("Recieve Seed Consignment");
            tvstateHead.setText("Receive From - State");
        }else{
            return;
        }

    }


    /**
     * Wires the four clickable views, colours the status bar and starts the lookup that decides
     * whether the pending row shows.
     */
    private void setupListeners() {

        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            // A new transaction carries only the mode; finish() drops this screen from the back
            // stack.
            Intent gotoNavigate = new Intent(SendHomeActivity.this, SendSelectionActivity.class);
            gotoNavigate.putExtra("buttonString",buttonString);
            startActivity(gotoNavigate);
            finish();
            }
        });

        ibHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Start the Home activity
                Intent myIntent = new Intent(SendHomeActivity.this, NavigationRoleActivity.class);
                // These flags start the home activity in a fresh task and clear the existing ones,
                // so Back cannot return to this screen.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                finish();
            }
        });

        backnav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the home button, this sets no flags, so the home activity opens on top of
                // the current task.
                Intent myIntent = new Intent(SendHomeActivity.this, NavigationRoleActivity.class);
                startActivity(myIntent);
                finish();
            }
        });

        lvPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The extra keys match those SendMaterialActivity reads: key_setup_variety,
                // selstate, selroletype, seldrtcnf, buttonString and trid.
                Intent myIntent = new Intent(SendHomeActivity.this, SendMaterialActivity.class);

                myIntent.putExtra("key_setup_variety",varietylist);
                myIntent.putExtra("selstate", drtcnfstate);
                myIntent.putExtra("selroletype", torole);
                myIntent.putExtra("seldrtcnf", party);
                myIntent.putExtra("buttonString", buttonString);
                myIntent.putExtra("trid", trid);

                startActivity(myIntent);
                finish();

            }
        });


        // Set the status bar colour

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }

        // The request is queued asynchronously, so the check below runs before its answer arrives
        // and sees the value pendingStatus has at that moment, which is "0" on first creation. A
        // successful answer later makes the row visible on its own.
        fetchPendingTransfers();

        if(pendingStatus.equals("0")) {
            lvPending.setVisibility(View.GONE);
        }else{
            lvPending.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the pending transfer of the current user from the server
     */
    private void fetchPendingTransfers() {
        // The dialog stays up until the request returns; the success and error handlers both
        // cancel it.
        mProgressDialog.show();

        // The value 1 is Volley's Request.Method.POST, so the map from getParams is sent as the
        // form body.
        StringRequest strReq = new StringRequest(
                1,
                ApiEndpoints.loginBaseUrl+ApiEndpoints.cnfHomeListPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                mProgressDialog.cancel();

                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("error");

                    if (!error) {

                        // Get the user object
                        JSONObject user = jObj.getJSONObject("user");

                        JSONArray mtransdetarraypc = user.getJSONArray("transdetarray");

                        // The fields are cleared first so that an empty transfer list leaves them
                        // blank rather than stale.
                        tvPartyType.setText(""); tvPartyName.setText("");  tvPartyState.setText("");

                        // Each entry overwrites the same fields, so only the last entry's values
                        // remain. With two entries, for example, the second entry's trid is the
                        // one forwarded on tap.
                        for (int i = 0; i < mtransdetarraypc.length(); i++) {

                            JSONObject tdatapc = mtransdetarraypc.getJSONObject(i);

                            // "date" is shown in the party type field
                            String drtcnf = tdatapc.getString("date");
                            String drtcnfname = tdatapc.getString("party");
                            String drtcnfstate1 = tdatapc.getString("state");

                            trid = tdatapc.getString("trid");
                            varietylist = tdatapc.getString("varietylist");

                            drtcnfstate =  tdatapc.getString("state");

                            torole =  tdatapc.getString("torole");
                            party =  tdatapc.getString("party");

                            tvPartyType.setText(drtcnf);
                            tvPartyName.setText(drtcnfname);
                            tvPartyState.setText(drtcnfstate1);

                        }

                        // The row becomes visible on any successful answer, even when the array is
                        // empty, and in that case the forwarded fields are still null.
                        lvPending.setVisibility(View.VISIBLE);

                        pendingStatus = "1";

                    } else {
                        // Server reported an error; show its message
                        String errorMsg = jObj.getString("error_msg");
                        // On a server-reported error, the row's visibility is left unchanged and
                        // only the message is shown.
                        pendingStatus = "0";
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // A malformed answer leaves pendingStatus and the views as they were.
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                mProgressDialog.cancel();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Posting parameters to the server
                Map<String, String> params = new HashMap<String, String>();

                // The user's mobile is sent under the key "mobile1".
                params.put("mobile1", mobile);
                params.put("deviceid", deviceid);
                params.put("compcode", compcode);
                params.put("role", role);
                // The mode is what the server uses to pick dispatch or receive transfers.
                params.put("scantype", buttonString);


                return params;
            }

        };

        // Adding request to request queue

        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }



    /**
     * The layout must be set before initViews looks up any view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_home);

        //Initilaize all views from the layout

        initViews();

        //Setup the listeners for the views
        setupListeners();
    }
}
