/*
 * Lists the audio files on external storage from MediaStore in a RecyclerView, sorted by title.
 * onCreateView binds the views, registers a receiver that redraws the list on ACTION_UPDATE_GUI
 * and sets the adapter. It then reads the songs at once, or first requests write-storage
 * permission (request code 103) on Android M and later. A grant delivered to
 * onRequestPermissionsResult triggers the read. onDestroyView unbinds the views and unregisters
 * the receiver, matching the registration done in onCreateView.
 */
package com.quavidex.alicsmart.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.activity.MainActivity;
import com.quavidex.alicsmart.adapter.MusicAdapter;
import com.quavidex.alicsmart.bean.MusicInfo;
import com.quavidex.alicsmart.utils.Constants;

import java.util.ArrayList;

public class LocalFragment extends Fragment {
	private static final String TAG = LocalFragment.class.getSimpleName();

	/**
	 * Filled in by LocalFragment$$ViewBinder during ButterKnife.bind, and set back to null on
	 * unbind.
	 */
	@Bind(R.id.lv_music)
	RecyclerView lvMusic;
	private MainActivity mActivity;

	private CSmartReceiver mReceiver;
	private MusicAdapter mAdapter;
	private ArrayList<MusicInfo> musicList = new ArrayList<>();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Casting fails if the host is not a MainActivity. The getActivity fallback runs only when
		// the context is null.
		mActivity = (MainActivity) context;
		if (mActivity == null) {
			mActivity = (MainActivity) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_local, container, false);
		logShow("onCreateView");
		ButterKnife.bind(this, view);
		// Registered once per created view, and undone in onDestroyView.
		regReceiver();
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		lvMusic.setHasFixedSize(true);
		lvMusic.setLayoutManager(layoutManager);
		mAdapter = new MusicAdapter(getActivity());
		lvMusic.setAdapter(mAdapter);
		// Below Android M the permission is granted at install time, so the songs are read
		// directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasWriteContactsPermission = getActivity().checkSelfPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
				// Asked through the fragment, so the answer comes back to its onRequestPermissionsResult.
				requestPermissions(
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						103);
			} else {
				getMusic();
			}
		} else {
			getMusic();
		}

		return view;
	}

	private void getMusic() {
		// Queries all columns of external audio, ordered by title with locale-aware collation.
		Cursor cursor = getActivity().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
		// The list outlives the view, so a rebuilt view reads the songs afresh.
		musicList.clear();
		// A null or empty cursor leaves the list empty, but the adapter is still given the empty
		// list below.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Audio.Media._ID));
				long albumId = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
				String title = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.TITLE));
				// The duration is read as an int and widened to long.
				long duration = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Audio.Media.DURATION));
				String artist = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				String album = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM));
				String url = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DATA));

				// Skips rows with no path, .mp4 files and paths with no dot at all. For example
				// "/sdcard/a.mp4" and "/sdcard/song" are both dropped, while "/sdcard/song.mp3" is
				// kept.
				if (url == null || (url.endsWith(".mp4")) || (!url.contains("."))) {
					continue;
				} else {
					musicList.add(new MusicInfo(id, albumId, title, url,
							duration, album, artist, null, null));
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		logShow("size：" + musicList.size());
		// The adapter receives this fragment's own list object, followed by a full redraw.
		mAdapter.setData(musicList);
		mAdapter.notifyDataSetChanged();
	}

	private void regReceiver() {
		this.mReceiver = new CSmartReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_UPDATE_GUI);
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Matches the request code used in onCreateView.
		if (requestCode == 103) {
			// An interrupted request answers with empty arrays.
			if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getMusic();
			} else {
				// Reached when permission is denied or the request was interrupted. If no rationale should be shown, the user
				// chose "don't ask again" and the list stays empty.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(
						getActivity(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					logShow("shouldShowRequestPermissionRationale");
				}
			}
		}
	}

	class CSmartReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			logShow("action: " + action.toString());
			// The filter registers only this action, and this check keeps other actions from
			// causing a redraw.
			if (action.equals(Constants.ACTION_UPDATE_GUI)) {
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	private void logShow(String string) {
		Log.e(TAG, string);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding clears lvMusic. The unregister call pairs with regReceiver, so each view
		// removes the one receiver it added.
		ButterKnife.unbind(this);
		this.getActivity().unregisterReceiver(mReceiver);
	}

}
