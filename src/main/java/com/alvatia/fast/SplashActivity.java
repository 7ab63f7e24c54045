/*
 * Shows a splash screen whose cloud image bobs one pixel per 50 ms tick, then opens IndexActivity
 * and finishes. run() sends message 0 to splashHandler, and the handler moves the cloud and posts
 * the activity again as the Runnable, so the two loop until running is false or the activity
 * leaves. When Settings asks for the place data, onCreate clears the Place table and starts
 * InitPlaceTask, and the loop then waits for the task's empty final batch instead of counting 100
 * ticks.
 */
package com.alvatia.fast;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvatia.fast.data.Place;
import com.alvatia.fast.data.User;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.framework.Settings;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.utils.ConvertUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements Runnable, NetObserver{

    FastApplication app;
    
    ImageView cloud;
    RelativeLayout.LayoutParams lp;
    int count = 0; 
    int flag = 0;
    
    public boolean running = true;
    
    /**
     * Tick interval in milliseconds.
     */
    public static final int TICK_MILLIS = 50;
    
    public View all;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (FastApplication) getApplication();
        
        setContentView(R.layout.splash_layout);

        cloud = (ImageView) findViewById(R.id.cloud);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The cloud starts 20 dp down, converted to pixels; the handler then walks this margin to
        // 0 and back up to exactly 20 pixels.
        lp.topMargin = ConvertUtils.dip2px(this, 20);
        cloud.setLayoutParams(lp);
        
     // 根据屏幕高度动态调整整体布局的位置
        all = findViewById(R.id.all);
        
        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        // Integer arithmetic puts the block at 7/25 of the display height, e.g. 800 px gives 5600
        // / 25 = 224 px.
        int topMargin = height * 7 / 25;
        LinearLayout.LayoutParams lpp = (LinearLayout.LayoutParams) all.getLayoutParams();
        lpp.topMargin = topMargin;
        all.setLayoutParams(lpp);
        
        // Starts the tick loop; each tick run() sends message 0 and the handler reposts this
        // Runnable.
        splashHandler.postDelayed(this, TICK_MILLIS);
        
        User user = User.getUser(app.getDbHelper());
        app.setCurrentUser(user);
        
        if(Settings.getIsFastGetData(this)){
            // Switches the exit rule from the 100-tick count to waiting until InitPlaceTask clears
            // updating.
            notNeedUpdateDataBase = false;
            InitPlaceTask task = new InitPlaceTask();
            // The table is emptied on the UI thread before execute(), so the import fills an
            // emptied table.
            Place.clearTable(app.getDbHelper());
            task.execute();
        }
    }

    public boolean updating = true;
    public boolean notNeedUpdateDataBase = true;
    
    public Handler splashHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once onDestroy clears running, the handler neither moves the cloud nor reposts,
            // which ends the loop.
            if(running){
                // flag 0 shrinks the margin down to 0 and flag 1 grows it until it equals 20.
                if(flag == 0){
                    lp.topMargin -= 1;
                    if(lp.topMargin == 0){
                        flag = 1;
                    }
                }else if(flag == 1){
                    lp.topMargin += 1;
                    if(lp.topMargin == 20){
                        flag = 0;
                    }
                }
                

                if(notNeedUpdateDataBase){
                    count += 1;
                    // 100 ticks of 50 ms keep the splash up for roughly five seconds.
                    if(count == 100){
                        Intent intent = new Intent(SplashActivity.this, IndexActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                } else {
                    // No tick limit here: the splash stays until the import ends, which also
                    // happens after an IOException or JSONException because the empty batch is
                    // published after the finally block.
                    if(!updating){
                        Intent intent = new Intent(SplashActivity.this, IndexActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }
                
                // Reapplying the modified params is what makes the new margin take effect.
                cloud.setLayoutParams(lp);
                cloud.postInvalidate();
                
                postDelayed(SplashActivity.this, TICK_MILLIS);
            }
        };
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
    }
    
    @Override
    public void run() {
        splashHandler.sendEmptyMessage(0);
    }

    @Override
    public void getResult(Request params) {
        
    }

    @Override
    public void notifyError(int errorCode, int type) {
        
    }
    
    
    private class InitPlaceTask extends AsyncTask<Void, List<JSONObject>, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            InputStream is = getResources().openRawResource(R.raw.city);
            BufferedReader br = null;
            try{
                br = new BufferedReader(new InputStreamReader(is));
                String line;
                List<JSONObject> list = new ArrayList<JSONObject>();
                int num = 0;
                // Each line of the raw resource is parsed as one JSON object; a line that fails to
                // parse ends the read, and rows collected since the last published batch are not
                // sent.
                while ((line = br.readLine()) != null) {
                    num++;
                    JSONObject o = new JSONObject(line);
                    list.add(o);
                    // Publishes every 100 lines, sleeps 100 ms, then starts a new list, so the batch
                    // handed to onProgressUpdate stays whole however late the UI thread inserts it.
                    if(num % 100 == 0){
                        publishProgress(list);
                        num = 0;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        synchronized (this) {
                            list = new ArrayList<JSONObject>();
                        }
                    }
                }
                // Sends the remainder; when the line count is a multiple of 100 this list is
                // already empty and acts as the end signal.
                publishProgress(list);
            } catch (IOException e) {
                // 读取失败时直接结束导入
            } catch (JSONException e) {
                // 解析失败时直接结束导入
            } finally{
                try {
                    if(is != null){
                        is.close();
                    }
                    if(br != null){
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 空列表表示导入结束
            publishProgress(new ArrayList<JSONObject>());
            return null;
        }
        
        @Override
        protected void onProgressUpdate(List<JSONObject>... values) {
            super.onProgressUpdate(values);
            // A non-empty batch is inserted; an empty one marks the import done, turning the
            // setting off for later launches and clearing updating so the tick loop opens
            // IndexActivity.
            if(values[0].size() > 0){
                synchronized (this) {
                    Place.insertPlace(values[0], app.getDbHelper());
                }
            } else {
                Settings.setIsFastGetData(getBaseContext(), false);
                updating = false;
            }
        }
    }
}
