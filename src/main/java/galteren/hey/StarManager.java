/*
 * Keeps starred sites in the shared preferences as parallel indexed keys: "su"+i holds the URL,
 * "sn"+i the name and "sc"+i an RGB color, while "sm" counts the slots. firstload seeds defaults,
 * addStar appends at slot sm, and delStar compacts the slots after a removal. Both readers walk
 * slots 0 to sm-1 and skip slots with an empty URL. getStarMap also draws each entry as a round
 * 72-pixel icon showing the first character of its name.
 */
package galteren.hey;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StarManager {

        /**
         * Both fields are set when the class first loads, so MainActivity.setting must already be
         * assigned by then; every writer here shares this one editor.
         */
        static SharedPreferences setting = MainActivity.setting;
        static SharedPreferences.Editor editor=setting.edit();

        static String [] iconurl = {"https://m.sogou.com/",
                "http://m.amap.com/",
                "http://www.coolapk.com"};
        static String [] iconname = {"搜狗","高德地图","酷安"};
        static int [] iconcolor = {0xFF4500,0x3D92FB,0x4CAF50};
        
        /**
         * Overwrites slots 0..2 with the defaults and sets "sm" to the loop's final i, which
         * equals iconurl.length, here 3.
         */
        public static void firstload(){
            int i;
            for(i=0;i<iconurl.length;i++){
                editor.putString("su"+i, iconurl[i]);
                editor.putString("sn"+i, iconname[i]);
                editor.putInt("sc"+i, iconcolor[i]);
            }
            editor.putInt("sm", i);
            editor.commit();
        }

        /**
         * Returns URLs in slot order with empty ones dropped, so array positions can differ from
         * slot numbers when blanks exist.
         */
        public static String[] getStarUrlArray(){
                ArrayList<String> list = new ArrayList<String>();
                for(int i=0;i<setting.getInt("sm", 0);i++){
                        if(!setting.getString("su"+i,"").equals("")){
                                list.add(setting.getString("su"+i,""));
                        }
                }
                String[] stringArray = new String[list.size()];  
                list.toArray(stringArray);  
                return stringArray;
        }

        /**
         * Example: with sm at 3, the new star goes to su3, sn3 and sc3, and sm becomes 4. An equal
         * URL already stored is not checked, so duplicates are kept.
         */
        public static void addStar(String url, String name, int color){
                int m=setting.getInt("sm", 0);
                editor.putString("su"+m, url);
                editor.putString("sn"+m, name);
                editor.putInt("sc"+m, color);
                editor.putInt("sm", m+1);
                editor.commit();
        }

        /**
         * Reads all m slots into three lists, removes index i from each and rewrites the remaining
         * m-1 entries to slots 0..m-2. Example: with m=3 and i=1, slot 2 moves into slot 1 and sm
         * becomes 2. An i outside 0..m-1 makes remove throw before anything is committed.
         */
        public static void delStar(int i){
                int m=setting.getInt("sm", 0);
                ArrayList<String> se = new ArrayList<String>();
                ArrayList<String> en = new ArrayList<String>();
                ArrayList<Integer> ec = new ArrayList<Integer>();
                for(int j=0;j<m;j++){
                        se.add(setting.getString("su"+j,""));
                        en.add(setting.getString("sn"+j,""));
                        ec.add(setting.getInt("sc"+j,0));
                }
                se.remove(i);
                en.remove(i);
                ec.remove(i);
                editor.remove("su"+m);
                editor.remove("sn"+m);
                editor.remove("sc"+m);
                for(int j=0;j<m-1;j++){
                        editor.putString("su"+j, se.get(j));
                        editor.putString("sn"+j, en.get(j));
                        editor.putInt("sc"+j, ec.get(j));
                }
                editor.putInt("sm", m-1);
                editor.commit();
        }

        /**
         * Builds rows with keys "image" and "text", one for each slot whose URL is non-empty.
         */
        public static List<Map<String,Object>> getStarMap(){
                List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
                int m=setting.getInt("sm", 0);

                for(int i=0;i<m;i++){
                        Map<String,Object> map=new HashMap<String,Object>();
                        if(!setting.getString("su"+i,"").equals("")){
                            try{
                                        String en=setting.getString("sn"+i,"");
                                        // A filled circle of radius 36 centred at (36,36) touches
                                        // all four edges of this 72x72 bitmap.
                                        Bitmap bm = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_4444);
                                        Canvas canvas = new Canvas(bm);
                                        Paint paint = new Paint();
                                                // Example: 0x3D92FB becomes "#3d92fb", which parses
                                                // as opaque 0xFF3D92FB. Zeros pad a value below
                                                // 0x100000 to the six hex digits parseColor needs.
                                                String cc=String.format("#%06x",setting.getInt("sc"+i, 0xEEEEEE));
                                                int icc=Color.parseColor(cc);
                                        paint.setColor(icc);
                                        paint.setAntiAlias(true);
                                        canvas.drawCircle(36, 36, 36, paint);
                                                // Chooses the label color from the plain average of
                                                // the red, green and blue bytes. Example: 0x3D92FB
                                                // gives (61+146+251)/3 = 152, above 127, so the text
                                                // is black; 0xFF4500 gives (255+69+0)/3 = 108, so it
                                                // is white.
                                                int b=(icc&0xFF);
                                                int gr=((icc>>8)&0xFF);
                                                int r=((icc>>16)&0xFF);
                                                int cb=(r+gr+b)/3;
                                                if(cb<=127){
                                                        paint.setColor(Color.WHITE);
                                                }
                                                else {
                                                        paint.setColor(Color.BLACK);
                                                }
                                        paint.setTextAlign(Paint.Align.CENTER);
                                        paint.setTextSize(20);
                                        // The character is centred at x=36, and y=41 is its
                                        // baseline. An empty name makes substring throw; the catch
                                        // then shows the message in a toast and leaves that entry
                                        // out of the list.
                                        canvas.drawText(en.substring(0,1), 36, 41, paint);
                                        map.put("image",bm);
                                        map.put("text",en);
                                        list.add(map);
                            }
                            catch(Exception e){Toast.makeText(MainActivity.webstarlayout.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();}
                        }
                }

                return list;
        }

}
