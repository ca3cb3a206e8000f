/*
 * Parses an HTML timetable page with Jsoup and turns it into a JSON array of programme rows. The
 * constructor finds the row container under the "right-column" and "timetable-list" elements,
 * skips the first row, and reads each later row's time range, programme name and host. While doing
 * so, it compares each row's "HH:MM-HH:MM" range with the current time of day and records the
 * matching row's index into the array. If the expected elements are missing, construction ends
 * with a null array and position -1. The getters hand back these stored results, and getJSONArray
 * ignores its argument.
 */
package renvano.radio;

import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

// EPG parsed from the RTHK timetable page
  class RTHK implements EPG {
    int minute;
    Element element;
    int currentPosition = -1;
    JSONArray jsonArray = null;

    public RTHK(String resultHTML) {
        Log.i("onPostExecute","The poodle says \"rthk\"");
        try {
            Document doc = Jsoup.parse(resultHTML);
            Element rightColumn = doc.getElementById("right-column");
            Element timetableList = rightColumn.getElementById("timetable-list");
            // The first child's first child holds one child per timetable row, with a leading row
            // that the loop below skips.
            element = timetableList.child(0).child(0);
        } catch (Exception e) {
            currentPosition = -1;
            jsonArray = null;
            return;
        }
        Log.i("onPostExecute", "size " + element.children().size() + "element " + element.toString());
        jsonArray = new JSONArray();
        // get #hour * 60 + minutes
        Calendar calNow = Calendar.getInstance();
        int nowTime = calNow.get(Calendar.HOUR_OF_DAY) * 60 + calNow.get(Calendar.MINUTE);
        // Starting at 1 skips the leading row, so a JSON index is always i - 1, and
        // currentPosition uses the same numbering.
        for (int i = 1; i < element.children().size(); i++) {
            JSONObject jsonObject = new JSONObject();
            int timeStart = 0;
            int timeEnd = 0;
            try {
                // Expects text such as "06:00-08:30", read at fixed offsets: 6*60+0 = 360 and
                // 8*60+30 = 510. If parsing fails, both stay 0 and the row can only match at
                // minute 0.
                timeStart = Integer.valueOf(element.child(i).child(0).text().substring(0, 2)) * 60 + Integer.valueOf(element.child(i).child(0).text().substring(3, 5));
                timeEnd = Integer.valueOf(element.child(i).child(0).text().substring(6, 8)) * 60 + Integer.valueOf(element.child(i).child(0).text().substring(9, 11));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both ends are inclusive, so on a shared boundary minute the later row wins. A row
            // that ends before it starts runs across midnight.
            if (nowTime >= timeStart && nowTime <= timeEnd
                    || timeEnd < timeStart && (nowTime >= timeStart || nowTime <= timeEnd))
                currentPosition = i - 1;
            try {
                // startTime and endTime keep only the two hour digits; the full range is kept
                // under "time".
                jsonObject.put("startTime", element.child(i).child(0).text().substring(0, 2));
                jsonObject.put("endTime", element.child(i).child(0).text().substring(6, 8));
                jsonObject.put("time", element.child(i).child(0).text());
                jsonObject.put("programName", element.child(i).child(1).text());
                jsonObject.put("host", element.child(i).child(2).text());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonArray.put(jsonObject);
            Log.i("json object", jsonObject.toString());
        }
    }

    public void speak() {
        Log.i("onPostExecute","The poodle says \"rthk\"");
    }
    public int getCurrentPosition() {
        return currentPosition;
    }
    public JSONArray getJSONArray(String tvOrRadio) {
        return jsonArray;
    }

}
