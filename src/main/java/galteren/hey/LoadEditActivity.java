/*
 * Keeps an ordered list of commands in the shared preferences, lets the user view, append, edit
 * and delete them, and run replays them against MainActivity. Commands sit under keys "l0" onward,
 * with the count in "lm". A slot can be blank and getArray drops blank slots, so list positions
 * count only filled slots, and the edit and delete paths map them back. Each change goes through
 * the shared static editor e, after which freshList rebuilds the adapter.
 */
package galteren.hey;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

public class LoadEditActivity extends Activity     {
	static ListView l;
	/**
	 * Both s and e are set when the class is first initialized, so MainActivity.setting must be
	 * assigned before any use of this class; e is one editor shared by every static method.
	 */
	static SharedPreferences s=MainActivity.setting;
	static SharedPreferences.Editor e=s.edit();
	@Override
	public void onCreate(Bundle savedInstanceState)     {
	    ADRTLogCatReader.onContext(this,"com.aide.ui");super.onCreate(savedInstanceState);
	    android.app.ActionBar actionBar = getActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    setContentView(R.layout.list);
	    l=findViewById(R.id.list);
	    this.freshList();
	    l.setOnItemClickListener(new EditItemClickListener());
	    l.setOnItemLongClickListener(new ItemLongClickListener());
	}

	class EditItemClickListener implements AdapterView.OnItemClickListener {
		private final LoadEditActivity activity;
		EditItemClickListener()	{
			super();
			activity = LoadEditActivity.this;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    final EditText e=new EditText(activity);
			// Indexes the filtered array from getArray; saving maps it back to its slot.
			e.setText(LoadEditActivity.getArray()[position]);
			new AlertDialog.Builder(activity).setTitle("修改命令").setView(e)
			.setPositiveButton("确定",new EditItemClickListener.SaveClickListener(position,e))
			.setNegativeButton("取消",null)
			.show();
		}
		class SaveClickListener implements DialogInterface.OnClickListener{
			private final EditItemClickListener owner;
			private final int position;
			private final EditText editText;
			SaveClickListener(int position, EditText editText){
				owner = EditItemClickListener.this;
				this.position = position;
				this.editText = editText;
			}
			@Override
			public void onClick(DialogInterface p1, int p2) {
				// position counts filled slots only, so each blank slot up to it moves the slot
				// one on. An empty text blanks the slot, and getArray then hides it.
				int slot=position;
				// For example, with l0 blank, l1 filled and position 0, j=0 finds l0 blank and
				// sets slot to 1, then j=1 finds l1 filled, so the text is written to l1.
				for(int j=0;j<=slot;j++)if(s.getString("l" + Integer.toString(j), "").equals(""))slot++;
				e.putString("l" + Integer.toString(slot), editText.getText().toString());
				e.commit(); owner.activity.freshList();
			}
		}
	}
	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final LoadEditActivity activity;
		ItemLongClickListener()	{
			super();
			activity = LoadEditActivity.this;
		}
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			new AlertDialog.Builder(activity).setMessage("删除命令").setPositiveButton("确定",new ItemLongClickListener.DeleteClickListener(position))
			.setNegativeButton("取消",null)
			.show();
			// Returning true consumes the long press, so no tap is delivered for it.
			return true;
		}
		class DeleteClickListener implements DialogInterface.OnClickListener{
			private final ItemLongClickListener owner;
			private final int position;
			DeleteClickListener(int position){
				owner = ItemLongClickListener.this;
				this.position = position;
			}
			@Override
			public void onClick(DialogInterface p1, int p2) {
				del(position);
				owner.activity.freshList();
			}
		}
	}

	/**
	 * Builds a new adapter each time from a fresh getArray snapshot, so the list shows the
	 * committed preferences.
	 */
	public void freshList(){l.setAdapter(new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1, Arrays.asList(getArray())));}
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.loadedit, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		// The "+" item only opens its submenu, and the Up arrow is left to onOptionsItemSelected;
		// any other item either opens the URL prompt or is appended as a command by its title.
		if(!item.getTitle().equals("+"))switch(item.getItemId()) {
			case android.R.id.home: break;
			case R.id.menuloadeditgo: final EditText e=new EditText(this);
				// The prompt starts with the saved "surl" value, and confirming appends whatever
				// text it holds as a command.
				e.setText(s.getString("surl",""));
				new AlertDialog.Builder(LoadEditActivity.this).setTitle("打开页面").setView(e)
				.setNegativeButton("取消",null)
				.setPositiveButton("确定",new AddClickListener(e))
				.show(); break;
			default: add(item.getTitle().toString());
		}
		// The list is rebuilt after every item, including the Up arrow and the "+" submenu item.
		freshList(); return super.onMenuItemSelected(featureId, item);}
		/**
		 * Walks the commands in order. Five fixed labels click webaddbutton or show or hide the
		 * webstarlayout and webtcard views. Any other text goes to loadUrl, and an exception from
		 * it is dropped so the rest still run.
		 */
		public static void run(){
			String[] a=getArray();
			for(int i=0;i<a.length;i++)
			if(a[i].equals("新建页面"))MainActivity.webaddbutton.performClick();
			else if(a[i].equals("显示书签"))MainActivity.webstarlayout.setVisibility(View.VISIBLE);
			else if(a[i].equals("隐藏书签"))MainActivity.webstarlayout.setVisibility(View.GONE);
			else if(a[i].equals("显示底栏"))MainActivity.webtcard.setVisibility(View.VISIBLE);
			else if(a[i].equals("隐藏底栏"))MainActivity.webtcard.setVisibility(View.GONE);
			else{
				try{MainActivity.webholder.loadUrl(a[i]);}catch(Exception e){}
			}
		}
		/**
		 * Sets the count to 1 and "l0" to one fixed label, so only that command stays visible;
		 * slots from "l1" up are kept but fall outside the count.
		 */
		public static void firstload(){
			e.putString("l0","显示书签");
			e.putInt("lm",1);
			e.commit();
		}
		public static String[] getArray(){
			ArrayList<String> l=new ArrayList<String>();
			// Only slots below "lm" are read, in slot order, and blank ones are skipped; with lm=0
			// the result is an empty array.
			for(int i=0;i<s.getInt("lm",0);i++)
			if(!s.getString("l" + Integer.toString(i), "").equals(""))
			l.add(s.getString("l" + Integer.toString(i), ""));
			String[] a=new String[l.size()];
			l.toArray(a);return a;
		}
		public static void add(String u){
			// Appends at index lm and raises lm by one. An empty string is stored too, and
			// getArray then hides that slot.
			int i=s.getInt("lm",0);
			e.putString("l" + Integer.toString(i),u);
			e.putInt("lm",++i);
			e.commit();
		}
		/**
		 * Shifts the entries after p down by one and lowers "lm". p is a position in getArray,
		 * so blank slots before it are skipped. With lm=3 and p=1, l0 keeps its value, l1 takes
		 * the old l2, and lm becomes 2.
		 */
		public static void del(int p){
			int i=s.getInt("lm",0);
			ArrayList<String>l=new ArrayList<String>();
			for(int j=0;j<i;j++)l.add(s.getString("l" + Integer.toString(j), ""));
			// This uses the same mapping as SaveClickListener: with l0 blank and p=0, p becomes 1
			// and the entry in l1 is removed.
			for(int j=0;j<=p;j++)if(l.get(j).equals(""))p++;
			l.remove(p);e.remove("l" + Integer.toString(i));
			// Rewrites slots 0 to lm-2 from the shortened list, and blank slots in it are written
			// back blank. The old last slot keeps its value but falls outside the new count.
			for(int j=0;j<i-1;j++)e.putString("l" + Integer.toString(j),l.get(j));
			e.putInt("lm",--i);
			e.commit();
		}
		class AddClickListener implements DialogInterface.OnClickListener{
			private final LoadEditActivity activity = LoadEditActivity.this;
			private final EditText editText;
			AddClickListener(EditText e){
				editText = e;
			}
			@Override
			public void onClick(DialogInterface p1, int p2) {
				add(editText.getText().toString());
				activity.freshList();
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
			if (keyCode == KeyEvent.KEYCODE_BACK) {finish();}
			return super.onKeyDown(keyCode, event);
		}
	}
