/*
 * Edits two look-and-feel preferences, the card style and the background image. The style dialog
 * records taps in a scratch key "t" and copies it to "bbs" only on confirm, after which
 * putCardViewStyle restyles the card. The background dialog either paints a view gray or starts an
 * image picker. The picked image is saved through SettingActivity.storePic and read back to set
 * the background. prefs is MainActivity.setting, so that must be assigned before this activity is
 * created.
 */
package galteren.hey;

import adrt.ADRTLogCatReader;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class StyleEditActivity extends Activity {
        SharedPreferences prefs=MainActivity.setting;
        CardView cardView;
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            
            ADRTLogCatReader.onContext(this, "com.aide.ui");super.onCreate(savedInstanceState);
            ActionBar actionBar=getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            setTitle("定制");
            setContentView(R.layout.styleedit);
            cardView=findViewById(R.id.editwebtcard);
            // Applies the saved style, 0 when unset, so the card matches earlier choices as soon
            // as the screen opens.
            putCardViewStyle(prefs.getInt("bbs",0),cardView);
        }
        
            class StyleConfirmListener implements DialogInterface.OnClickListener{
                private final View targetView;

                StyleConfirmListener(View targetView) {
                    this.targetView = targetView;
                }

                @Override
                public void onClick(DialogInterface p1, int p2)
                {
                    // "t" holds the latest radio tap. Confirming copies it into "bbs". Each dialog
                    // starts "t" at the current style, so confirming with no tap keeps it.
                    prefs.edit().putInt("bbs",prefs.getInt("t",0)).commit();
                    putCardViewStyle(prefs.getInt("bbs",0),(CardView)targetView);
                }
            }
            
            /**
             * Saves the tapped index at once and does nothing else; cancel leaves "bbs" as it was.
             */
            class StyleChoiceListener implements DialogInterface.OnClickListener{
    
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    prefs.edit().putInt("t",which).commit();
                }
            }
        /**
         * Seeds "t" with the current style, so the preselected item and the scratch value agree.
         * The item order 0, 1, 2 matches the cases in putCardViewStyle.
         */
        public void onCardViewEdit(View v){
            prefs.edit().putInt("t",prefs.getInt("bbs",0)).commit();
            AlertDialog.Builder styleDialog=new AlertDialog.Builder(this);
            styleDialog.setTitle("样式")
            .setSingleChoiceItems(new String[]{"透明","平面","悬浮"}, prefs.getInt("bbs",0),
                    new StyleChoiceListener())
            .setPositiveButton("确定",new StyleConfirmListener(v))
            .setNegativeButton("取消",null)
            .show();
        }



            /**
             * Item 0 paints the clicked view opaque light gray. Item 1 launches an image picker
             * with request code 6, which onActivityResult matches. The choice goes to "bg" right
             * away, before any image arrives, so "bg" is 1 even if the picker is then cancelled.
             */
            class BackChoiceListener implements DialogInterface.OnClickListener{
                private final View targetView;
    
                BackChoiceListener(View targetView) {
                    this.targetView = targetView;
                }
    
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(which==0)targetView.setBackgroundColor(0xFFEAEAEA);
                    else {
                        Intent gtc=new Intent(Intent.ACTION_GET_CONTENT);
                        gtc.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(gtc,6);
                    }
                    prefs.edit().putInt("bg",which).commit();
                }
            }
        public void onBackEdit(View v){
            AlertDialog.Builder back=new AlertDialog.Builder(this);
            back.setTitle("背景图")
            .setItems(new String[]{"默认","选择图片"},new BackChoiceListener(v));
            back.show();
        }
    
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            if(requestCode==6){
                // A cancelled pick leaves the stored image and the background unchanged.
                if(resultCode==RESULT_OK){
                    Uri originalUri=data.getData();
                    Bitmap bitmap=null;
                    ContentResolver cr=this.getContentResolver();
                    try {
                        InputStream in=cr.openInputStream(originalUri);
                        bitmap=BitmapFactory.decodeStream(in);
                        in.close();
                        // The image is saved as the private file "back_hey" and decoded again from
                        // that file. If decoding returned null, storePic writes nothing, and any
                        // image saved earlier is shown instead.
                        SettingActivity.storePic(StyleEditActivity.this,"back","hey",bitmap);
                        BitmapDrawable backmap=new BitmapDrawable(SettingActivity.getStorePic(StyleEditActivity.this,"back","hey"));
                        findViewById(R.id.editback).setBackground(backmap);
                        
                    } catch (IOException e) {
    
                    }
    
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    
            /**
             * The up arrow closes the screen, and the superclass still sees the event.
             */
            @Override
            public boolean onOptionsItemSelected(MenuItem item)
            {
                if(item.getItemId()==android.R.id.home){
                    finish();
                }
                return super.onOptionsItemSelected(item);
            }
    
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event)
            {
                // Back finishes and then falls through to the default key handling.
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    finish();
                }
                return super.onKeyDown(keyCode, event);
            }
      
        /**
         * Resets the card to a flat baseline of square corners, no padding and white, then applies
         * the style. Style 0 keeps that shape in translucent white (alpha 0xa0, 160 of 255), and 1
         * keeps the baseline. Style 2 adds 5dp corners, 8dp content padding and compat padding.
         * Any other value keeps the baseline, and values from an earlier call never carry over.
         */
        public static void putCardViewStyle(int style,CardView cardView){
            Context context=cardView.getContext();
            int p=dip2px(context,0);
            cardView.setRadius(0);
            cardView.setUseCompatPadding(false);
            cardView.setContentPadding(p,p,p,p);
            cardView.setPreventCornerOverlap(false);
            cardView.setCardBackgroundColor(Color.WHITE);
            switch (style){
                case 0:
                    cardView.setCardBackgroundColor(0xa0ffffff);
                    break;
                case 1:
                    break;
                case 2:
                    p=dip2px(context,8);
                    cardView.setRadius(dip2px(context,5.0f));
                    cardView.setPreventCornerOverlap(true);
                    cardView.setUseCompatPadding(true);
                    cardView.setContentPadding(p,p,p,p);
                    break;
            }
        }
        /**
         * Scales dp by the screen density and adds 0.5 before the int cast, so it rounds to the
         * nearest pixel. Example: 5dp at density 1.5 gives 7.5+0.5 = 8; 8dp at density 2.75 gives
         * 22.5, which becomes 22.
         */
        public static int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }
}
