/*
 * Shows a task's progress as a line chart: it requests progress data for the task id passed in the
 * intent, then plots actual and forecast values against shared category labels. onCreate starts
 * the async request with code 1013 and configures the chart axes. onTaskComplete parses three
 * parallel JSON arrays (categories, data, forecast) into the three list fields. Only when all
 * three are non-empty does it call getData, which turns those lists into two line series. getData
 * therefore relies on onTaskComplete having filled the lists first.
 */
package com.eltavik.emaster.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务进展 Ui类
 */
public class UiTaskProgress extends BaseUi{
    TextView backView;                  // 返回
    LineChart chart;                    // 折线图

    String taskId;                      // 任务ID

    /**
     * Parallel lists filled by onTaskComplete: index i of each belongs to x position i, and
     * dateArrayList also supplies the X axis labels.
     */
    ArrayList<String> dateArrayList;
    ArrayList<Integer> dataArrayList;
    ArrayList<Integer> foreArrayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_task_progress);

        // The back TextView is drawn with the iconfont.ttf asset, so its text is rendered in that
        // font's glyphs.
        Typeface typeface = Typeface.createFromAsset(getAssets(),"iconfont.ttf");
        backView = (TextView)findViewById(R.id.back);
        backView.setTypeface(typeface);

        taskId = getIntent().getStringExtra("TaskId");

        showLoadBar();
        // Request code 1013 is how onTaskComplete recognises this response; the URL is the
        // taskProgress API path with the task id appended.
        doTaskAsync(1013,C.api.taskProgress+taskId,0);

        chart = (LineChart) findViewById(R.id.chart);
        chart.setDescription("");
        chart.setDrawGridBackground(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);

        YAxis leftAxis = chart.getAxisLeft();
        // Five Y labels are requested; false lets the chart adjust the count to fit instead of
        // forcing exactly five.
        leftAxis.setLabelCount(5, false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setLabelCount(5, false);
        rightAxis.setDrawGridLines(false);
    }

    @Override
    public void onTaskComplete(int taskId,String result) {
        super.onTaskComplete(taskId, result);

        switch (taskId){
            case 1013:
                Log.e("taskProgress",result);
                hideLoadBar();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // The value is not used, but a missing or non-boolean Flag throws here and
                    // ends in the catch with the error toast.
                    jsonObj.getBoolean("Flag");
                    JSONObject jsonContent = jsonObj.getJSONObject("Content");

                    // New lists are made for each response, so a repeated response does not append
                    // to older values.
                    dateArrayList = new ArrayList<String>();
                    dataArrayList = new ArrayList<Integer>();
                    foreArrayList = new ArrayList<Integer>();

                    JSONArray jsonCateArray = jsonContent.getJSONArray("categories");
                    if(jsonCateArray.length() > 0){
                        for (int i = 0;i < jsonCateArray.length();i++){
                            dateArrayList.add(jsonCateArray.getString(i));
                        }
                    }else {
                        // Break leaves the switch, so getData is not called and the chart gets no
                        // new data; the same holds for the two checks below.
                        toast("没有足够数据绘制图表");
                        break;
                    }

                    JSONArray jsonDataArray = jsonContent.getJSONArray("data");
                    if(jsonDataArray.length() > 0){
                        for (int i = 0;i < jsonDataArray.length();i++){
                            dataArrayList.add(jsonDataArray.getInt(i));
                        }
                    }else {
                        toast("没有足够数据绘制图表");
                        break;
                    }

                    JSONArray jsonForecast = jsonContent.getJSONArray("forecast");
                    if(jsonForecast.length() > 0){
                        for (int i = 0;i < jsonForecast.length();i++){
                            foreArrayList.add(jsonForecast.getInt(i));
                        }
                    }else {
                        toast("没有足够数据绘制图表");
                        break;
                    }

                    // All three arrays were non-empty to reach this point.
                    chart.setData(getData());
                    chart.animateX(1000);
                } catch (Exception e) {
                    toast("请求异常");
                    e.printStackTrace();
                }
            break;
        }
    }

    /**
     * Builds two series that share dateArrayList as X labels: actual values first, then forecast
     * values in red. For example, 3 categories and 2 data values give actual points at x 0 and 1,
     * and forecast points at x 0, 1 and 2.
     */
    private LineData getData() {

        /* 实际完成进度*/
        ArrayList<Entry> factEntries = new ArrayList<Entry>();    // 实际完成状况

        // The loop stops at the shorter of dateArrayList and dataArrayList, so a task still in
        // progress plots only the points it has so far.
        for(int i = 0;i < dateArrayList.size() && i < dataArrayList.size();i++){
            // Entry takes the y value first and the x index second, so point i sits under label i.
            factEntries.add(new Entry(dataArrayList.get(i),i));
        }

        LineDataSet dataSetFact = new LineDataSet(factEntries, getString(R.string.fact_pro));
        dataSetFact.setLineWidth(2.5f);
        dataSetFact.setCircleSize(4.5f);
        // Only the highlight colour is set, so this series keeps the library's default line,
        // circle and fill colours.
        dataSetFact.setHighLightColor(Color.rgb(192, 255, 140));
        dataSetFact.setDrawValues(false);
        dataSetFact.setDrawFilled(true);

        /* 预测进度数据*/
        ArrayList<Entry> forecastEntries = new ArrayList<Entry>();

        // The loop length for "forecast" comes from dateArrayList. Extra forecast values beyond the
        // category count are ignored.
        for(int i = 0;i < dateArrayList.size();i++){
            forecastEntries.add(new Entry(foreArrayList.get(i),i));
        }

        LineDataSet dataSetForecast = new LineDataSet(forecastEntries, getString(R.string.predict_pro));
        dataSetForecast.setLineWidth(2.5f);
        dataSetForecast.setCircleSize(4.5f);
        dataSetForecast.setHighLightColor(Color.rgb(244, 117, 117));
        // Line, circles, highlight and fill all use the same red, so the forecast series stays one
        // colour throughout.
        dataSetForecast.setColor(Color.rgb(244, 117, 117));
        dataSetForecast.setCircleColor(Color.rgb(244, 117, 117));
        dataSetForecast.setDrawValues(false);
        dataSetForecast.setDrawFilled(true);
        dataSetForecast.setFillColor(Color.rgb(244, 117, 117));

        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
        sets.add(dataSetFact);
        sets.add(dataSetForecast);

        // The label list sets how many X positions the chart has, and both series index into it.
        LineData allData = new LineData(dateArrayList, sets);
        return allData;
    }

    /**
     * Closes the screen; overridePendingTransition is called right after finish so the slide
     * animations apply to this exit.
     */
    public void forBack(View view){
        finish();
        overridePendingTransition(R.anim.move_left_in_activity,
                R.anim.move_right_out_activity);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
