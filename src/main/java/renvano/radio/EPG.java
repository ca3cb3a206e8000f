/*
 * Common interface for schedule parsers: the parsed rows and the index of the row airing now.
 */
package renvano.radio;

import org.json.JSONArray;

public interface EPG {
	public void speak();

	public int getCurrentPosition();
	
	public JSONArray getJSONArray(String tvOrRadio);
}
