/*
 * Adapts a caller-owned list of FileItem to rows with an icon, a name and an arrow. The icon is
 * picked from the item's type and extension, and the arrow is shown only for directories. Rows are
 * recycled through ViewHolder tags.
 */
package com.FensaNia.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.FensaNia.game.R;
import com.FensaNia.news.domain.FileItem;

import java.util.List;

/**
 * 文件列表的数据适配器
 */

public class FileListAdapter extends BaseAdapter {

	private Context context;
	private List<FileItem> list;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            数据的来源
	 */
	public FileListAdapter(Context context, List<FileItem> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 设置文件列表数据
	 * 
	 * @param list
	 *            需设置的数据
	 */
	public void setDataList(List<FileItem> list) {
		// Only swaps the reference; the caller must call notifyDataSetChanged for the list to
		// redraw.
		this.list = list;
	}

	/**
	 * 获取文件列表数据
	 * 
	 * @return 返回文件列表数据
	 */
	public List<FileItem> getDataList() {
		return this.list;
	}

	@Override
	public int getCount() {
		// The list must be non-null before the adapter is attached.
		return this.list.size();
	}

	/**
	 * 获取指定位置的item项
	 * 
	 * @param position
	 *            指定位置
	 */
	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	/**
	 * 获取指定位置item的id
	 * 
	 * @param position
	 *            指定位置
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup p) {
		ViewHolder holder = null;
		if (v == null) {
			v = View.inflate(context, R.layout.fileitem, null);
			holder = new ViewHolder();
			holder.icon_img = (ImageView) v.findViewById(R.id.item_icon); // 文件图标
			holder.name_tx = (TextView) v.findViewById(R.id.item_name); // 文件名
			holder.cursor_img = (ImageView) v.findViewById(R.id.item_cursor); // 进入下一层的图标
			v.setTag(holder);
		} else {
			// A recycled row already carries its holder in its tag, so findViewById is skipped.
			holder = (ViewHolder) v.getTag();
		}
		
		FileItem fileItem = this.list.get(position);
		// A null entry leaves the recycled row showing whatever it last displayed.
		if (fileItem != null) {
			if (fileItem.isFile()) {
				// The match is case-sensitive: "a.XLS" gets the generic file icon.
				if (fileItem.getName().endsWith(".xlsx")
						|| fileItem.getName().endsWith(".xls")) {
					holder.icon_img.setBackgroundResource(R.drawable.xls);
				} else {
					holder.icon_img.setBackgroundResource(R.drawable.file);
				}
				holder.cursor_img.setVisibility(View.GONE);
			} else {
				holder.icon_img.setBackgroundResource(R.drawable.directory);
				holder.cursor_img.setVisibility(View.VISIBLE);
			}
			holder.name_tx.setText(fileItem.getName());
		}
		return v;
	}

	// 优化重用
	class ViewHolder {
		ImageView icon_img;
		ImageView cursor_img;
		TextView name_tx;
	}

}
