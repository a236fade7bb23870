/*
 * Reads the login extras, parses the company list stored under comp_obj and shows one logo row per
 * company. The codes given to LogoAdapter are collected in the same order as companies, so a row's
 * adapter position indexes both lists. A tap goes to selectCompany, which writes the session
 * values, starts the next screen and closes this one.
 */
package in.renmeza.renmeza_retail.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LogoAdapter;
import app.model.CompanyItem;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Started by LoginActivity when the user belongs to more than one company (extras otpreq,
 * password, oprid, tncflg). It lists the companies of the stored comp_obj by their logos; a pick
 * is saved as LoginActivity saves a single company, then the login goes on to OTPActivity or the
 * hub.
 */
public class CompanyListActivity extends AppCompatActivity {

    private UserPrefs session;
    private ArrayList<CompanyItem> companies;
    private RecyclerView companyList;
    /**
     * Copied from the intent in onCreate and only passed on; otpreq alone decides which screen
     * comes next.
     */
    private String otpreq, password, oprid, tncflg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);

        Intent intent = getIntent();
        otpreq = intent.getStringExtra("otpreq");
        password = intent.getStringExtra("password");
        oprid = intent.getStringExtra("oprid");
        tncflg = intent.getStringExtra("tncflg");

        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // The title is set on the action bar, copied into the toolbar's own TextView, and then the
        // built-in title is hidden, so only the custom view shows it.
        getSupportActionBar().setTitle("Select Company");
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        session = new UserPrefs(getApplicationContext());
        // Each CompanyItem supplies the code, unread count and two colours that selectCompany
        // saves.
        companies = ResponseParser.getInstance().parseCompanies(session.getStoredString("comp_obj"));
        ArrayList<String> codes = new ArrayList<>();
        for (CompanyItem company : companies) {
            codes.add(company.getCode());
        }

        companyList = findViewById(R.id.recyclerViewCompany);
        companyList.setLayoutManager(new LinearLayoutManager(this));
        companyList.setAdapter(new LogoAdapter(this, codes, R.layout.customrow_logo));
        // LogoAdapter only shows the logos, so each row gets its click listener here.
        companyList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // The listener reads the position at click time, so a recycled row reports the
                // company it currently shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View row) {
                        int position = companyList.getChildAdapterPosition(row);
                        // NO_POSITION appears while a row is being removed or the adapter changed
                        // without a new layout; such taps are ignored rather than indexing -1.
                        if (position != RecyclerView.NO_POSITION) {
                            selectCompany(companies.get(position));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // Cleared on detach, so a row waiting in the recycler pool holds no listener until
                // it is attached again.
                view.setOnClickListener(null);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Saves the picked company as the single-company branch of LoginActivity does (companycode,
     * colormap, unread_noti_count), then continues the login: OTP when otpreq is "yes", else the
     * hub.
     */
    private void selectCompany(CompanyItem company) {
        session.saveValue(company.getCode(), "companycode");
        session.saveValue(company.getUnreadCount(), "unread_noti_count");
        HashMap<String, String> colorObj = new HashMap<>();
        colorObj.put("1", company.getColor1());
        colorObj.put("2", company.getColor2());
        session.saveMap(colorObj, "colormap");

        // For example, otpreq " YES " passes after trim and the case-blind compare and leads to
        // OTPActivity, while "no" leads to the hub.
        if (otpreq.trim().equalsIgnoreCase("yes")) {
            Intent otpIntent = new Intent(CompanyListActivity.this, OTPActivity.class);
            otpIntent.putExtra("password", password);
            otpIntent.putExtra("oprid", oprid);
            otpIntent.putExtra("tncflg", tncflg);
            startActivity(otpIntent);
        } else {
            Intent navigationIntent = new Intent(CompanyListActivity.this, NavigationRoleActivity.class);
            // If a hub is already in the task, CLEAR_TOP closes the activities above it before the
            // hub is shown.
            navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(navigationIntent);
        }
        // finish runs on both branches, so this list never sits on the back stack behind the next
        // screen.
        finish();
    }
}
