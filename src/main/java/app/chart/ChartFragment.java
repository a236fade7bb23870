/*
 * Shows two charts built from fixed numbers in code: a ring-shaped pie chart with three slices and
 * an animated stacked bar chart with seven columns. onCreateView inflates the layout. Later,
 * onActivityCreated looks up both chart views through the host activity and then fills them, so
 * both view fields stay null until that callback has run. Touching a pie slice shows a long toast
 * describing that slice.
 */
package app.chart;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;

import org.eazegraph.lib.models.BarModel;
import org.eazegraph.lib.models.StackedBarModel;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.view.PieChartView;

import org.eazegraph.lib.charts.StackedBarChart;

public class ChartFragment extends Fragment {

    /**
     * Set in bindViews; setupPieChart and setupBarChart both dereference it, so they must run
     * after bindViews.
     */
    private PieChartView pieChart;
    private StackedBarChart stackedBarChart;

    public ChartFragment() {
        // Required empty public constructor
    }

    /**
     * Fills both charts and depends on bindViews having set both fields first.
     */
    private void loadCharts() {
        setupPieChart();
        setupBarChart();
    }


    /**
     * The chart sizes each slice by its share of the total, for example 515 out of 515+150+900 =
     * 1565, which is about a third of the ring.
     */
    private void setupPieChart(){

        List<SliceValue> pieData = new ArrayList<>();
        SliceValue s1 = new SliceValue(515,getResources().getColor(R.color.colorBlue));
        // The label repeats the raw value, so the slice shows the count itself; the text is only
        // drawn because setHasLabels is turned on below.
        s1.setLabel("515");
        pieData.add(s1);

        SliceValue s2 = new SliceValue(150, Color.GRAY);
        s2.setLabel("150");
        pieData.add(s2);

        SliceValue s3 = new SliceValue(900, Color.RED);
        s3.setLabel("900");
        pieData.add(s3);



        PieChartData pieChartData = new PieChartData(pieData);
        pieChartData.setHasLabels(true);
        pieChartData.setValueLabelTextSize(10);
        // The center circle turns the pie into a ring and leaves room for the center text set
        // next.
        pieChartData.setHasCenterCircle(true);
        pieChartData.setCenterText1("Existing Verification");
        pieChartData.setCenterText1FontSize(14);
        pieChartData.setCenterText1Color(Color.parseColor("#0097A7"));

        pieChart.setPieChartData(pieChartData);


        pieChart.setOnValueTouchListener(new PieChartOnValueSelectListener() {
            @Override
            public void onValueDeselected() {

            }

            @Override
            public void onValueSelected(int i, SliceValue sliceValue) {

                // Concatenating the SliceValue object puts its toString text in the toast, not
                // only its label.
                Toast.makeText(getActivity(), "On Click:" + sliceValue, Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * Builds seven columns, each stacked from three segments that always use the same three colors
     * in the same order, so each color reads as one series across columns. A column's total is its
     * segment sum, for example the second column gives 1.1 + 2.7 + 0.7 = 4.5. The last four
     * columns hold identical values.
     */
    private void setupBarChart() {
        StackedBarModel s1 = new StackedBarModel("14/07");
        s1.addBar(new BarModel(2.3f, 0xFF63CBB0));
        s1.addBar(new BarModel(2.3f, 0xFF56B7F1));
        s1.addBar(new BarModel(2.3f, 0xFFCDA67F));

        StackedBarModel s2 = new StackedBarModel("15/07");
        s2.addBar(new BarModel(1.1f, 0xFF63CBB0));
        s2.addBar(new BarModel(2.7f, 0xFF56B7F1));
        s2.addBar(new BarModel(0.7f, 0xFFCDA67F));

        StackedBarModel s3 = new StackedBarModel("16/07");
        s3.addBar(new BarModel(2.3f, 0xFF63CBB0));
        s3.addBar(new BarModel(2.0f, 0xFF56B7F1));
        s3.addBar(new BarModel(3.3f, 0xFFCDA67F));

        StackedBarModel s4 = new StackedBarModel("17/07");
        s4.addBar(new BarModel(1.0f, 0xFF63CBB0));
        s4.addBar(new BarModel(4.2f, 0xFF56B7F1));
        s4.addBar(new BarModel(2.1f, 0xFFCDA67F));

        StackedBarModel s5 = new StackedBarModel("18/07");
        s5.addBar(new BarModel(1.0f, 0xFF63CBB0));
        s5.addBar(new BarModel(4.2f, 0xFF56B7F1));
        s5.addBar(new BarModel(2.1f, 0xFFCDA67F));

        StackedBarModel s6 = new StackedBarModel("19/07");
        s6.addBar(new BarModel(1.0f, 0xFF63CBB0));
        s6.addBar(new BarModel(4.2f, 0xFF56B7F1));
        s6.addBar(new BarModel(2.1f, 0xFFCDA67F));

        StackedBarModel s7 = new StackedBarModel("20/07");
        s7.addBar(new BarModel(1.0f, 0xFF63CBB0));
        s7.addBar(new BarModel(4.2f, 0xFF56B7F1));
        s7.addBar(new BarModel(2.1f, 0xFFCDA67F));
        // The columns are handed to the chart in order s1 through s7.
        stackedBarChart.addBar(s1);
        stackedBarChart.addBar(s2);
        stackedBarChart.addBar(s3);
        stackedBarChart.addBar(s4);
        stackedBarChart.addBar(s5);
        stackedBarChart.addBar(s6);
        stackedBarChart.addBar(s7);
        // Called after all seven columns have been added, so the animation covers the full data
        // set.
        stackedBarChart.startAnimation();
    }

    /**
     * Searches the activity's view hierarchy rather than the fragment's own view, which only works
     * once the inflated layout is attached. That is why this runs from onActivityCreated.
     */
    private void bindViews() {
        pieChart = getActivity().findViewById(R.id.chart);
        stackedBarChart = getActivity().findViewById(R.id.stackedbarchart);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must precede loadCharts, which dereferences both fields.
        bindViews();

        loadCharts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves it to the fragment system to add the returned view
        // to the container.
        return inflater.inflate(R.layout.fragment_charts, container, false);
    }

}
