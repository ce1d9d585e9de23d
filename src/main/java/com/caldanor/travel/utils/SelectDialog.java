/*
 * Shows a modal list dialog where the user picks one or several ValueItem entries, then hands the
 * picked ones to a registered callback when confirm is pressed. showSelectDialog wraps an inflated
 * ListView in a MyPromptDialog. The ListView is backed by the inner Adapter, which sets the select
 * flag on the caller's own ValueItem objects as rows are tapped. On confirm,
 * Adapter.getSelectedItems collects the flagged items and passes them to the BackInterface stored
 * by setBackInterface. The callback is read at click time, so it can be set before or after the
 * dialog is shown.
 */
package com.caldanor.travel.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.travel.R;
import com.caldanor.travel.views.MyPromptDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectDialog {

	public void showSelectDialog(Context mContext, ArrayList<ValueItem> valueItems,boolean isSingleSelection) {
		final MyPromptDialog selectDialog =  new MyPromptDialog(mContext);
		selectDialog.setTitle("请选择");
		selectDialog.SetTitleIcon(R.drawable.conform_head_icon);
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.dialog_select, null);
		ListView xListView = (ListView)view.findViewById(R.id.xListView);
		// The adapter works on the passed list itself, so items already flagged select appear
		// checked at first, and the choices stay on those objects after the dialog closes.
		final Adapter adapter = new Adapter(mContext, valueItems);
		adapter.setIsSingleSelection(isSingleSelection);
		xListView.setAdapter(adapter);
		
		selectDialog.setCustomView(view);
		selectDialog.setConfirmButtonText("确定");
		selectDialog.setButtonVisiableModel(MyPromptDialog.BOTH_BUTTON_VISIABLE);
		selectDialog.setClickListener(new MyPromptDialog.ClickListener() {
			
			@Override
			public void confirmButtonClick(View v) {
				// With no callback registered, a confirm press does nothing here; only the cancel
				// handler below calls dismissDialog.
				if (mBackInterface != null) {
					mBackInterface.getValue(adapter.getSelectedItems());
				}
			}
			
			@Override
			public void cancelButtonClick(View v) {
				selectDialog.dismissDialog();
				
			}
			@Override
			public void backKeyClick(DialogInterface dialog) {
				
			}
		});
		selectDialog.showDialog();
	}
	
	public interface BackInterface {
		void getValue(ArrayList<ValueItem> selectedItems);
	}
	
	BackInterface mBackInterface = null;
	public void setBackInterface(BackInterface mBackInterface) {
		this.mBackInterface = mBackInterface;
	}
	
	class Adapter extends BaseAdapter {
		
		private Context context;
		List<ValueItem> items;
		private LayoutInflater layoutInflater;

		public Adapter(Context context, List<ValueItem> items) {
			this.context = context;
			this.items = items;
			layoutInflater = LayoutInflater.from(context);
		}

		
		private boolean isSingleSelection = false;
		public void setIsSingleSelection(boolean isSingleSelection) {
			this.isSingleSelection = isSingleSelection;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows are reused through the ViewHolder kept in the tag; a row is inflated
			// only when the list has none to hand back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.dialog_select_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.select = (ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ValueItem valueItem = items.get(position);

			holder.name.setText(valueItem.value);
			
			if (valueItem.select) {
				holder.select.setImageResource(R.drawable.contact_selected);
			}else {
				holder.select.setImageResource(R.drawable.contact_disselect);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Single mode clears every flag and then sets the tapped row, so tapping an
					// already-checked row keeps it checked. For example, with B checked among A,
					// B, C, tapping C leaves only C. Multi mode just flips the tapped row's flag.
					if (isSingleSelection) {
						for (ValueItem item : items) {
							item.select = false;
						}
						valueItem.select = true;
					}else {
						if (valueItem.select) {
							valueItem.select = false;
						}else {
							valueItem.select = true;
						}
					}
					// Redraws the rows so each check image follows its changed flag.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		/**
		 * Builds a new list of the flagged items in list order; it is empty when nothing is
		 * flagged.
		 */
		public ArrayList<ValueItem> getSelectedItems() {
			ArrayList<ValueItem> selectItems = new ArrayList<ValueItem>();
			for (ValueItem item : items) {
				if (item.select) {
					selectItems.add(item);
				}
			}
			return selectItems;
		}
		
		class ViewHolder {
			ImageView avatar;
			TextView name;
			ImageView select;
		}

	}
	
	/**
	 * Row model: value is the text shown and select is the checked state the adapter reads and
	 * writes; the fields start as empty strings and false.
	 */
	public static class ValueItem {
		public String int_id = "";
		public String value = "";
		public boolean select = false;
	}

}
