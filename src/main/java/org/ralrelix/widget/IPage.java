/*
 * Contract for a page shown inside a parent ViewGroup: it is given a parent, a context and an
 * optional bundle, then created, given a layout, and destroyed.
 */
package org.ralrelix.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public interface IPage {
	void onCreate();

	void setContentView(int id);

	View findViewById(int id);

	ViewGroup getParent();

	void setParent(ViewGroup parent);

	void setContext(Context context);

	Context getContext();

	public void setBundle(Bundle bundle);

	void onDestory();
}
