/*
 * Holds the results text of an online-parameter reply, filled by Gson through its exposed field. A
 * reply counts as successful when that text is non-empty.
 */
package org.ixrotor.android.kit.srs.domain.onlineparam;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import org.ixrotor.android.kit.srs.inter.NotConfuseInterface;

public class OnlineResponse implements NotConfuseInterface{
	@Expose
	private String results;
	
	public void setResults(String params){
		this.results = params;
	}
	
	public String getResults(){
		return results;
	}
	
	public boolean isSuccess(){
		return !TextUtils.isEmpty(results);
	}
}
