/*
 * Shows the saved history entries from the shared preferences in a list, lets the user clear them
 * after a confirmation dialog, and on a tap closes the screen and puts the chosen entry into
 * MainActivity's URL field. Entries live under keys "h0" onward, with the count in "hm". getData
 * reads them, and both onCreate and the clear handler rebuild the adapter from it.
 */
package galteren.hey;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class HistoryList extends Activity     {
	/**
	 * This is read when the activity object is built, so MainActivity.setting must already be set
	 * by then.
	 */
	SharedPreferences s=MainActivity.setting;
	@Override
    public void onCreate(Bundle savedInstanceState)     {
    	ADRTLogCatReader.onContext(this,"com.aide.ui");super.onCreate(savedInstanceState);
	    android.app.ActionBar actionBar = getActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    setContentView(R.layout.history);
		lv=findViewById(R.id.historyListView);
	    lv.setAdapter(new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1, this.getData()));
	    lv.setOnItemClickListener(new ItemClickListener());
    }
    ListView lv;
	class ClearClickListener implements DialogInterface.OnClickListener	{
		private final HistoryList activity;
		ClearClickListener()	{
			super();
			activity=HistoryList.this;
		}
		@Override
		public void onClick(DialogInterface p1, int p2) {
			// Blanks every slot below the old count before "hm" is reset to 0; the loop rereads
			// "hm", which stays unchanged until the next line.
			for(int i=0;i<s.getInt("hm",0);i++){activity.s.edit().putString("h" + Integer.toString(i), "").commit();}
			activity.s.edit().putInt("hm", 0).commit();
		    activity.lv.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_expandable_list_item_1, getData()));
		}
	}
    private List<String> getData()    {
	     List<String> data = new ArrayList<String>();
	     // Slot "h0" is never listed, so with hm=3 the list holds h1 and h2.
	     for (int i=0;i<s.getInt("hm",0);i++){if(i!=0)data.add(s.getString("h" + Integer.toString(i),""));}
	     return data;
    }
	public void DelHistory(View p1)	{
		new AlertDialog.Builder(this)
		.setPositiveButton("确定", new ClearClickListener())
		.setNegativeButton("取消",null)
		.show();
	}
	class ItemClickListener implements AdapterView.OnItemClickListener	{
		private final HistoryList activity;

		ItemClickListener()	{
			super();
			activity = HistoryList.this;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.finish();
			MainActivity.OnTitleClick();
			// position indexes getData again, so position 0 is the text of "h1".
			MainActivity.urlText.setText(activity.getData().get(position));
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId()==android.R.id.home)this.finish();
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    if (keyCode == KeyEvent.KEYCODE_BACK) {this.finish();}
	    return super.onKeyDown(keyCode, event);
	}
}
