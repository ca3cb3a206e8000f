/*
 * Picks a schedule parser for a provider key and hands it the page HTML. Each key, in ASCII or as
 * an escaped non-ASCII name, maps to a parser class. Only the d100 branches use channelID. Unknown
 * keys return null, so callers must check the result.
 */
package renvano.radio;

import android.util.Log;

public class EPGFactory {
	public static EPG getEPG(String _channelProvider, int channelID, String _html){
		// The provider key must not be null, since equals is called on it; matching is
		// case-sensitive, so "d100" and "D100" are separate branches.
		if(_channelProvider.equals("rthk")){
			return new RTHK(_html);
		}else if(_channelProvider.equals("cr")){
			return new CR(_html);
		}else if(_channelProvider.equals("metro")){
			return new metro(_html);
		}else if(_channelProvider.equals("dbc")){
			return new dbc(_html);
		}else if(_channelProvider.equals("d100")){
			Log.i("epgfactory", "intChannel " + channelID);
			return new d100Channel2(channelID, _html);
		}else if(_channelProvider.equals("\u9999\u6e2f\u96fb\u53f0")){
			return new RTHK(_html);
		}else if(_channelProvider.equals("\u5546\u696d\u96fb\u53f0")){
			return new CR(_html);
		}else if(_channelProvider.equals("\u9999\u6e2f\u6578\u78bc")){
			return new dbc(_html);
		}else if(_channelProvider.equals("\u65b0\u57ce\u96fb\u53f0")){
			return new metro(_html);
		}else if(_channelProvider.equals("D100")){
			return new d100Channel2(channelID, _html);
		}else if(_channelProvider.equals("hinet")){
			return new HINET(_html);
		}
		// Any key that matches none of the branches returns null.
		return null;
	}
}
