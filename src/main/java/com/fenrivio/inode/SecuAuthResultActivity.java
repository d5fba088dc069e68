/*
 * Shows the latest security check results as an expandable list under a header of security state,
 * user name and check time. initializeData gathers up to four result groups from EadAuthManager
 * into checkRstList. The inner adapter reads that list directly for its counts and views, and all
 * groups are expanded after the adapter is set. Rows that are not titles open
 * ViewResultItemActivity with the item's attributes, and row colour follows the item's result and
 * action. The screen diagonal computed in onCreate picks phone or pad layouts for the activity and
 * for each row.
 */
package com.fenrivio.inode;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.ead.EadAuthManager;
import com.fenrivio.inode.ead.constants.ActionConstants;
import com.fenrivio.inode.ead.xml.server.CheckResultItem;
import com.fenrivio.inode.ead.xml.server.SubItem;
import com.fenrivio.inode.entity.NotifyMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SecuAuthResultActivity extends ExpandableListActivity 
{
    /**
     * Kept as a field because the adapter reads it to choose row layouts and group text size.
     */
    double screenInches;
    
	CheckResultInfoAdapter adapter;
	
	/**
	 * Check result groups
	 */
	List<CheckResultItem> checkRstList = new ArrayList<CheckResultItem>();
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Requested after super.onCreate but still before setContentView, which is the order the
		// framework requires.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// Screen diagonal in inches, used to choose the phone or pad layout
		screenInches = Math.sqrt(Math.pow(dm.widthPixels,2)+Math.pow(dm.heightPixels,2))/(dm.density * 160);
		// Example: 800 x 1280 pixels at density 1 gives about 1509 / 160 = 9.4 inches, so the pad
		// layouts.
		if(screenInches <= 6) setContentView(R.layout.secauthresult);
		else setContentView(R.layout.secauthresult_pad);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.i_title_one_button);

		TextView title = (TextView) findViewById(R.id.title);
		Button rightBtn = (Button) findViewById(R.id.title_right_btn);
		TextView resultTextView = (TextView) findViewById(R.id.secstate_result);		
		TextView userName = (TextView) findViewById(R.id.userName);
		TextView checkTime = (TextView) findViewById(R.id.checkTime);
		
		NotifyMessage notify = NotifyMessage.getInstance();
		resultTextView.setText(ActionConstants.getActionResource(EadAuthManager.SEC_STATE,getBaseContext()));	
		// A null user name shows as empty, and the literal "anonymous" is replaced by its
		// localized label.
		String name = notify.getUserName() == null? "": notify.getUserName();
		if ("anonymous".equals(name))
		{
			userName.setText(getString(R.string.user_anonymous));
		}
		else
		{
			userName.setText(name);
		}
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
		// A missing check time leaves the field empty rather than formatting null.
		checkTime.setText(notify.getEadAuthTime() == null? "": sdf.format(notify.getEadAuthTime()));
		
		title.setText(R.string.Title_latest_result);
		rightBtn.setText(R.string.close);
		
		rightBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	
		getExpandableListView().setGroupIndicator(this.getResources().getDrawable(
				R.drawable.expander_ic_folder));
		// Must run before the adapter is set and before the expand loop, which uses the list size.
		initializeData();
		getExpandableListView().setAdapter(new CheckResultInfoAdapter());
		
		// 0 is a transparent cache colour hint for the list.
		getExpandableListView().setCacheColorHint(0);
		// Expands every group so all results show without tapping.
		for(int i=0; i < checkRstList.size(); i++)
		{
			getExpandableListView().expandGroup(i);
		}
		
	}

	/**
	 * Collects the check results to display
	 */
	private void initializeData() 
	{
		// Cleared first so a repeated call does not duplicate groups. Groups are added in a fixed
		// order of antivirus, AS, software and Android, and a null result is skipped, giving zero
		// to four groups.
		checkRstList.clear();
		/**
		 * Antivirus check result
		 */
		CheckResultItem avItem = EadAuthManager.getAVResult(this.getResources());
		if(avItem != null)
		{
			checkRstList.add(avItem);
		}
		/**
		 * AS check result
		 */
		CheckResultItem asItem = EadAuthManager.getAsResult(this.getResources());
		if(asItem != null)
		{
			checkRstList.add(asItem);
		}
		/**
		 * Software check result
		 */
		CheckResultItem softwareItem = EadAuthManager.getSoftwareResult(this.getResources());
		if(softwareItem != null)
		{
			checkRstList.add(softwareItem);
		}		
		
		/**
		 * Android check result
		 */
		CheckResultItem androidItem = EadAuthManager.getAndroidCheckResult(this.getResources());
		if(androidItem != null)
		{
			checkRstList.add(androidItem);
		}	
	}
	
	public void onRestart()
	{
		super.onRestart();
		if(CommonUtil.exit)
		{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CommonUtil.setExit(false);
			this.finish();
		}
		return false;
	}

	/**
	 * Adapter for the check result list
	 */
	class CheckResultInfoAdapter extends BaseExpandableListAdapter
	{
		
		/**
		 * Children are the SubItem entries of the group's itemList. Ids are plain positions, and
		 * hasStableIds returns false.
		 */
		public Object getChild(int groupPosition, int childPosition)
		{
			return checkRstList.get(groupPosition).itemList.get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		public int getChildrenCount(int groupPosition)
		{
			return checkRstList.get(groupPosition).itemList.size();
		}

		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent)
		{
			// convertView is not reused: a new row is inflated on every call.
			final SubItem subItem = checkRstList.get(groupPosition).itemList.get(childPosition);
			LayoutInflater inflate = LayoutInflater.from(SecuAuthResultActivity.this);
			
			View chlid;
			// Title rows get the title layout and no click handlers. Other rows open the details
			// screen from both the row and its cursor image.
			if(subItem.isTitle)
			{
				if(screenInches <= 6) chlid = inflate.inflate(R.layout.childlayout_title, null);
				else chlid = inflate.inflate(R.layout.childlayout_title_pad, null);
			}
			else
			{
				if(screenInches <= 6) chlid = inflate.inflate(R.layout.childlayout_item, null);
				else chlid = inflate.inflate(R.layout.childlayout_item_pad, null);
				ImageView mycursor = (ImageView) chlid.findViewById(R.id.myCursor);	
				
				// Open the item details on click
				chlid.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
				    	Intent intent = new Intent();
				    	Bundle bundle = new Bundle();
				    	// The details screen receives the item as a string array under ITEM_ATTRS.
				    	bundle.putStringArray("ITEM_ATTRS", subItem.toArrayData());
				    	intent.setClass(SecuAuthResultActivity.this,ViewResultItemActivity.class);
				    	intent.putExtras(bundle);
				    	startActivity(intent);
					}
				});
				
				mycursor.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
				    	Intent intent = new Intent();
				    	Bundle bundle = new Bundle();
				    	bundle.putStringArray("ITEM_ATTRS", subItem.toArrayData());
				    	intent.setClass(SecuAuthResultActivity.this,ViewResultItemActivity.class);
				    	intent.putExtras(bundle);
				    	startActivity(intent);
					}
				});
			}
			
			TextView name = (TextView) chlid.findViewById(R.id.name);
			TextView action = (TextView) chlid.findViewById(R.id.action);
			TextView description = (TextView) chlid.findViewById(R.id.description);
			/**
			 * Colour the row according to the check result
			 */
			if( getString(R.string.SUI_gszActionIsPassY).equals(subItem.result))
			{
				name.setTextColor(Color.GREEN);
				action.setTextColor(Color.GREEN);
				description.setTextColor(Color.GREEN);
			}
			else if(getString(R.string.SUI_gszActionOFFLINE).equals(subItem.action))
	        {
				name.setTextColor(Color.RED);
				action.setTextColor(Color.RED);
				description.setTextColor(Color.RED);
	        }
			else if(getString(R.string.SUI_gszActionISOLATE).equals(subItem.action))
	        {
				name.setTextColor(Color.RED);
				action.setTextColor(Color.RED);
				description.setTextColor(Color.RED);
	        }
	        else if(getString(R.string.SUI_gszActionREMIND).equals(subItem.action))	        	
	        {
				name.setTextColor(Color.YELLOW);
				action.setTextColor(Color.YELLOW);
				description.setTextColor(Color.YELLOW);	        	
	        }
	        
	        name.setText(subItem.itemName);
			action.setText(subItem.action);
			description.setText(subItem.result);
					
			return chlid;
		}

		public Object getGroup(int groupPosition)
		{
			// Groups are keyed by the check name only.
			return checkRstList.get(groupPosition).checkName;
		}

		public int getGroupCount()
		{
			return checkRstList.size();
		}

		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent)
		{
			String string = checkRstList.get(groupPosition).checkName;
			// Group headers are plain TextViews built by getGenericView rather than inflated
			// layouts.
			return getGenericView(string);
		}

		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		public boolean hasStableIds()
		{
			return false;
		}

		public TextView getGenericView(String s)
		{
			// The height of 40 and left padding of 60 are raw pixels, not density-scaled, while
			// setTextSize below uses scaled pixels.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 40);
			TextView text = new TextView(SecuAuthResultActivity.this);
			text.setLayoutParams(lp);
			text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			text.setPadding(60, 0, 0, 0);
			
			text.setText(s);
			if(screenInches <= 6) text.setTextSize(15);
			else text.setTextSize(25);
			return text;
		}
	}
}
