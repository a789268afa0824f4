/*
 * Binds a list of Device records to list rows, each showing the device's newest name and its MAC,
 * plus a tappable rename view. Rows are recycled through a ViewHolder stored as the view tag. Taps
 * on the rename view reach the caller's MyClickListener, which turns the row position kept in that
 * view's tag back into a myOnClick(position, view) call.
 */
package cn.teltator.win.silentwind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class MyAdapter extends BaseAdapter {
	private List<Device> mDeviceLists;
	private LayoutInflater mInflater;
	private MyClickListener mListener;
	Context context;

	public MyAdapter(Context context,List<Device> mDeviceLists,MyClickListener listener) {
		// The list is held by reference, so its owner edits it directly and then calls
		// notifyDataSetChanged.
		this.mDeviceLists = mDeviceLists;
		this.mInflater = LayoutInflater.from(context);
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return mDeviceLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_item, parent,false);
			holder = new ViewHolder();
			holder.deviceName = (TextView) convertView.findViewById(R.id.MAC_NAME);
			holder.deviceMac = (TextView) convertView.findViewById(R.id.MAC_ID);
			holder.modifyName = (TextView) convertView.findViewById(R.id.modify_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Device device = mDeviceLists.get(position);

		if(device!=null){
			List<String> list = mDeviceLists.get(position).getName();
			// The last name in the list is shown, so a newly appended name replaces the earlier
			// one on screen.
			String name = list.get(list.size()-1);
			holder.deviceName.setText(name);
			String address = mDeviceLists.get(position).getMac();
			holder.deviceMac.setText(address);
		}
		// Set on every bind because a recycled row may have held another position.
		holder.modifyName.setTag(position);
		holder.modifyName.setOnClickListener(mListener);

		return convertView;
	}

	public class ViewHolder {
		public TextView deviceName;
		public TextView deviceMac;
		public TextView modifyName;
	}

	public abstract static class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The tag must be the Integer position that getView set on this view.
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);
	}
}
