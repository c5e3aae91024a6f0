/*
 * Lets the user pick a school by first choosing an area. If a district is already cached and the
 * isDelibrate extra is not true, it goes straight to MainActivity. Otherwise it fetches a map from
 * each area to its schools and lays the areas out as a three-column grid of buttons in
 * locationTable. Tapping an area hides that grid and fills schoolTable with one button per school
 * plus a return button. A school tap caches its id and opens MainActivity; the return button
 * empties schoolTable and shows the areas again, so the school list is rebuilt on every area tap.
 */
package com.dalvivia.dalvivia.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.data.DistrictData;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.net.GetDistrictsListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Location extends Activity{
    //locationTable contains area cards
    //schoolTable contains single school card
    private TableLayout locationTable, schoolTable;

    /**
     * Maps each area to its schools; the request result replaces it as a whole.
     */
    private Map<DistrictData, ArrayList<DistrictData>> districtsData;
    // store all area info
    private ArrayList<DistrictData> locationArray;

    /**
     * btnHeight is computed once in initialize from the screen width.
     */
    private int maxColumnNumber = 3, btnHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //check if user has saved location data
        boolean isDelibrate = getIntent().getBooleanExtra("isDelibrate", false);

        // A cached district of -1 means none has been chosen yet; isDelibrate set to true forces
        // the picker even when one is cached.
        if (Config.getCachedDistrict(this) != -1 && !isDelibrate){
            Intent gotoMain = new Intent(this, MainActivity.class);
            startActivity(gotoMain);
            finish();
        }
        else {
            setContentView(R.layout.location);
            initialize();
        }
    }

    private void initialize(){
        locationArray = new ArrayList<DistrictData>();
        districtsData = new HashMap<DistrictData, ArrayList<DistrictData>>();

        locationTable =(TableLayout) findViewById(R.id.location_layout);
        schoolTable = (TableLayout) findViewById(R.id.school_layout);
        schoolTable.setVisibility(View.GONE);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        // Screen width minus the two 130 px outer margins and another 40 px, divided among the
        // columns. Example: a 1080 px wide screen gives (1080-260-40)/3 = 260 px per button.
        btnHeight = (width-2*130-40)/maxColumnNumber;
        getDistrictsData();
    }

    /**
     * use HTTP to get districts data
     */
    private void getDistrictsData(){
        final ProgressDialog pd = ProgressDialog.show(this, "", "正在获取位置信息");
        new GetDistrictsListener(this,
            new GetDistrictsListener.SuccessCallback() {
                @Override
                public void onSuccess(Map<DistrictData, ArrayList<DistrictData>> districtsDataMap) {
                    pd.dismiss();
                    // locationArray must be filled before the layout is built, because the layout
                    // reads the areas only through that list.
                    districtsData = districtsDataMap;
                    getLocationArray();         // first collect area names
                    constructLocationLayout();  // then presents areas block
                }
            },
            new HttpGetDataListener.FailCallback() {
                @Override
                public void onFail(ErrorData errorData) {
                    // Code 14 opens the network-unavailable screen; any other failure shows the
                    // message and goes on to MainActivity without caching a district.
                    if (errorData.errorCode == 14){
                        pd.dismiss();
                        Intent intent = new Intent(Location.this, NetworkUnavailable.class);
                        startActivity(intent);
                        finish();
                    } else {
                        pd.dismiss();
                        Toast.makeText(Location.this, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                        Intent gotoMain = new Intent(Location.this, MainActivity.class);
                        startActivity(gotoMain);
                        finish();
                    }
                }
            }
        );
    }

    /**
     * get all areas name and store them in locationArray
     */
    private void getLocationArray(){
        // Appends to the list; it runs once, after a successful response.
        for (DistrictData key : districtsData.keySet())
            locationArray.add(key);
    }

    /**
     * construct areas block
     */
    private void constructLocationLayout(){
        int dataSize = districtsData.size();
        // Example: 7 areas give 2 full rows of 3 and 1 area left over for the final row.
        int rowNumber = dataSize/maxColumnNumber, left = dataSize%maxColumnNumber;
        // first and last element should have special layout
        TableRow.LayoutParams params1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        // unit: px
        params1.setMargins(130, 10, 10, 10);
        // params2 gives the right-hand column the 130 px outer margin on its right, mirroring
        // params1 on the left; middle buttons use params3 with even 10 px margins.
        TableRow.LayoutParams params2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        params2.setMargins(10, 10, 130, 10);

        TableRow.LayoutParams params3 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        params3.setMargins(10, 10, 10, 10);
        for (int i=0 ; i<rowNumber; i++){
            TableRow tr = new TableRow(this);
            for (int j=0; j<maxColumnNumber; j++){
                Button btn = new Button(this);
                // Row-major index: the button in row i, column j shows area 3*i+j.
                final DistrictData location = locationArray.get(maxColumnNumber*i+j);
                btn.setText(location.name);
                btn.setBackgroundResource(R.drawable.location_btn_background);
                btn.setTextColor(getResources().getColor(R.color.theme_yellow));
                btn.setHeight(btnHeight);

                if (j == 0)
                    btn.setLayoutParams(params1);
                else if (j == maxColumnNumber-1)
                    btn.setLayoutParams(params2);
                else
                    btn.setLayoutParams(params3);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each button captures its own final location, so a click passes that
                        // area's id.
                        viewSwitch(location.id);
                    }
                });
                tr.addView(btn);
            }
            locationTable.addView(tr);
        }
        // The remainder row is added to the table even when left is 0, in which case it stays
        // empty.
        TableRow tr = new TableRow(this);
        for (int i=0; i<left; i++){
            Button btn = new Button(this);
            final DistrictData location = locationArray.get(maxColumnNumber*rowNumber+i);
            btn.setText(location.name);
            btn.setBackgroundResource(R.drawable.location_btn_background);
            btn.setTextColor(getResources().getColor(R.color.theme_yellow));
            btn.setHeight(btnHeight);

            // left is at most 2, so i never reaches maxColumnNumber-1: a partial row's first
            // button gets the wide left margin and any second one gets even margins.
            if (i == 0)
                btn.setLayoutParams(params1);
            else if (i == maxColumnNumber-1)
                btn.setLayoutParams(params2);
            else
                btn.setLayoutParams(params3);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewSwitch(location.id);
                }
            });
            tr.addView(btn);
        }
        locationTable.addView(tr);
    }

    /**
     * construct schools block according to districtData
     */
    private void constructSchoolLayout(ArrayList<DistrictData> districtData){
        // districtData holds the schools of one area.
        int dataSize = districtData.size();

        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        // One params object is shared by every school button and the return button.
        params.setMargins(90, 10, 90, 0);
        for (int i=0; i<dataSize; i++){
            TableRow tr = new TableRow(this);
            Button btn = new Button(this);
            final DistrictData thisData = districtData.get(i);
            btn.setText(districtData.get(i).name);
            btn.setLayoutParams(params);
            btn.setBackgroundResource(R.drawable.location_school_border);
            btn.setTextColor(getResources().getColor(R.color.theme_green));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen school's id becomes the cached district, which makes onCreate
                    // skip this screen next time unless isDelibrate is set.
                    Config.cacheDistrict(Location.this, thisData.id);
                    Intent gotoMain = new Intent(Location.this, MainActivity.class);
                    startActivity(gotoMain);
                    finish();
            }});

            tr.addView(btn);
            // Each school gets its own single-button row, so schools stack vertically.
            schoolTable.addView(tr);
        }

        //Add a return button
        TableRow tr = new TableRow(this);
        Button btn = new Button(this);
        btn.setText("返回");
        btn.setLayoutParams(params);
        btn.setBackgroundResource(R.drawable.location_school_border);
        btn.setTextColor(getResources().getColor(R.color.theme_green));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewSwitch();
            }
        });
        tr.addView(btn);
        schoolTable.addView(tr);
    }

    /**
     * clear the schools block and show the areas block again
     */
    private void viewSwitch(){
        schoolTable.setVisibility(View.GONE);
        // Emptying the table keeps the next area tap from adding its schools below the previous
        // list.
        schoolTable.removeAllViews();
        schoolTable.setVisibility(TableLayout.GONE);
        locationTable.setVisibility(View.VISIBLE);
    }

    /**
     * used for user click to choose their own district
     * show corresponding schools according to the selected district
     */
    private void viewSwitch(int locationId){
        locationTable.setVisibility(View.GONE);
        schoolTable.setVisibility(TableLayout.VISIBLE);

        int arraySize = locationArray.size();
        // The linear search returns the very object stored as a map key, which is then used for
        // the map lookup.
        DistrictData correspondingLocation = new DistrictData();
        for (int i=0; i<arraySize; i++){
            if (locationArray.get(i).id == locationId) {
                correspondingLocation = locationArray.get(i);
                break;
            }
        }
        constructSchoolLayout(districtsData.get(correspondingLocation));
    }
}
