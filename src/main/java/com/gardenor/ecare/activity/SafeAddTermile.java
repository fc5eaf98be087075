/*
 * An Android screen lists every key of GlobalParams.dict as a row with a checkbox, so the user can
 * pick terminal ids. Rows start checked according to the comma-separated "terminalids" extra. The
 * shared selectedIds set is filled by initData, changed by each row's checkbox listener in the
 * adapter, and read by finishActivity. On the first back press the selection goes back to the
 * caller as comma-joined ids plus the matching names from CommonUtils.idToName.
 */
package com.gardenor.ecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.CommonUtils;
import com.gardenor.location.extra.GlobalParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SafeAddTermile extends BaseActivity implements View.OnClickListener{
	TextView title_bar_name;
	ListView safeAddTermile_listview;
	ListviewAdapter listviewAdapter;
	/**
	 * A HashSet, so an id that repeats in the incoming string is kept once; the order of the
	 * returned string follows hash iteration, not the order of the list rows.
	 */
	private Set<String> selectedIds;
	private boolean isAdd;
	private String fencingid;
	/**
	 * This id is compared in each row's listener, and that row cannot be unchecked.
	 */
	String terminalid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_safezoom_addtermile );
		// initview has to run first, because initData passes the row data to the adapter that
		// initview creates.
		initview();
		initData();
	}

	private void initview() {
		title_bar_name = (TextView) findViewById( R.id.title_bar_name );
		title_bar_name.setText("添加用户");
		safeAddTermile_listview = (ListView) findViewById( R.id.safeAddTermile_listview );
		listviewAdapter = new ListviewAdapter( this );
		safeAddTermile_listview.setAdapter( listviewAdapter );
	}
	
	private void initData() {
		terminalid = getIntent().getStringExtra("terminalid");
		fencingid = getIntent().getStringExtra("fencingid");
		isAdd = getIntent().getBooleanExtra("isAdd", true);
		String ids = getIntent().getStringExtra("terminalids");
		
		// For example, "a,b,a" becomes the array {"a","b","a"}, which the set reduces to {a,b}.
		String[] idsArr = ids.split(",");
		selectedIds = new HashSet<String>();
		for(int i=0; i<idsArr.length; i++){
			selectedIds.add(idsArr[i]);
		}
		List<String> data = new ArrayList<String>();
		// Rows come from the dict's keys, in keySet order; an id that is in selectedIds but not in
		// the dict gets no row, yet it is still returned by finishActivity.
		for(String key : GlobalParams.dict.keySet()){
			data.add(key);
		}
		listviewAdapter.setData(data);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
	}
	
	/**
	 * Ids and names are appended in the same loop, so both strings list their entries in the same
	 * order; for the set {a,b}, idsStr becomes "a,b" and names becomes the two names joined the
	 * same way.
	 */
	public void finishActivity(){
		String idsStr = "";
		String names = "";
		for(String key : selectedIds){
			names += (CommonUtils.idToName(key) + ","); 
			idsStr += key + ",";
		}
		// This drops the trailing comma; an empty selection leaves both strings empty.
		if(idsStr.length()>0 && names.length() > 0){
			idsStr = idsStr.substring(0, idsStr.length() - 1);
			names = names.substring(0, names.length() - 1);
		}
		Intent intent = new Intent();
		intent.putExtra("terminalids", idsStr);
		intent.putExtra("names", names);
		setResult(0,intent);
		finish();
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		// Only the first event of a back press (repeat count 0) returns the selection in place of
		// normal back handling; all other keys go to the default handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finishActivity();
			isExit = true;
		} else {
			isExit= super.onKeyDown(keyCode, event);
		}
		return isExit;
	}


	public class ListviewAdapter extends BaseAdapter{
		private List<String> data;
		/**
		 * This swaps the list reference and tells the ListView to ask again for the count and the
		 * rows.
		 */
		public void setData(List<String> data){
			this.data = data;
			notifyDataSetChanged();
		}
		private LayoutInflater layoutInflater;
		public ListviewAdapter(Context context){
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// getCount gives zero before setData is called, so the list starts out empty.
			return data==null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when there is no view to reuse; its child views are
			// stored in the tag so a reused row skips findViewById.
			if(null == convertView){
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.listview_item_addtermile, null);
				holder.safeadd_textview_title = (TextView) convertView.findViewById(R.id.safeadd_textview_title);
				holder.safeadd_checkbox = (CheckBox) convertView.findViewById(R.id.safeadd_checkbox);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// This final id is captured by the listener below, so every row's listener acts on its
			// own id.
			final String id = data.get(position);
			holder.safeadd_textview_title.setText(CommonUtils.idToName(id));
			// Checked state is re-read from selectedIds on every bind because rows are recycled
			// and a reused CheckBox keeps its old state; the previous row's listener is dropped
			// first, so setting it does not change that row's id in the selection.
			holder.safeadd_checkbox.setOnCheckedChangeListener(null);
			if(selectedIds.contains(id)){
				holder.safeadd_checkbox.setChecked(true);
			}else{
				holder.safeadd_checkbox.setChecked(false);
			}
			holder.safeadd_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if(isChecked){
						selectedIds.add(id);
					}else{
						// the current terminal always stays selected
						if(!terminalid.equals(id)){
							selectedIds.remove(id);
						}else{
							// Checking the box again fires this listener with isChecked true,
							// which adds the id to the set again; since it is already there,
							// nothing changes.
							buttonView.setChecked(true);
						}
					}
				}
			});
			return convertView;
		}

		public class ViewHolder{
			public TextView safeadd_textview_title;
			public CheckBox safeadd_checkbox;
		}
	}
}
