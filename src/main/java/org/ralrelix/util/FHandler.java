/*
 * Lets worker threads change Android views, dialogs, toasts and activities by wrapping each call
 * in a Runnable that runs on the handler's looper. Each method captures its arguments as final
 * parameters, so the references used are those passed at call time, while the views' state is read
 * only when the Runnable runs. None of the methods wait for the change, so a caller must not
 * assume the view is updated when the method returns. setImagviewBitmap is the only method that
 * starts its own thread, and it uses setImageBitmap to deliver the loaded image.
 */
package org.ralrelix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ralrelix.albumstore2.widget.ListWidget;
import com.ralrelix.albumstore2.widget.ScrollWidget;

/**
 * Every method only posts a Runnable (setImagviewBitmap once its bitmap is loaded), so the change
 * happens later on this handler's looper, in posting order. The no-arg Handler binds to the
 * looper of the thread that constructs it, so this must be created on the UI thread for view
 * updates.
 */
public class FHandler extends Handler {
	
	/**
	 * The bounds are applied once, so a later layout pass of the parent can replace them.
	 */
	public void layout(final View view, final int l, final int t, final int r, final int b) {
		post(new Runnable()	{
			public void run() {
				view.layout(l, t, r, b);
			}
		});
	}
	
	/**
	 * One Runnable sets every given view in order, so they all change within the same looper
	 * message.
	 */
	public void setVisibility(final int visibility, final View... views) {
		post(new Runnable()	{
			public void run() {
				for(View v : views){
					v.setVisibility(visibility);
				}
			}
		});
	}
	
	public void setProgressDialogDismiss(final ProgressDialog dialog) {
		// A null dialog is dropped here. setProgressDialogShow has no such check, so a null passed
		// there throws only when its Runnable runs on the looper thread.
		if(dialog != null)	{
			post(new Runnable() {
				public void run() {
					dialog.dismiss();
				}
			});
		}
	}
	
	public void setProgressDialogShow(final ProgressDialog dialog) {
			post(new Runnable() {
				public void run() {
					dialog.show();
				}
			});
	}
	
	public void setButtonText(final Button btn, final int resid) {
		post(new Runnable() {
			public void run() {
				btn.setText(resid);
			}
		});
	} 
	
	public void addView(final ViewGroup group, final View view, final ViewGroup.LayoutParams params)	{
		post(new Runnable() {
			public void run() {
				group.addView(view, params);
			}
		});
	}
	
	public void addView(final ViewGroup group, final View view)	{
		post(new Runnable() {
			public void run() {
				group.addView(view);
			}
		});
	}
	
	public void addView(final ViewGroup group, final View view,final int index)	{
		post(new Runnable() {
			public void run() {
				group.addView(view,index);
			}
		});
	}
	
	public void clear(final ListWidget group)	{
		post(new Runnable() {
			public void run() {
				group.clear();
			}
		});
	}
	
	/**
	 * The toast is built when the Runnable runs, so the context must still be usable at that
	 * point.
	 */
	public void toast(final Context context, final String text, final int duration)	{
		post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
	
	public void finish(final Activity activity)	{
		post(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}
	
	public void scrollTo(final HorizontalScrollView view, final int x) {
		post(new Runnable() {
			public void run() {
				view.scrollTo(x, 0);
			}
		});
	}
	
	public void scrollTo(final ScrollView view, final int y) {
		post(new Runnable() {
			public void run() {
				view.scrollTo(0, y);
			}
		});
	}
	
	/**
	 * For a ScrollWidget the value goes to snapToScreen rather than to scrollTo.
	 */
	public void scrollTo(final ScrollWidget view, final int x) {
		post(new Runnable() {
			public void run() {
				view.snapToScreen(x);
			}
		});
	}
	
	public void setBackgroundColor(final View view, final int color) {
		post(new Runnable() {
			public void run() {
				view.setBackgroundColor(color);
			}
		});
	}
	
	public void setBackgroundResource(final View view, final int resid) {
		post(new Runnable() {
			public void run() {
				view.setBackgroundResource(resid);
			}
		});
	}
	
	public void removeAllViews(final ViewGroup group) {
		post(new Runnable() {
			public void run() {
				group.removeAllViews();
			}
		});
	}
	
	/**
	 * The bitmap is loaded on a new thread, so any network fetch in HttpUtil.getBitmap stays off
	 * this handler's thread; the view is set through this handler once the bitmap is there, so
	 * later posts may run before it.
	 */
	public void setImagviewBitmap(final ImageView imageView, final String path, final String url) {
		new Thread(new Runnable() {
			public void run() {
				setImageBitmap(imageView, HttpUtil.getBitmap(path, url));
			}
		}).start();
	}
	
	public void removeViewAt(final ViewGroup group, final int index) {
		post(new Runnable() {
			public void run() {
				group.removeViewAt(index);
			}
		});
	}
	
	public void notifyDataSetChanged(final BaseAdapter adapter) {
		post(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * The bitmap is passed on as given, including a null from HttpUtil.getBitmap when loading
	 * fails.
	 */
	public void setImageBitmap(final ImageView v, final Bitmap bitmap)	{
		post(new Runnable() {
			public void run() {
				v.setImageBitmap(bitmap);
			}
		});
	}
	
	public void setAdapter(final ListView listview,final BaseAdapter adapter)	{
		post(new Runnable() {
			public void run() {
				listview.setAdapter(adapter);;
			}
		});
	}
	
	public void setText(final EditText text, final String s) {
		post(new Runnable() {
			public void run() {
				text.setText(s);
			}
		});
	}
	
	/**
	 * Only the length of text is used: the cursor goes to that offset in the field's current text.
	 * A setText posted first with the same string therefore leaves the cursor at its end.
	 */
	public void setSelection(final EditText editText, final String text) {
		post(new Runnable() {
			public void run() {
				// text.length() must not exceed the EditText's text length at the time the Runnable
				// runs, or setSelection throws.
				Selection.setSelection(editText.getText(), text.length());
			}
		});
	}
	
	public void setTextColor(final EditText editText, final int color) {
		post(new Runnable() {
			public void run() {
				editText.setTextColor(color);
			}
		});
	}
	
	public void setTextInputType(final EditText editText, final int type) {
		post(new Runnable() {
			public void run() {
				editText.setInputType(type);
			}
		});
	}
	
	/**
	 * Sets the view's background drawable, not its image content, so the drawable fills the view's
	 * bounds as a background does.
	 */
	public void setImageDrawable(final ImageView img,final Drawable drawable) {
		post(new Runnable() {
			public void run() {
				img.setBackgroundDrawable(drawable);
			}
		});
	} 
}
