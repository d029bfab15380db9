/*
 * Runs a tabbed browser screen: onCreate binds the layout's views into fields, seeds first-run
 * settings and the star grid, then opens one tab. Each tab is a HeyWebView paired with a TextView
 * in the tab strip, kept at the same index in two lists; the TextView's tag holds that index and
 * the web view's tag holds its TextView. webholder points at the page being shown, and switching
 * tabs parks every other page below the page area by setting its y. The top card switches between
 * a title bar and a URL editor. When a load finishes, the screen's top colour is sampled to tint
 * the status strip and choose the status bar icon mode.
 */
package galteren.hey;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MainActivity
extends Activity
implements PopupMenu.OnMenuItemClickListener
{
	/**
	 * Suggestions offered by the URL box's autocomplete dropdown.
	 */
	String[] booksArray = new String[] { "https://www.google.com", "http://www.coolapk.com",
		"http://www.qq.com", "http://www.baidu.com","http://www.so.com","http://www.163.com",};

	/**
	 * These view fields are static so that the static OnTitleClick and CardMoveListener can reach
	 * them; they refer to the views of the last instance that ran onCreate.
	 */
	public static ScrollTextView webtitle;
	public static RelativeLayout webtitlelayout;
	public static LinearLayout  webeditlayout;
	public static ImageButton webmenu;
	public static final String defaulthome="https://m.baidu.com";
	/**
	 * statusBarHeight is only set inside GetWebTopColor. cardY holds the card's y before it
	 * slides, so reshowbar can restore it.
	 */
	public static int statusBarHeight,cardY;
	public static View webstab;
	public static View floatblack;
	public static CardView webtcard;
	RelativeLayout webtabbar;
	LinearLayout webtablist;
	AbsoluteLayout webmultilayout;
	public static AutoCompleteTextView urlText;
	public static SharedPreferences setting;
	public static HeyWebView webholder;
	public static ProgressBar webprogressbar;
	public static Button webaddbutton;
	public static GridView webstarlayout;
	
	/**
	 * Set on the first back press with no page history, and cleared again by ExitHandler 1500 ms
	 * later.
	 */
	Boolean isExit = false;
	public Handler handler = new ExitHandler();//创建新的handler类
	/**
	 * These two lists grow together and nothing removes from them, so an index stored in a tab's
	 * tag stays valid after a tab is closed.
	 */
	ArrayList<HeyWebView> webholderarray=new ArrayList<HeyWebView>();
	ArrayList<TextView> webtabarray=new ArrayList<TextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		adrt.ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main);
		webtitle=findViewById(R.id.webtitle);
		webtitlelayout=findViewById(R.id.webTitlelayout);
		webeditlayout=findViewById(R.id.webGolayout);
		webmenu=findViewById(R.id.webMenu);
		webstab=findViewById(R.id.stab);
		webtcard=findViewById(R.id.webtcard);
		webtabbar=findViewById(R.id.webTabbar);
		webtablist=findViewById(R.id.webTablist);
		webmultilayout=findViewById(R.id.webMultiLayout);
		floatblack=findViewById(R.id.webFloatlayout);
		urlText = findViewById(R.id.webtext);
		webprogressbar=findViewById(R.id.pb);
		webaddbutton=findViewById(R.id.webAddbutton);
		webstarlayout=findViewById(R.id.webStarlayout);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
																android.R.layout.simple_dropdown_item_1line, booksArray);
		urlText.setAdapter(adapter);
		urlText.setOnKeyListener(new UrlKeyListener());
		urlText.setOnFocusChangeListener(new UrlFocusListener());
		// The FIRST key is missing on a fresh install, so its default of true triggers one-time
		// setup, and the false written by commit stops it from running again.
		setting = this.getSharedPreferences("galteren.hey",MODE_PRIVATE);
		if (setting.getBoolean("FIRST", true)) {
			setting.edit().putBoolean("FIRST", false).putString("home",
																defaulthome).commit();
			LoadEditActivity.firstload();
			StarManager.firstload();
		}
		// The card style is an int saved as "bbs", with 0 used when none has been saved.
		StyleEditActivity.putCardViewStyle(setting.getInt("bbs",0),webtcard);
		// The map keys "image" and "text" feed the starImage and starText views of each grid cell.
		SimpleAdapter stars=new SimpleAdapter(this,StarManager.getStarMap(),R.layout.star,
											  new String[]{"image","text"},new int[]{R.id.starImage,R.id.starText});
		stars.setViewBinder(new StarViewBinder());
		webstarlayout.setAdapter(stars);
		webstarlayout.setOnItemClickListener(new StarClickListener());
		
		// changeTabCount, called at the end of OnAddTab, parses the webmultitext text, so that
		// view must already hold a number.
		OnAddTab(null);
		LoadEditActivity.run();
	}

	class StarViewBinder implements SimpleAdapter.ViewBinder{
		@Override
		public boolean setViewValue(View view, Object data, String textRepresentation)
		{
			// SimpleAdapter does not bind a Bitmap by itself.
			if(data instanceof Bitmap){
				((ImageView)view).setImageBitmap((Bitmap)data);
				return true;
			}
			return false;
		}
	}

	class StarClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The grid position is used directly as an index into StarManager's URL array.
			webholder.loadUrl(StarManager.getStarUrlArray()[position]);
		}
	}

	/**
	 * This opens the editor over a dimming layer, focuses the URL box with its text selected, and
	 * slides the card up.
	 */
	static public void OnTitleClick(){
		webeditlayout.setVisibility(View.VISIBLE);
		webtitlelayout.setVisibility(View.GONE);
		floatblack.setVisibility(View.VISIBLE);
		urlText.setFocusable(true);
		urlText.setFocusableInTouchMode(true);
		urlText.requestFocus();
		urlText.selectAll();
		// The card's current y is saved so that reshowbar can put it back after the slide to
		// statusBarHeight.
		cardY=(int)webtcard.getY();
		// statusBarHeight comes from the last GetWebTopColor call. Until a page has finished
		// loading it is 0, and the card slides to the top.
		ValueAnimator animator=ValueAnimator.ofFloat(cardY,statusBarHeight);
		animator.addUpdateListener(new CardMoveListener());
		animator.setDuration(100);
		animator.start();
		InputMethodManager imm = (InputMethodManager)urlText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state; here it is hidden beforehand, so it appears.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}

	class UrlKeyListener implements OnKeyListener
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// No key action is checked here, so every event with the Enter code is handled.
			if (keyCode == KeyEvent.KEYCODE_ENTER)
			{
				String str = urlText.getText().toString();
				// Any text that is not a valid http or https URL is sent, encoded, as a search
				// query instead, to the prefix saved as "surl".
				if (!URLUtil.isNetworkUrl(str) || !URLUtil.isValidUrl(str))
					str = setting.getString("surl","https://www.baidu.com/s?word=")+Uri.encode(str);
				webholder.loadUrl(str);
				reshowbar();
				return true;
			}
			return false;
		}
	}

	class UrlFocusListener implements OnFocusChangeListener
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// Only losing focus is handled: the bar comes back and the keyboard is toggled away.
			if (!hasFocus){
				reshowbar();
				InputMethodManager imm = (InputMethodManager)urlText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	class ProgressChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// Only the page being shown updates the shared progress bar, title and colours, but
			// each page's own tab label is updated through its tag.
			if(newProgress==100){
				if(view==webholder){
					webprogressbar.setVisibility(View.INVISIBLE);
					webtitle.setText(view.getTitle());
					webstab.setBackgroundColor(GetWebTopColor());
					int now=GetWebTopColor();
					// This averages the RGB channels, ignoring alpha. Example: 0xFF336699 gives
					// (0x99+0x66+0x33)/3 = (153+102+51)/3 = 102, which is not above 127, so light
					// mode is turned off.
					int average=((now&0xff)+((now&0xff00)>>8)+((now&0xff0000)>>16))/3;
					StatusBarColor.StatusBarLightMode(MainActivity.this,average>127);
				}
				((TextView)view.getTag()).setText(view.getTitle().toString());
			}
			else{
				// A new load starts after a finished one left the bar invisible, so the bar is
				// shown again before its progress is set.
				if(View.INVISIBLE==webprogressbar.getVisibility()){
					webprogressbar.setVisibility(View.VISIBLE);
				}
				webprogressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	class ExitHandler extends Handler{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// This runs 1500 ms after the first back press, so a second press only exits if it
			// comes within that window.
			isExit = false;//将isExit 设为 false
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back steps through the current page's history first; the exit prompt only appears
			// once no history is left.
			if (webholder.canGoBack())
			{
				webholder.goBack();
				return true;
			}
			if (!isExit)
			{//第一次点击后退按钮
				//将isExit设为true
				isExit = true;

				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessageDelayed(0, 1500);
				// Returning here skips super.onKeyDown, so the activity stays open on the first
				// press.
				return false;
			}
			else
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This is the way back from OnTitleClick and OnMulti: it shows the title bar, fills the URL
	 * box with the current page's URL and moves the card back to cardY.
	 */
	public void reshowbar(){
		webtcard.setVisibility(View.VISIBLE);
		webeditlayout.setVisibility(View.GONE);
		webtitlelayout.setVisibility(View.VISIBLE);
		floatblack.setVisibility(View.GONE);
		urlText.setText(webholder.getUrl());
		webtcard.setY(cardY);
	}
	
	public void OnFloatlayoutClick(View view){
		// The keyboard is toggled only when the card is showing, that is in URL-edit mode, not
		// from the tab list where the card is hidden.
		if(webtcard.getVisibility()==View.VISIBLE){
			InputMethodManager imm = (InputMethodManager)urlText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		}
		reshowbar();
	}

	public void OnShowMenu(View view){
		PopupMenu popup=new PopupMenu(this,view);
		popup.getMenuInflater().inflate(R.menu.main,popup.getMenu());
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		switch(item.getItemId()){
			case R.id.menuExit:
				finish();
				break;
			case R.id.menuSetting:
				Intent intent=new Intent(this,SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.menuRefresh:
				webholder.reload();
				break;
			default :
				break;
		}
		// Returning false reports the click as not consumed, even after an action ran.
		return false;
	}

	/**
	 * This is not a pure getter. It also stores the status bar height in statusBarHeight, sizes the
	 * stab view to it and pads the page area below it. It returns the pixel at (10,50) of the
	 * capture, which is 50 px below the status bar.
	 */
	public int GetWebTopColor(){
		statusBarHeight=getStatusBarHeight();
		webstab.getLayoutParams().height=statusBarHeight;
		webstab.invalidate();
		webmultilayout.setPadding(webmultilayout.getPaddingLeft(),statusBarHeight,webmultilayout.getPaddingRight(),webmultilayout.getPaddingBottom());
		// The capture already starts below the status bar, so y=50 here lies 50 px under it on
		// screen.
		return takeScreenShot(this).getPixel(10,50);
	}

	/**
	 * This copies the whole window from its drawing cache and crops off the status bar at the top
	 * and the card's height at the bottom.
	 */
	private Bitmap takeScreenShot(Activity activity)
	{
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap cache = view.getDrawingCache();

		// 获取状态栏高度
		int barHeight=getStatusBarHeight();

		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();

		// 裁掉状态栏和底部卡片的高度
        Bitmap shot = Bitmap.createBitmap(cache, 0, barHeight, width, height
									   - barHeight-webtcard.getHeight());
       view.destroyDrawingCache();
        return shot;
	}

	public void OnAddTab(View view){
		TextView atab=new TextView(this);
		HeyWebView atabcontent=new HeyWebView(this,null);
		// The previous size becomes the new tab's index, so the first tab is 0.
		int total=webholderarray.size();
		atab.setLayoutParams(new LinearLayout.LayoutParams(
						 LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
		atab.setPadding(50,0,0,0);
		atab.setGravity(Gravity.CENTER_VERTICAL);
		atab.setText("...");
		atab.setTag(total);
		atab.setOnClickListener(new TabClickListener());
		atab.setLongClickable(true);
		atab.setOnLongClickListener(new TabLongClickListener());
		webtablist.addView(atab);
		webtabarray.add(atab);
		atabcontent.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		webmultilayout.addView(atabcontent);
		// A new page starts parked below the visible area; the loop further down parks every page,
		// the new one included, before this one is moved to y=0.
		atabcontent.setY(webmultilayout.getHeight());
		atabcontent.setTag(atab);
		webholderarray.add(atabcontent);
		webholder=atabcontent;
		webholder.setWebChromeClient(new ProgressChromeClient());
		//设置
		webholder.loadUrl(setting.getString("home",defaulthome));
		webholder.getSettings().setUserAgentString(
			setting.getString("ua",WebSettings.getDefaultUserAgent(this)));
		for(int i=0;i<webholderarray.size();i++){
			webholderarray.get(i).setY(webmultilayout.getHeight());
			webtabarray.get(i).setTextColor(Color.GRAY);
		}
		atab.setTextColor(Color.BLACK);
		// This reads back the page that was just added, since index total is its slot.
		webholder=webholderarray.get(total);
		webholderarray.get(total).setY(0);
		webtcard.setVisibility(View.VISIBLE);
		webtabbar.setVisibility(View.GONE);
		floatblack.setVisibility(View.GONE);
		changeTabCount(1);
	}

	/**
	 * This adds i to the number shown in webmultitext, so 3 with i=-1 becomes 2. Integer.valueOf
	 * throws if the text is not a number.
	 */
	public void changeTabCount(int i){
		TextView tabCount=findViewById(R.id.webmultitext);
		int n=Integer.valueOf(tabCount.getText().toString())+i;
		tabCount.setText(String.valueOf(n));
	}

	public void OnMulti(View view){
		// The card's y is saved before it is hidden, so reshowbar can put it back.
		cardY=(int)webtcard.getY();
		floatblack.setVisibility(View.VISIBLE);
		webtcard.setVisibility(View.GONE);
		webtabbar.setVisibility(View.VISIBLE);
	}

	class TabClickListener implements OnClickListener{
		/**
		 * Every tab is greyed and every page parked, then the chosen one is marked black and
		 * placed at statusBarHeight.
		 */
		void sel(View v){
			for(int i=0;i<webholderarray.size();i++){
				webtabarray.get(i).setTextColor(Color.GRAY);
				webholderarray.get(i).setY(webmultilayout.getHeight());
			}
			((TextView)v).setTextColor(Color.BLACK);
			webholder=webholderarray.get((Integer)v.getTag());
			webtitle.setText(webholder.getTitle());
			webholderarray.get((Integer)v.getTag()).setY(statusBarHeight);
			webtcard.setVisibility(View.VISIBLE);
			webtabbar.setVisibility(View.GONE);
			floatblack.setVisibility(View.GONE);
		}
		
		@Override
		public void onClick(View v)
		{
			try{
				// A width of 0 marks a tab closed by a long click, so it is never selected
				// directly.
				if(v.getWidth()!=0){
					sel(v);
				}
				else{
					// Tapping a closed tab whose page is still current selects every open tab in
					// turn, which leaves the last open one in the list selected.
					if(webholder.getTag()==v){
						for(int i=0;i<webholderarray.size();i++){
							if(webtabarray.get(i).getWidth()!=0){
								sel(webtabarray.get(i));
							}
						}
					}
				}
			}
			catch(Exception e){}
		}
	}
	class TabLongClickListener implements OnLongClickListener{

		@Override
		public boolean onLongClick(View v)
		{
			// Closing keeps the tab in both lists: the label is collapsed to zero width and its
			// page is taken out of the layout.
			v.getLayoutParams().width=0;
			webmultilayout.removeView(webholderarray.get((Integer)v.getTag()));
			changeTabCount(-1);
			webtablist.addView(new View(v.getContext()));
			// Returning false leaves the long press unconsumed.
			return false;
		}

		/**
		 * This moves its given view to each animated y value.
		 */
		class ViewSlideListener implements ValueAnimator.AnimatorUpdateListener
		{
			private View view;
			ViewSlideListener(View v){
				view=v;
			}
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				//返回ValueAnimator提供的最新的属性值
				float curValue = (Float) animation.getAnimatedValue();
				view.setY(curValue);
			}
		}
	}
	/**
	 * This drives the shared card's y from the animated values started in OnTitleClick.
	 */
	static class CardMoveListener implements ValueAnimator.AnimatorUpdateListener{
		@Override
		public void onAnimationUpdate(ValueAnimator animation)
		{
			//返回ValueAnimator提供的最新的属性值
			float curValue = (Float) animation.getAnimatedValue();
			webtcard.setY(curValue);
		}
	}

	public final int getStatusBarHeight() {    
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the window's visible frame serves as the status bar height; it depends on the
        // current layout, so callers read it again each time.
        return frame.top;
	}
}
