/*
 * Builds a programme list from an HTML schedule page with Jsoup. The constructor first gathers the
 * text between each shown column block and the next hidden column block and logs it, then reads
 * rows from the first con_content_item element of the page. Each row gives a time and a programme
 * name, and a row marked ONAIR sets currentPosition.
 */
package renvano.radio;

import android.util.Log;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

class dbc implements EPG {

  public dbc(String html) {
        Document doc = Jsoup.parse(html);
        doc.title();
        Element root = doc.select("html").first();

        // (?is) makes the match case-insensitive and lets . cross line breaks; the lazy group
        // stops at the first hidden column block after each shown one.
        Matcher m = Pattern.compile
        ("(?is)<div class=\"column_content column_show\">(.+?)<div class=\"column_content column_hide\">").matcher(root.html());
        String strHTML = null;
        while (m.find()) {
            Log.i("m.group", m.group());
            m.group(1);
            strHTML += m.group(1);
        }

        strHTML = "<html><head><title></title></head><body>" + strHTML + "</body></html>";
        Log.i("strHTML", strHTML);

        // Rows come from a fresh parse of the raw page, not from strHTML.
        Element element = Jsoup.parse(html).getElementsByClass("con_content_item").first();
        // A page without that element has no schedule: jsonArray stays null.
        if (element == null)
            return;
        
        Log.i("onPostExecute", "size " + element.children().size() + "element " + element.toString());
        
        jsonArray = new JSONArray();
        
        Calendar cal = Calendar.getInstance();
        int now = 60*cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE);
        
        // Child 0 is skipped, so row i is stored at jsonArray index i-1, which is why
        // currentPosition is set to i-1.
        for (int i = 1; i < element.children().size(); i++) {
            JSONObject c = new JSONObject();
            try {
                c.put("time", element.child(i).child(0).text());
                c.put("programName", element.child(i).child(1).text());
                
                // the entry flagged "ONAIR" is the current one
                try {
                    // A row without a third child throws here and is silently passed over; if
                    // several rows read ONAIR, the last one wins.
                    Log.i("json text", element.child(i).child(2).text());
                    if (element.child(i).child(2).text().equals("ONAIR"))
                        currentPosition = i-1;
                }
                catch (Exception e) {

                }
                
            } catch (JSONException e) {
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
