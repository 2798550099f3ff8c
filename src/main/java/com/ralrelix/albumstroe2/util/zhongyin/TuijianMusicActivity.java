/*
 * Lists the albums held in ListYZF, one two-line row each: album name on top, and artist with
 * price below. Each stored entry is read by position, so its order must be id, name, artist,
 * price. With no entries the list's empty view appears instead.
 */
package com.ralrelix.albumstroe2.util.zhongyin;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ralrelix.albumstore2.entity.ListYZF;
import com.valvivia.albumstrore2.mm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ralrelix.activity.BaseActivity;

/**
 * 推荐音乐：列出我的专辑界面存入ListYZF的专辑（专辑名、歌手、价格），没有时显示提示文字
 */
public class TuijianMusicActivity extends BaseActivity {

	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_tuijian_music);
	}

	@Override
	public void bindView() {
		listview = (ListView) findViewById(android.R.id.list);
		// ListView shows this view in place of the list while the adapter has no rows.
		listview.setEmptyView(findViewById(android.R.id.empty));
	}

	@Override
	public void bindData() {
		// 每行为[albumid, albumname, artistname, price]
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// A null list leaves rows empty, which brings up that empty view.
		if (ListYZF.getYzflist() != null) {
			for (ArrayList<String> v : ListYZF.getYzflist()) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("album", v.get(1));
				// The second line joins artist and price with two spaces, so price 8 shows as "
				// ￥8" after the artist.
				row.put("info", v.get(2) + "  ￥" + v.get(3));
				rows.add(row);
			}
		}
		listview.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "album", "info" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public void bindListener() {
	}
}
