/*
 * Turns a schedule page's HTML into a JSON array of programme entries, one per table row after the
 * header, and finds the entry on air by the device clock. All parsing runs in the constructor, and
 * the getters return its results.
 */
package renvano.radio;

import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

// EPG parsed from the first table of a HiNet schedule page
  class HINET implements EPG {
    int currentPosition = -1;
    /**
     * Entry k comes from row k+1, and each such row adds one object, even if some of its fields
     * failed.
     */
    JSONArray jsonArray = null;

    /**
     * Row 0 of the first table is the header; each later row holds time ("HH:MM-HH:MM"),
     * programme and host cells. Without a table, jsonArray stays null and currentPosition -1.
     */
    public HINET(String resultHTML) {
        Log.i("onPostExecute","The poodle says \"hinet\"");
        Element table = Jsoup.parse(resultHTML).select("table").first();
        if (table == null)
            return;
        Elements rows = table.select("tr");
        Log.i("onPostExecute", "size " + rows.size() + "element " + table.toString());
        jsonArray = new JSONArray();
        Calendar calNow = Calendar.getInstance();
        int nowTime = calNow.get(Calendar.HOUR_OF_DAY) * 60 + calNow.get(Calendar.MINUTE);
        for (int i = 1; i < rows.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            int timeStart = 0;
            int timeEnd = 0;
            try {
                String time = rows.get(i).child(0).text();
                // The fixed offsets need two-digit fields: "06:30-08:00" gives 6*60+30 = 390 and
                // 8*60 = 480. An unparsable cell leaves both at 0, so that row matches only at
                // 00:00.
                timeStart = Integer.valueOf(time.substring(0, 2)) * 60 + Integer.valueOf(time.substring(3, 5));
                timeEnd = Integer.valueOf(time.substring(6, 8)) * 60 + Integer.valueOf(time.substring(9, 11));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The range includes both ends, so at 08:00 the rows "06:30-08:00" and "08:00-09:00"
            // both match and the later row wins. A range past midnight, such as "23:00-01:00",
            // never matches.
            if (nowTime >= timeStart && nowTime <= timeEnd)
                currentPosition = i - 1;
            try {
                // Only the hour digits are kept here. If a cell is missing, the puts after it are
                // skipped.
                jsonObject.put("startTime", rows.get(i).child(0).text().substring(0, 2));
                jsonObject.put("endTime", rows.get(i).child(0).text().substring(6, 8));
                jsonObject.put("time", rows.get(i).child(0).text());
                jsonObject.put("programName", rows.get(i).child(1).text());
                jsonObject.put("host", rows.get(i).child(2).text());
            } catch (Exception e) {
                e.printStackTrace();
            }

            jsonArray.put(jsonObject);
            Log.i("json object", jsonObject.toString());
        }
    }

    public void speak() {
        Log.i("onPostExecute","The poodle says \"hinet\"");
    }
    public int getCurrentPosition() {
        return currentPosition;
    }
    public JSONArray getJSONArray(String tvOrRadio) {
        return jsonArray;
    }

}
