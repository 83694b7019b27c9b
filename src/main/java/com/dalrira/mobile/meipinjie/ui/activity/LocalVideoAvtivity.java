/*
 * Lists the videos stored through DBHairShowHelper and reloads them on every resume. A tap on a
 * row opens the file at localPath with any app that handles video/mp4. The row's delete icon asks
 * first, then removes the database row, keyed by localImagePath, and deletes both the video file
 * and the cover file.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.db.DBHairShowHelper;
import com.dalrira.mobile.meipinjie.hairshow.HairShowData;

import net.tsz.afinal.FinalBitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频库：拍摄的视频，新的在前；点击播放，确认后删除
 */
public class LocalVideoAvtivity extends BaseAbstractActivity {

	private DBHairShowHelper dbHelper;
	/**
	 * Replaced as a whole by refresh; the adapter reads this field on each call, so it shows the
	 * latest list without holding a copy.
	 */
	private List<HairShowData> videos = new ArrayList<HairShowData>();
	private VideoAdapter adapter;
	private FinalBitmap finalBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_video);
		initBackTitleBar("本地视频");
		finalBitmap = FinalBitmap.create(this);
		dbHelper = new DBHairShowHelper(this);
		ListView listView = (ListView) findViewById(R.id.list);
		// With zero rows the list hides and the empty_text view shows instead.
		listView.setEmptyView(findViewById(R.id.empty_text));
		adapter = new VideoAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Item ids are positions, so the clicked position indexes videos directly.
				intent.setDataAndType(Uri.fromFile(new File(videos.get(position).localPath)), "video/mp4");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up rows inserted while another screen was in front.
		refresh();
	}

	@Override
	protected void onDestroy() {
		dbHelper.cleanup();
		super.onDestroy();
	}

	private void refresh() {
		videos = dbHelper.queryAll();
		adapter.notifyDataSetChanged();
	}

	private void confirmDelete(final HairShowData data) {
		new AlertDialog.Builder(this).setMessage("确定删除这个视频吗？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row goes first, then both files; File.delete just returns false for
						// a file that is already gone, and refresh redraws the list without it.
						dbHelper.delete(data.localImagePath);
						new File(data.localPath).delete();
						new File(data.localImagePath).delete();
						refresh();
					}
				}).setNegativeButton("取消", null).show();
	}

	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(LocalVideoAvtivity.this, R.layout.item_local_video, null);
			}
			// Recycled rows get a new click listener on each call, bound to this position's data.
			final HairShowData data = videos.get(position);
			finalBitmap.display(convertView.findViewById(R.id.video_thumb), "file://" + data.localImagePath,
					R.drawable.hairshow_default_icon);
			((TextView) convertView.findViewById(R.id.video_length)).setText(
					String.format("时长 %02d:%02d", data.length / 60, data.length % 60));
			convertView.findViewById(R.id.delete_icon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(data);
				}
			});
			return convertView;
		}
	}
}
