/*
 * Turns a run's cumulative km points into one value per kilometre, either pace or cadence, and
 * shows them as a plain HTML bar list in the WebView. Parsing, arithmetic and HTML building all
 * happen in this one static call, and nothing is kept between calls.
 */
package com.evvotix.yoyo.common.control;

import android.webkit.WebView;

import com.evvotix.yoyo.common.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders the per-kilometre chart of a run into a WebView: "pace" (time per km) or "step" (steps
 * per minute), from the run JSON's cumulative "kmpoints" (metre, second, step at each km mark; a
 * JSON array or its text).
 */
public class WebChartLoader {

    public static void loadChart(String type, String runJson, WebView webView) {
        boolean pace = "pace".equals(type);
        List<Double> values = new ArrayList<>();
        try {
            Object points = new JSONObject(runJson).opt("kmpoints");
            // A missing key gives null, which String.valueOf turns into the text null; that text
            // does not parse as an array. That JSONException, like any other, is logged, and the
            // values gathered up to that point are still drawn.
            JSONArray kms = points instanceof JSONArray ? (JSONArray) points : new JSONArray(String.valueOf(points));
            double metre = 0, second = 0, step = 0;
            for (int i = 0; i < kms.length(); i++) {
                JSONObject km = kms.getJSONObject(i);
                double m = km.optDouble("metre", 0), s = km.optDouble("second", 0), st = km.optDouble("step", 0);
                // A point whose distance or time does not grow adds no value but still becomes the
                // baseline for the next point, so no division by zero reaches the list.
                if (m > metre && s > second) {
                    // Example: a point at 2000 m, 630 s and 2900 steps after one at 1000 m, 300 s
                    // and 1950 steps gives a pace of 330 s per km, or a cadence of 950 / 5.5,
                    // about 172.7.
                    values.add(pace ? (s - second) / ((m - metre) / 1000) : (st - step) / ((s - second) / 60));
                }
                metre = m;
                second = s;
                step = st;
            }
        } catch (JSONException e) {
            Logger.error("WebChartLoader", e.toString());
        }
        // Starting at 1 keeps the width division defined. The largest value gets a 70% bar; with
        // max 330, a pace of 300 gets (int)(300 * 70 / 330) = 63%.
        double max = 1;
        for (double v : values) {
            max = Math.max(max, v);
        }
        StringBuilder html = new StringBuilder("<html><body style='margin:12px;font-family:sans-serif;color:#333'><h4>")
                .append(pace ? "配速" : "步频").append("</h4>");
        if (values.isEmpty()) {
            html.append("<p>暂无数据</p>");
        }
        for (int i = 0; i < values.size(); i++) {
            double v = values.get(i);
            String label = pace ? String.format("%d'%02d\"", (int) v / 60, (int) v % 60) : (int) v + "步/分";
            html.append("<div style='margin:4px 0'>").append(i + 1).append("km ")
                    .append("<span style='display:inline-block;height:12px;background:#ff6a3c;width:")
                    .append((int) (v * 70 / max)).append("%'></span> ").append(label).append("</div>");
        }
        webView.loadDataWithBaseURL(null, html.append("</body></html>").toString(), "text/html", "utf-8", null);
    }
}
