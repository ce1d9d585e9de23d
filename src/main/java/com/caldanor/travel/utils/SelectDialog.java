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
		final MyPromptDialog noMoneyDialog =  new MyPromptDialog(mContext);
		noMoneyDialog.setTitle("请选择");
		noMoneyDialog.SetTitleIcon(R.drawable.conform_head_icon);
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.dialog_select, null);
		ListView xListView = (ListView)view.findViewById(R.id.xListView);
		final Adapter adapter = new Adapter(mContext, valueItems);
		adapter.setIsSingleSelection(isSingleSelection);
		xListView.setAdapter(adapter);
		
		noMoneyDialog.setCustomView(view);
		noMoneyDialog.setConfirmButtonText("确定");
		noMoneyDialog.setButtonVisiableModel(MyPromptDialog.BOTH_BUTTON_VISIABLE);
		noMoneyDialog.setClickListener(new MyPromptDialog.ClickListener() {
			
			@Override
			public void confirmButtonClick(View v) {
				if (mBackInterface != null) {
					mBackInterface.getValue(adapter.getSelectedItems());
				}
			}
			
			@Override
			public void cancelButtonClick(View v) {
				noMoneyDialog.dismissDialog();
				
			}
			@Override
			public void backKeyClick(DialogInterface dialog) {
				
			}
		});
		noMoneyDialog.showDialog();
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.dialog_select_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.select = (ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ValueItem memberBean = items.get(position);

			holder.name.setText(memberBean.value);
			
			if (memberBean.select) {
				holder.select.setImageResource(R.drawable.contact_selected);
			}else {
				holder.select.setImageResource(R.drawable.contact_disselect);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (isSingleSelection) {
						for (ValueItem item : items) {
							item.select = false;
						}
						memberBean.select = true;
					}else {
						if (memberBean.select) {
							memberBean.select = false;
						}else {
							memberBean.select = true;
						}
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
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
	
	public static class ValueItem {
		public String int_id = "";
		public String value = "";
		public boolean select = false;
	}

}
