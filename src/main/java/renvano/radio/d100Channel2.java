/*
 * Builds a one-day programme list for one channel from a JSON schedule text. The constructor does
 * all the work. It reads the schedule's programme list and channel array, picks a channel by its
 * position, and picks today's entry from that channel's day array. It then turns each slot into an
 * object with startTime, endTime, time, programName and host, and records in currentPosition the
 * index of the slot that contains the current minute. getJSONArray and getCurrentPosition only
 * hand back what the constructor stored, so they mean something only after construction.
 */
package renvano.radio;

import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class d100Channel2 implements EPG {

  /**
   * channelOptionSelection must be 0 to 3 to select the first to fourth entry of the channel
   * array; any other value selects no channel.
   */
  public d100Channel2(int channelOptionSelection, String json) {

    Log.i("onPostExecute", "The poodle says \"d100 channel2\"");

    JSONObject root = null;
    try {
      root = new JSONObject(json);
      Log.i("jOBj", root.toString());
    } catch (JSONException e1) {
      e1.printStackTrace();
      // Text that is not JSON has no schedule: jsonArray stays null.
      return;
    }

    JSONObject schedule = null;
    try {
      schedule = root.getJSONObject("schedule");
      Log.i("schedule", schedule.toString());

    } catch (JSONException e1) {
      e1.printStackTrace();
    }

    JSONArray programmes = null;
    try {
      // Programme entries are searched by pid for every slot to supply the name and host.
      programmes = schedule.getJSONArray("programme");
      Log.i("programmes", programmes.toString());
    } catch (JSONException e1) {
      e1.printStackTrace();
    }

    JSONArray inputJSONArray = null;
    try {
      // Channels are addressed only by position, so the array is read as holding at least four
      // entries.
      inputJSONArray = schedule.getJSONArray("channel");
      Log.i("inputJSONArray", inputJSONArray.toString());
    } catch (JSONException e1) {
      e1.printStackTrace();
    }

    // Created before any slot is read, so once the constructor gets here getJSONArray no longer
    // returns null, even if no slots follow.
    jsonArray = new JSONArray();

    Calendar cal = Calendar.getInstance();
    // Minutes since midnight in the device's local time; at 14:30 this is 14*60+30 = 870.
    int now = 60 * cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE);

    JSONObject ChannelOne = null;
    try {
      // An index beyond the array throws, is printed, and leaves that channel variable null.
      ChannelOne = inputJSONArray.getJSONObject(0);
      Log.i("ChannelOne", ChannelOne.toString());

    } catch (JSONException e) {
      e.printStackTrace();
    }

    JSONObject ChannelTwo = null;
    try {
      ChannelTwo = inputJSONArray.getJSONObject(1);
      Log.i("ChannelTwo", ChannelTwo.toString());

    } catch (JSONException e) {
      e.printStackTrace();
    }

    JSONObject ChannelThree = null;
    try {
      ChannelThree = inputJSONArray.getJSONObject(2);
      Log.i("ChannelThree", ChannelThree.toString());

    } catch (JSONException e) {
      e.printStackTrace();
    }

    JSONObject ChannelFour = null;
    try {
      ChannelFour = inputJSONArray.getJSONObject(3);
      Log.i("ChannelFour", ChannelFour.toString());

    } catch (JSONException e) {
      e.printStackTrace();
    }

    JSONArray dayChannelJSONArray = null;

    switch (channelOptionSelection) {
      case 0:
        try {
          dayChannelJSONArray = ChannelOne.getJSONArray("day");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;

      case 1:
        try {
          dayChannelJSONArray = ChannelTwo.getJSONArray("day");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;

      case 2:
        try {
          dayChannelJSONArray = ChannelThree.getJSONArray("day");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;

      case 3:
        try {
          dayChannelJSONArray = ChannelFour.getJSONArray("day");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;

      default:
        break;
    }


    // These two reads only log the first two channels' day arrays and do not change the result.
    try {
      Log.i("dayChannelOneJSONArray1", ChannelOne.getJSONArray("day").toString());
    } catch (JSONException e1) {
      e1.printStackTrace();
    }

    try {
      Log.i("dayChannelTwoJSONArray1", ChannelTwo.getJSONArray("day").toString());
    } catch (Exception e1) {
      e1.printStackTrace();
    }

    Log.i("dayChannelJSONArray1", dayChannelJSONArray.toString());


    for (int i = 0; i < dayChannelJSONArray.length(); i++) {
      try {
        Log.i("day", dayChannelJSONArray.getJSONObject(i).toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // DAY OF WEEK DEADING
    JSONObject todayJSONOBJ = null;
    // The day array is Monday-first, so each Calendar weekday maps to its Monday-based index, for
    // example WEDNESDAY to 2 and SATURDAY to 5.
    switch (cal.get(Calendar.DAY_OF_WEEK)) {
      case Calendar.SUNDAY:
        // Cause the 0 position of dates is Monday, but Sunday the first day
        // of the week.
        try {
          todayJSONOBJ = dayChannelJSONArray.getJSONObject(6);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;

      case Calendar.MONDAY:
        try {
          todayJSONOBJ = dayChannelJSONArray.getJSONObject(0);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;

      case Calendar.TUESDAY:
        try {
          todayJSONOBJ = dayChannelJSONArray.getJSONObject(1);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;

      case Calendar.WEDNESDAY:
        try {
          todayJSONOBJ = dayChannelJSONArray.getJSONObject(2);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;

      case Calendar.THURSDAY:
        try {
          todayJSONOBJ = dayChannelJSONArray.getJSONObject(3);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;

      case Calendar.FRIDAY:
        try {
          todayJSONOBJ = dayChannelJSONArray.getJSONObject(4);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;


      case Calendar.SATURDAY:
        try {
          todayJSONOBJ = dayChannelJSONArray.getJSONObject(5);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
    }


    // TIME SLOTING
    // No entry for today leaves the schedule empty.
    if (todayJSONOBJ == null)
      return;
    JSONArray slotToday = null;
    try {
      slotToday = todayJSONOBJ.getJSONArray("slot");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // One output object is appended per slot, in slot order, so an index into jsonArray is the
    // same as the slot index stored in currentPosition.
    for (int i = 0; i < slotToday.length(); i++) {
      JSONObject m = null;
      try {
        m = slotToday.getJSONObject(i);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      JSONObject c = new JSONObject();

      // Change time format to totalmin since midnight
      int start = 0;
      try {
        // Reads fixed positions of an "hh:mm" string: "07:30" gives 7*60 + 30 = 450. Text that is
        // not digits there is caught and leaves start at 0.
        start = Integer.valueOf(m.getString("start").substring(0, 2)) * 60 + Integer.valueOf(m.getString("start").substring(3, 5));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }

      int end = 0;
      try {
        end = Integer.valueOf(m.getString("end").substring(0, 2)) * 60 + Integer.valueOf(m.getString("end").substring(3, 5));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // A slot ending at midnight ("00:00") runs to the end of the day.
      if (end < start) {
        // For a 23:00 to 00:00 slot, start is 1380 and end becomes 0 + 1440 = 1440; now is never
        // shifted, so minutes 1380 to 1439 fall in it.
        end += 24 * 60;
      }

      // CALLCULATE FOCUS
      if (now >= start && now <= end) {
        // Both bounds are inclusive and later matches overwrite earlier ones, so a minute shared
        // by one slot's end and the next slot's start goes to the later slot.
        currentPosition = i;
      }

      try {
        c.put("startTime", m.getString("start"));
        c.put("endTime", m.getString("end"));
        // time joins the raw strings, so "07:30" and "09:00" give "07:30-09:00".
        c.put("time", m.getString("start") + "-" + m.getString("end"));

        String programName = "";
        String host = "";
        // Every programme is scanned for each slot; a later pid match overwrites an earlier one,
        // and no match leaves name and host as empty strings.
        for (int j = 0; j < programmes.length(); j++) {

          // CHECK AGAINST PROGRAME LIST
          if (programmes.getJSONObject(j).getString("pid")
              .equals(m.getString("pid"))) {
            host = programmes.getJSONObject(j).getString("host");
            programName = programmes.getJSONObject(j).getString("name");
          }
        }
        c.put("programName", programName);
        c.put("host", host);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // Appended even when a put above failed, keeping one entry per slot.
      jsonArray.put(c);

      Log.i("json object", c.toString());
    }
  }
  
  @Override
  public void speak() {
    Log.i("onPostExecute", "The poodle says \"d100 channel two\"");
  }

  JSONArray[] jsonArrayChannel;
  JSONArray jsonArray;

  /**
   * Stays -1 when no slot of today covers the current minute.
   */
  int currentPosition = -1;
  int minute;

  @Override
  public int getCurrentPosition() {
    return currentPosition;
  }

  @Override
  public JSONArray getJSONArray(String tvOrRadio) {
    // The argument is not used; every call returns the array built by the constructor, or null if
    // the constructor returned before building it.
    return this.jsonArray;
  }

}
