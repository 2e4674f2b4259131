/*
 * Hosts a tab screen for one ZIDInfo passed in the zidinfo extra. A GridView top bar shows one
 * cell per action item. Tapping a cell runs SwitchActivity, which either starts that action's
 * activity on its own or embeds it in the container below the bar. DefaultIndex holds the selected
 * tab and the adapter reads it to color the highlighted cell, so it has to be set before
 * notifyDataSetChanged. Lifecycle analytics go to NdAnalytics or MobileProbe depending on the
 * AnalyticsType string.
 */
package cn.ralrotra.client716722;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrotra.client716722.api.Func;
import cn.ralrotra.client716722.api.Model;
import cn.ralrotra.client716722.api.URLParam;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;

public class ContentActivityGroup extends ActivityGroup {

	public LinearLayout container;
	private GridView gvTopBar;
	private ImageTextAdapter topImgAdapter;
	TextView title;
	int CurrentTabIndex = 0;
	int ZID = 0;
	int itemwidth = 60;
	Model.ZIDInfo item = new Model.ZIDInfo();
	int DefaultIndex = 0;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if(getString(R.string.AnalyticsType).equals("2")){
			MobileProbe.onCreate(this);
		}
		MyApplication.mApp.addActivity(this);
		// Restores the login string from the "login" preferences only when no earlier screen has
		// set it.
		if (URLParam.LoginStr.equals(""))
			URLParam.LoginStr = getSharedPreferences("login", 0).getString(
					"loginstr", "");

		item = (Model.ZIDInfo) this.getIntent().getSerializableExtra("zidinfo");

		this.setContentView(R.layout.contenttab);

		gvTopBar = (GridView) this.findViewById(R.id.TopBar);
		// ActionItems must be non-empty, because a size of zero makes the width division below
		// throw.
		gvTopBar.setNumColumns(item.ActionItems.size());
		gvTopBar.setGravity(Gravity.CENTER);
		itemwidth = getWindowManager().getDefaultDisplay().getWidth()
				/ item.ActionItems.size();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		screenW -= 40;
		// The final column width depends only on screen width: 320 px or less gives 60, up to 480
		// gives (width - 40) / 4 (so 480 gives 110), and wider screens give 120.
		if (dm.widthPixels <= 320)
			itemwidth = 60;
		else if (dm.widthPixels <= 480)
			itemwidth = screenW / 4;
		else
			itemwidth = 120;

		if (itemwidth < 60)
			itemwidth = 60;

		gvTopBar.setColumnWidth(itemwidth);

		container = (LinearLayout) findViewById(R.id.Container);

		DefaultIndex = 0;
		// The first item flagged DefaultAction opens at start; if none is flagged, the first tab
		// opens.
		for (int i = 0; i < item.ActionItems.size(); i++) {
			if (item.ActionItems.get(i).DefaultAction) {
				DefaultIndex = i;
				break;
			}
		}
		topImgAdapter = new ImageTextAdapter(this, item.ActionItems, itemwidth,
				55, 0);
		gvTopBar.setAdapter(topImgAdapter);

		SwitchActivity(DefaultIndex);

	}
	 @Override
	 protected void onResume() {  
	 super.onResume();
	 if(getString(R.string.AnalyticsType).equals("1")){
	 NdAnalytics.onStartSession(this);  
	 }else if(getString(R.string.AnalyticsType).equals("2")){
	 MobileProbe.onResume(this);   
	 } 
	}
	 @Override 
	protected void onPause() {  
	super.onPause();
	if(getString(R.string.AnalyticsType).equals("1")){ 
	NdAnalytics.onStopSession(this); 
	}else if(getString(R.string.AnalyticsType).equals("2")){
	MobileProbe.onPause(this);
	}
	}  
	void SwitchActivity(int index) {
		// DefaultIndex is updated before either branch, but only the embedded branch calls
		// notifyDataSetChanged to repaint the highlight.
		DefaultIndex = index;
		Intent _intent = ActionHandle.GetIntent(this, item.ActionItems
				.get(index), "");

		// intents carrying this flag value are started on their own instead of inside the group
		if (_intent.getFlags() == 10239) {

			startActivity(_intent);

		} else { 

			container.removeAllViews();

			_intent.putExtra("innerGroup", true);
			_intent.putExtra("innerBasicTitle", item.ZName);
			// Each tab gets its own id, subActivity plus its index, so the LocalActivityManager
			// keeps one sub-activity per tab. The extras tell that sub-activity it runs inside
			// this group and which title to show.
			Window subActivity = getLocalActivityManager().startActivity(
					"subActivity" + index, _intent);
			container.addView(subActivity.getDecorView(),
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			topImgAdapter.notifyDataSetChanged();
		}

	}

	class ImageTextAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		ArrayList<Model.ActionItem> ActionItems;
		private Context mContext;

		public ImageTextAdapter(Context context, ArrayList<Model.ActionItem> data,
				int width, int imgheight, int fdrsize) {
			mContext = context;
			ActionItems = data;
			this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} 
		 
        private class Holder {
        	ImageView tabicon;
        	TextView tabtext ;
        }
         
		@Override
		public int getCount() {
			return ActionItems.size();
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {  
             
            Holder holder = null;
            // Recycled cells keep their Holder in the view tag, so the findViewById lookups happen
            // once per inflated cell.
            if(convertView == null) {
                holder = new Holder();  
                 
                convertView = mInflater.inflate(R.layout.tabitem, null);
                
                holder.tabicon = (ImageView)convertView.findViewById(R.id.tabicon);
                holder.tabtext = (TextView)convertView.findViewById(R.id.tabtext);
                 
                convertView.setTag(holder);
            }else {
                holder = (Holder)convertView.getTag();
            }
            
            // The icon is found by the drawable name toolbar_ followed by the ActionID.
            // getIdentifier returns 0 when no such drawable exists, which falls back to toolbar_0,
            // and a non-empty IMG then replaces the icon through Func.setViewImage.
            int tabiconresid = ContentActivityGroup.this.getResources().getIdentifier("toolbar_"+item.ActionItems.get(position).ActionID, "drawable", getPackageName());  
            if(tabiconresid == 0)
            	tabiconresid = R.drawable.toolbar_0;
            holder.tabicon.setImageResource(tabiconresid); 
            
            if (!ActionItems.get(position).IMG.equals("")) { 
				Func.setViewImage(mContext, holder.tabicon,
						ActionItems.get(position).IMG);
			}
            holder.tabtext.setText(ActionItems.get(position).ActionName);
            
            if(DefaultIndex == position )
        		convertView.setBackgroundColor(convertView.getResources().getColor(R.color.navitempressColor));
        	else
        		convertView.setBackgroundColor(convertView.getResources().getColor(R.color.navitemunpressColor));
            
            
			convertView.setClickable(true); 
			// The listener is set again on every bind, so a recycled cell switches to the position
			// it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SwitchActivity(position);
				}
			});
			return convertView;
		}
	}
}
