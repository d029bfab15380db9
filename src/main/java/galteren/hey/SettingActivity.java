/*
 * Builds the settings screen. It shows the app version and opens small edit dialogs whose confirm
 * buttons write the home page, user agent and search prefix into the shared preferences held in
 * MainActivity.setting. It also starts the style and load editor screens. It holds two static
 * helpers that save and reload a bitmap as a PNG in app-private storage, which StyleEditActivity
 * uses for its background image. A hidden tap counter swaps the whole layout for a web view, and
 * both the up arrow and the back key close the screen.
 */
package galteren.hey;

import adrt.ADRTLogCatReader;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SettingActivity extends Activity {
    TextView vname;
    SeekBar seekbar1;
    
        TextView textview2;
        /**
         * Counts taps on the hidden trigger; colorfullball resets it to 0 once it reaches 5.
         */
        int ccful=0;
    
        /** Called when the activity is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            
            ADRTLogCatReader.onContext(this, "com.aide.ui");super.onCreate(savedInstanceState);
            setTitle("设置");
            setContentView(R.layout.setting);
            ActionBar actionBar=getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The label can be looked up only after setContentView has inflated the layout.
            vname=findViewById(R.id.settingvname);
            vname.setText(getVersion());
        }
    
        /**
         * Reads versionName of this app's own package; any failure is printed and replaced by a
         * fixed fallback label.
         */
        public String getVersion() {
            try {
                PackageManager manager = this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                return info.versionName;
            } catch (Exception e) {
                e.printStackTrace();
                return "未知";
            }
    
        }
    
            /**
             * Holds the dialog's EditText and, on confirm, saves its text as typed, empty
             * included, under one key. UaListener and SearchListener follow the same pattern.
             * commit() returns only after the write is done.
             */
            class HomeListener implements DialogInterface.OnClickListener{
                private final EditText editText;
    
                HomeListener(EditText editText) {
                    this.editText = editText;
                }
    
                @Override
                public void onClick(DialogInterface p1, int p2)
                {
                    MainActivity.setting.edit().putString("home",editText.getText().toString()).commit();
                }
            }
        
        /**
         * Prefills the saved "home" value, or the built-in default page when none is stored; this
         * dialog has only a confirm button.
         */
        public void SetHome(View v){
            final EditText homeEdit=new EditText(this);
            homeEdit.setText(MainActivity.setting.getString("home","https://m.sogou.com/"));
            AlertDialog.Builder homedialog=new AlertDialog.Builder(this);
            homedialog.setTitle("修改主页").setView(homeEdit);
            
            homedialog.setPositiveButton("确定",new HomeListener(homeEdit)).show();
        }
            class UaListener implements DialogInterface.OnClickListener{
                private final EditText editText;
    
                UaListener(EditText editText) {
                    this.editText = editText;
                }
    
                @Override
                public void onClick(DialogInterface p1, int p2)
                {
                    MainActivity.setting.edit().putString("ua",editText.getText().toString()).commit();
                }
            }
        /**
         * The prefill falls back to the WebView default user agent, so confirming without edits
         * stores that default string under "ua".
         */
        public void SetUA(View v){
            final EditText uaEdit=new EditText(this);
            uaEdit.setText(MainActivity.setting.getString("ua",WebSettings.getDefaultUserAgent(SettingActivity.this)));
            AlertDialog.Builder uadialog=new AlertDialog.Builder(this);
            uadialog.setTitle("修改UA").setView(uaEdit);
            uadialog.setNegativeButton("取消",null);
            uadialog.setPositiveButton("确定",new UaListener(uaEdit)).show();
        }
        
        public void GoEdit(View v){
           Intent si=new Intent(this,StyleEditActivity.class);
           startActivity(si);
        }
        
        /**
         * An unset "surl" prefills as empty; the message shows the expected form, a URL ending
         * just before the query value.
         */
        public void SetSU(View v){
            final EditText suEdit=new EditText(this);
            suEdit.setText(MainActivity.setting.getString("surl",""));
            AlertDialog.Builder sudialog=new AlertDialog.Builder(this);
            sudialog.setTitle("修改搜索引擎").setMessage("格式如 'https://www.baidu.com/s?wd='").setView(suEdit);
            sudialog.setNegativeButton("取消",null);
            sudialog.setPositiveButton("确定",new SearchListener(suEdit)).show();
        }
        
            class SearchListener implements DialogInterface.OnClickListener{
                private final EditText editText;
    
                SearchListener(EditText editText) {
                    this.editText = editText;
                }
    
                @Override
                public void onClick(DialogInterface p1, int p2)
                {
                    MainActivity.setting.edit().putString("surl",editText.getText().toString()).commit();
                }
            }
        
            public void SetLD(View v){
                Intent si=new Intent(this,LoadEditActivity.class);
                startActivity(si);
            }
            public void OpenM(View v){
               new AlertDialog.Builder(this).setTitle("关于").setMessage("开发者\n\nDevA\n\n\n开发团队\n\nDevB\nDevC\n\n\n鸣谢\n\nHelperA\nHelperB\nHelperC\nHelperD\nHelperE\nHelperF\nHelperG\nHelperH\nHelperI\n\n等人...").setPositiveButton("确定",null).show();
            }
        
    /**
     * Each call bumps ccful; the fifth replaces the content view with a HeyWebView loading an
     * animated image and retitles the screen. It then resets the count, so taps 6 to 10 repeat it.
     */
    public void colorfullball(View v){
    ccful++;
    if(ccful==5){
        HeyWebView webView=new HeyWebView(this);
    webView.loadUrl("http://browser-demo.example/heya.gif");
    setTitle("Hey, your browser");
    setContentView(webView);
    ccful=0;}
    }
    
    /**
     * Writes a PNG to internal files named filename + "_" + filePath, so ("back", "hey") gives
     * "back_hey". Null or empty arguments return without writing. MODE_PRIVATE replaces an earlier
     * file of that name, and an open failure is swallowed, so the caller gets no signal.
     */
    public static void storePic(Activity activity, String filename,String filePath, Bitmap bitmap){
        if(filename==null||filePath==null||filename.isEmpty()||filePath.isEmpty()||bitmap==null){
            return ;
        }
        FileOutputStream fos = null;
        try {
            String targetPath=filename+"_"+filePath;
            fos = activity.openFileOutput(targetPath, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
        }finally{
            // Flushing and closing in finally releases the file even when an exception leaves the
            // try; close errors are ignored.
            try {
                if(fos!=null){
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * Reverses storePic with the same combined name. Returns null for null or empty arguments, for
     * a missing file, whose FileNotFoundException is an IOException and is caught, or for bytes
     * that do not decode.
     */
    public static Bitmap getStorePic(Activity activity, String filename,String filePath){
        if(filename==null||filePath==null||filename.isEmpty()||filePath.isEmpty()){
            return null;
        }
        Bitmap bitmap = null;
        try {
            String targetPath=filename+"_"+filePath;
            FileInputStream in=activity.openFileInput(targetPath);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            
        }
        return bitmap;
    }
    
            /**
             * The up arrow closes the screen, and the event still reaches the superclass for its
             * default result.
             */
            @Override
            public boolean onOptionsItemSelected(MenuItem item)
            {
                if(item.getItemId()==android.R.id.home){
                    finish();
                }
                return super.onOptionsItemSelected(item);
            }
    
            /**
             * Back finishes explicitly and then passes the key on, so the default back handling
             * also runs.
             */
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event)
            {
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    finish();
                }
                return super.onKeyDown(keyCode, event);
            }

}
