package com.ralrelix.albumstore2.service;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class SinaService {

	public interface SinaListener{
		public void onCallBack(String json);
	}
	
	/**
	 * Starts at -1 so the first response goes to element 0; close resets it along with the list.
	 */
	private int index = -1;
	private List<SinaListener> list = new LinkedList<SinaService.SinaListener>();
	
	// answers go to the registered listeners in the order they were added
	private class SinaRequest implements RequestListener{

		@Override
		public void onComplete(String json) {
			// Each response goes to the next listener, so listeners must be added in the order
			// responses arrive. More responses than listeners throws IndexOutOfBoundsException.
			index++;
			list.get(index).onCallBack(json);
		}

		// A failed request ends its chain of listeners, so the next chain starts from its own first.
		@Override
		public void onError(WeiboException e) {
			close();
		}

		@Override
		public void onIOException(IOException e) {
			close();
		}
	}
	
	public void addCallBack(SinaListener listener){
		list.add(listener);
	}
	
	public void close(){
		index = -1;
		list.clear();
	}
	
	public void getUid(Oauth2AccessToken oauth2){
		AccountAPI api = new AccountAPI(oauth2);
		api.getUid(new SinaRequest());
	}
	
	public void show(Oauth2AccessToken oauth2,long uid){
		UsersAPI api = new UsersAPI(oauth2);
		api.show(uid, new SinaRequest());
	}
	
	public void timeline(Oauth2AccessToken oauth2,long uid,int current,int pagesize){
		StatusesAPI api = new StatusesAPI(oauth2);
		api.userTimeline(uid, 0L, 0L, pagesize, current, false, WeiboAPI.FEATURE.ALL, false, new SinaRequest());
	}
	
	public void update(Oauth2AccessToken oauth2,String status){
		StatusesAPI api = new StatusesAPI(oauth2);
		api.update(status, "0", "0", new SinaRequest());
	}
}
