/*
 * Builds a program schedule from an HTML page with Jsoup and marks the row airing now. The
 * constructor walks a fixed chain of child elements from one of two element ids and turns each row
 * into a JSON object with start hour, end hour, full time text, program name and host. It also
 * converts each row's time text to minutes since midnight and compares it with the current clock
 * time. The accessors only return what the constructor computed.
 */
package renvano.radio;

import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

class CR implements EPG {
	/**
	 * Stays -1 when no row's time range contains the current minute.
	 */
	int currentPosition = -1;
	JSONArray jsonArray;
	int minute;
	
	public CR(String _html) {
		Element element;
		try
		{
			// Fixed child-index path to the schedule rows; if the first id is absent or the
			// structure differs, the exception falls through to the second id.
			element = Jsoup.parse(_html).getElementById("part132_ctl00_ScheduleList1_ListPanel").child(1).child(0).child(0)
			.child(0).child(0).child(0);
		}catch (Exception e) {
			// If the second path also fails, the exception leaves the constructor and no object is
			// created.
			element = Jsoup.parse(_html).getElementById("part132_ctl00_ScheduleList2_ListPanel").child(1).child(0).child(0)
					.child(0).child(0).child(0);
			
		}
		Log.i("element", element.text());
		Log.i("onPostExecute", "The poodle says \"rthk\"");
		Log.i("onPostExecute", "size " + element.children().size()
				+ "element " + element.toString());
		jsonArray = new JSONArray();
		Calendar calendar = Calendar.getInstance();
		// current time as minutes since midnight
		int thisMinute = calendar.get(Calendar.HOUR_OF_DAY) * 60
				+ calendar.get(Calendar.MINUTE);
		// Starts at child 2, so the first two children are skipped; row i maps to JSON index i -
		// 2.
		for (int i = 2; i < element.children().size(); i++) {
			JSONObject obj = new JSONObject();

			Log.i("element " + i, element.child(i).text());
			try {
				// The substring offsets expect time text shaped like "06:00 - 07:00": hours at 0-2
				// and 8-10, minutes at 3-5 and 11-13.
				obj.put("startTime", element.child(i).child(0).text().substring(0, 2));
				obj.put("endTime", element.child(i).child(0).text().substring(8, 10));
				obj.put("time", element.child(i).child(0).text());
				obj.put("programName", element.child(i).child(1).text());
				obj.put("host", element.child(i).child(4).text());

			} catch (JSONException e) {
				e.printStackTrace();
			}catch (StringIndexOutOfBoundsException e) {
				// Time text shorter than expected stops parsing: this row is not added, earlier
				// rows stay, and currentPosition keeps its value so far.
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Other exceptions only log, so a partly filled object is still added and indexes stay
			// aligned with rows.
			jsonArray.put(obj);
			Log.i("json object", obj.toString());
			int starttimeMinute = 0;
			int endtimeMinute = 0;
			try {
				// For "06:00 - 07:00", start = 6*60+0 = 360 and end = 7*60+0 = 420.
				starttimeMinute = Integer.valueOf(element.child(i).child(0).text()
								.substring(0, 2))* 60+ Integer.valueOf(element.child(i).child(0).text()
								.substring(3, 5));
				endtimeMinute = Integer.valueOf(element.child(i).child(0).text()
						.substring(8, 10))* 60+ Integer.valueOf(element.child(i).child(0).text()
								.substring(11, 13));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both ends are inclusive, so at a shared boundary minute such as 420 the later row
			// wins, because the loop keeps overwriting. At 06:30, thisMinute = 390, which lies in
			// 360..420.
			if (thisMinute >= starttimeMinute
					&& thisMinute <= endtimeMinute) {
				currentPosition = i - 2;
			}
		}
	}

	@Override
	public void speak() {
		Log.i("onPostExecute", "The poodle says \"rthk\"");

	}

	@Override
	public int getCurrentPosition() {
		return currentPosition;
	}

	@Override
	public JSONArray getJSONArray(String tvOrRadio) {
		return jsonArray;
	}

}
