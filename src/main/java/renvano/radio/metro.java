/*
 * Builds a programme list from an HTML schedule page that may use any of three layouts. The
 * constructor tries each layout's path of child elements in turn, and each one that resolves
 * replaces the previous choice, so the last matching layout is used. Each row after the first
 * yields start and end minutes, hour and minute strings, a joined time, a programme name and a
 * host, and the row containing the current minute sets currentPosition.
 */
package renvano.radio;

import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

class metro implements EPG {

    public metro(String result) {

        Log.i("onPostExecute", "The poodle says \"metro\"");
                
        Element element = null;
        try {
            // A missing id yields null and a missing child throws; either is caught and leaves
            // element as it was.
            element = Jsoup.parse(result).getElementById("ScheduleTable").child(0).child(0).child(0).child(0);
        } catch (Exception e) {
        }
        
        try {
            element = Jsoup.parse(result).getElementById("news_main-content").child(2).child(0).child(1).child(0).child(0);
        } catch (Exception e) {
        }

        try {
            element = Jsoup.parse(result).getElementById("program").child(0).child(0).child(0);
        } catch (Exception e) {
        }
        
        
  
  // A page of none of the three layouts has no schedule: jsonArray stays null.
  if (element == null)
      return;
  Log.i("onPostExecute", "size " + element.children().size() + "element " + element.toString());

  jsonArray = new JSONArray();

        Calendar cal = Calendar.getInstance();
        int now = 60*cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE);

  for(int i = 1; i < element.children().size(); i++) {
      JSONObject c = new JSONObject();
      // Each row starts at 0, so a row whose time fails to parse matches only at 00:00.
      int start = 0;
      int end = 0;
      
      // The end time is read from the last characters of the text, so whatever separates the two
      // times is ignored.
      int timeLength = element.child(i).child(0).text().length();
      
      
      // Change time format to totalmin since midnight
      try {
          // A colon at position 2 selects the "hh:mm" reading: "07:00 - 09:30" (13 chars) gives
          // start 7*60+0 = 420 and end from positions 8-10 and 11-13, 9*60+30 = 570.
          if (element.child(i).child(0).text().substring(2,3).equals(":")) {
                //1st Format hh:mm -- hh:mm
                start =
                      Integer.valueOf(element.child(i).child(0).text().substring(0,2))*60 + Integer.valueOf(element.child(i).child(0).text().substring(3,5));
                end =
                      Integer.valueOf(element.child(i).child(0).text().substring(timeLength-5,timeLength-3))*60 + Integer.valueOf(element.child(i).child(0).text().substring(timeLength-2,timeLength));
          }
          else {
              //2nd Format hhmm -- hhmm
              start =
                      Integer.valueOf(element.child(i).child(0).text().substring(0,2))*60 + Integer.valueOf(element.child(i).child(0).text().substring(2,4));
              // For "0700-0930" (9 chars) the end comes from positions 5-7 and 7-9, giving 570,
              // and the start from 0-2 and 2-4, giving 420.
              end =
                      Integer.valueOf(element.child(i).child(0).text().substring(timeLength-4,timeLength-2))*60 + Integer.valueOf(element.child(i).child(0).text().substring(timeLength-2,timeLength));
          }
      } catch (Exception e) {
          e.printStackTrace();

      }

      
      // Both bounds are inclusive and later rows overwrite earlier ones; i-1 because child 0 of
      // element is skipped.
      if (now >= start && now <= end) {
    	  currentPosition = i-1;
      }

      // store time in 24hour format
      try {
          // colon is 1 in the "hh:mm" layout and 0 in "hhmm", as above. Text that is too short
          // throws, is caught, and leaves c partly filled but still appended.
          int colon = element.child(i).child(0).text().substring(2,3).equals(":") ? 1 : 0;
          c.put("startTimeHH", element.child(i).child(0).text().substring(0,2));
          c.put("startTimeMM", element.child(i).child(0).text().substring(2+colon,4+colon));
          
          // With the colon the end hour sits one place further left: for 13 chars, colon = 1 reads
          // positions 8-10.
          c.put("endTimeHH", element.child(i).child(0).text().substring(timeLength-4-colon,timeLength-2-colon));
          c.put("endTimeMM", element.child(i).child(0).text().substring(timeLength-2,timeLength));
          
          Log.i("time", element.child(i).child(0).text() + " " + element.child(i).child(0).text().length());
          
          
          // The stored time gets colons in either layout, so "0700-0930" becomes "07:00-09:30".
          c.put("time", c.getString("startTimeHH") + ":" + c.getString("startTimeMM") + "-" + c.getString("endTimeHH") + ":" + c.getString("endTimeMM"));
      
      c.put("programName", element.child(i).child(1).text());
      c.put("host", element.child(i).child(2).text());
      
      } catch (JSONException e) {
          e.printStackTrace();
      } catch (StringIndexOutOfBoundsException e) {
          e.printStackTrace();
      }
      
      jsonArray.put(c);

      Log.i("json object", c.toString());
      }
  }
  
  @Override
  public void speak() {
        Log.i("onPostExecute", "The poodle says \"rthk\"");
  }

  JSONArray jsonArray;
  int currentPosition = -1;
  int minute;

  @Override
  public int getCurrentPosition() {
      return currentPosition;
  }

  @Override
  public JSONArray getJSONArray(String tvOrRadio) {
    return jsonArray;
  }
}
