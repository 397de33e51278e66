/*
 * Shows the Bmob comments whose Conf.COMM_VID field equals the key from the arguments, sorted
 * newest first, and lets the user post a new one. onCreateView reads the key and builds the list
 * adapter before calling loadComments, which needs both. A send saves a Comment with the current
 * user's id and the time, clears the box, and then runs the query again.
 */
package com.ixlevan.animetaste;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.bmob.server.Conf;
import com.bmob.server.bean.Comment;
import com.ixlevan.auth.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The comments kept for the key given as "strkey", newest first, and a box to add one.
 */
public class CommentFragment extends Fragment implements View.OnClickListener {
	/**
	 * This is read from the "strkey" argument in onCreateView, so newInstance must be given a
	 * bundle that holds it.
	 */
	String key;
	EditText mEditText;
	ArrayAdapter<String> mAdapter;

	public static CommentFragment newInstance(Bundle args) {
		CommentFragment fragment = new CommentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		key = getArguments().getString("strkey");
		View view = inflater.inflate(R.layout.fragment_comment, container, false);
		mEditText = (EditText) view.findViewById(R.id.comment_edit);
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		((ListView) view.findViewById(R.id.comment_list)).setAdapter(mAdapter);
		view.findViewById(R.id.comment_send).setOnClickListener(this);
		loadComments();
		return view;
	}

	/**
	 * The query runs asynchronously. The listener replaces the adapter's whole contents, so
	 * repeated calls never duplicate rows.
	 */
	private void loadComments() {
		BmobQuery<Comment> query = new BmobQuery<Comment>();
		query.addWhereEqualTo(Conf.COMM_VID, key);
		query.findObjects(getActivity(), new FindListener<Comment>() {
			@Override
			public void onSuccess(List<Comment> list) {
				// Sorts in descending order of upload time by comparing b to a. For example, times
				// 200 and 100 give a positive result, so the comment at 200 comes first.
				Collections.sort(list, new Comparator<Comment>() {
					public int compare(Comment a, Comment b) {
						return Long.valueOf(b.getUploadTime()).compareTo(a.getUploadTime());
					}
				});
				mAdapter.clear();
				for (Comment comment : list) {
					mAdapter.add(comment.getContent());
				}
			}

			// Any failure empties the list rather than leaving the comments from an earlier load
			// on screen.
			@Override
			public void onError(int code, String message) {
				// 还没有评论表
				mAdapter.clear();
			}
		});
	}

	@Override
	public void onClick(View v) {
		String content = mEditText.getText().toString().trim();
		// The text is checked after trimming, so a box holding only spaces is refused with a toast
		// and nothing is saved.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getActivity(), R.string.comment_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// The user id comes from the locally stored User. The timestamp in ms is the value
		// loadComments sorts by.
		new Comment(key, new User(getActivity()).getUserId(), content, System.currentTimeMillis()).save(getActivity());
		mEditText.setText("");
		loadComments();
	}
}
