/*
 * Shows one task's details with a map of the user's and the task's positions, and lets the user
 * open a reply screen or the buyer's profile. onCreate reads every task field from the intent
 * extras as a string, fills the text views in initView, then queues a user-info request for the
 * buyer through NetManager. Map overlays are added only in getResult, once the buyer's nickname is
 * known; until then, or after notifyError, the buyer button only shows a wait message. GPS results
 * from endSearchLocation replace the user's coordinates that the reply screen receives.
 */
package com.alvatia.fast;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.alvatia.fast.action.UserInfoAction;
import com.alvatia.fast.base.FastMapActivity;
import com.alvatia.fast.base.TitleActivity;
import com.alvatia.fast.data.UserData;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.overlay.BuyerOverlay;
import com.alvatia.fast.overlay.IOverlay;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.response.UserInfoResponse;
import com.alvatia.fast.utils.ConvertUtils;
import com.alvatia.fast.utils.Log;
import com.alvatia.fast.utils.ProjectUtils;

import java.util.List;

public class TaskInvolvedActivity extends FastMapActivity implements NetObserver{
    public static String tag = TaskInvolvedActivity.class.getSimpleName();
    
    FastApplication app = null;
    
    String  taskId   = null, taskTitle = null, taskContent = null, 
            taskPrice = null, taskState = null, endTime = null, 
            sysTime = null, localStr = null;
    Integer userId  = null;
    double longitude = 0.0, latitude = 0.0;
    double yoursLongitude = 0.0, yoursLatitude = 0.0; 
    
    UserData userInfo = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static instance points at the most recently created activity of this class.
        instance = this;
        app = (FastApplication) getApplication();
        
        Bundle bundle = getIntent().getExtras();
        Object[] objects = bundle.keySet().toArray();
        for (int i = 0; i < objects.length; i++) {
            Log.i(tag, objects[i] + ":" + bundle.getString(objects[i].toString()));
        }
        taskId = bundle.getString("task_id");
        taskTitle = bundle.getString("title");
        taskContent = bundle.getString("content");
        taskPrice = bundle.getString("price");
        taskState = bundle.getString("state");
        endTime  = bundle.getString("endtime");
        sysTime = bundle.getString("systime");
        // Coordinates and user_id are parsed here, so a missing or non-numeric value among them
        // throws and creation fails.
        longitude = Double.parseDouble(bundle.getString("longitude"));
        latitude = Double.parseDouble(bundle.getString("latitude"));
        yoursLongitude = Double.parseDouble(bundle.getString("yourslongitude"));
        yoursLatitude = Double.parseDouble(bundle.getString("yourslatitude"));
        userId = Integer.parseInt(bundle.getString("user_id"));
        localStr = bundle.getString("local_str");
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.taskinvolved_layout);
        
        titleView.setTitleVisable(View.GONE);
        titleView.setLeftButtonVisibility(View.VISIBLE);
        // The left title button just closes the screen.
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // initView must run first: it assigns map, which initMap dereferences when the buyer reply
        // arrives.
        initView();
        
        getBuyerInfo();
    }
    
    public static TaskInvolvedActivity instance = null;
    private MapView map = null;
    

    /**
     * Called only from getResult, after userInfo is set, because the buyer overlay's label is the
     * nickname.
     */
    private void initMap(){
        map.setTraffic(true);
        map.setSatellite(false);
        map.setBuiltInZoomControls(true);
        
        map.setClickable(true);
        MapController mapCon = map.getController();
        
        mapCon.setZoom(15);
        // GeoPoint takes microdegrees: latitude 39.9 becomes 39900000, the int cast truncating any
        // remaining fraction toward zero.
        mapCon.setCenter(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));
        
        ((TextView)findViewById(R.id.local_city)).setText(localStr);
        
        List<Overlay> overlay = map.getOverlays();
        Log.i("Overlay++", "overlay size:" + overlay.size());
        // Logging only: each pass prints the whole list, not element i.
        for(int i=0; i<overlay.size(); i++){
            Log.i("Overlay++", "overlay one:" + overlay);
        }
        
        BitmapDrawable yoursLocationDraw = (BitmapDrawable) this.getResources()
                .getDrawable(R.drawable.yours_location);
        NinePatchDrawable yoursDialogDraw = (NinePatchDrawable)this.getResources()
                .getDrawable(R.drawable.yours_dialog);
        // Marks the user's own position; latitude is passed before longitude, as for the buyer
        // overlay below.
        IOverlay yoursItem = new IOverlay(yoursLocationDraw.getBitmap(),
                ConvertUtils.drawable2Bitmap(yoursDialogDraw),
                yoursLatitude, yoursLongitude);
        overlay.add(yoursItem);
        
        BitmapDrawable taskLocationDraw = (BitmapDrawable) this.getResources()
                .getDrawable(R.drawable.task_location);
        NinePatchDrawable taskDialogDraw = (NinePatchDrawable) this.getResources()
                .getDrawable(R.drawable.task_dialog);
        String buyerName = userInfo.nickName;
        // The extra argument to drawable2Bitmap is 5 per nickname byte minus 30: with Android's
        // UTF-8 default, a four-character Chinese name is 12 bytes, giving 12 * 5 - 30 = 30, while
        // a six-byte name gives 0.
        BuyerOverlay buyerItem = new BuyerOverlay(this, taskLocationDraw.getBitmap(),
                ConvertUtils.drawable2Bitmap(taskDialogDraw,
                        buyerName.getBytes().length * 5 - 30, 0),
                buyerName, latitude, longitude);
        overlay.add(buyerItem);
        // Redraws so the two added overlays appear.
        map.postInvalidate();
    }
    
    private void initView(){
        TextView titleView = (TextView) findViewById(R.id.task_title);
        titleView.setText(taskTitle);
        TextView contentView = (TextView) findViewById(R.id.task_content);
        contentView.setText(taskContent);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView priceView = (TextView) findViewById(R.id.task_price);
        priceView.setText(taskPrice);
        TextView endTimeView = (TextView) findViewById(R.id.task_endtime);
        // sysTime and endTime must both parse as longs; ProjectUtils.getAboutTime turns the pair
        // into the text shown in task_endtime.
        endTimeView.setText(ProjectUtils.getAboutTime(Long.parseLong(sysTime), Long.parseLong(endTime)));
        
        ((TextView)findViewById(R.id.title)).setText("任务详情");
        
        TextView respondBtn = (TextView) findViewById(R.id.respond_btn);
        // The respond button is hidden when the state extra is absent or equals "2".
        if(taskState == null || "2".equals(taskState)){
            respondBtn.setVisibility(View.GONE);
        }
        
        map = (MapView) findViewById(R.id.task_map);
        
        respondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskInvolvedActivity.this, RespondActivity.class);
                // The incoming extras are forwarded with latitude and longitude overwritten by the
                // user's coordinates as they are at click time, so a GPS fix received since
                // creation is included.
                Bundle bundle = TaskInvolvedActivity.this.getIntent().getExtras();
                bundle.putString("latitude", String.valueOf(yoursLatitude));
                bundle.putString("longitude", String.valueOf(yoursLongitude));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        
        TextView buyerBtn = (TextView) findViewById(R.id.buyer_btn);
        // Until the buyer request has returned (or after it failed), a click only asks to wait.
        buyerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo == null) {
                    Toast.makeText(TaskInvolvedActivity.this, "正在获取数据，请稍后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(TaskInvolvedActivity.this, BuyerInfoActivity.class);
                // Only five profile fields go to BuyerInfoActivity; usermobile, though requested,
                // is not forwarded.
                Bundle bundle = new Bundle();
                bundle.putString("nickname", userInfo.nickName);
                bundle.putString("credit", userInfo.credit);
                bundle.putString("disscuscount", userInfo.disscusCount);
                bundle.putString("timeliness", userInfo.timelinessFace);
                bundle.putString("cooperation", userInfo.cooperationFace);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        
        TextView distanceView = (TextView) findViewById(R.id.local_distance);
        // The distance from the user to the task is computed once here; later GPS fixes do not
        // refresh this text.
        distanceView.setText(ProjectUtils.distanceTrans(
                yoursLatitude,
                yoursLongitude,
                latitude,
                longitude));
    }
    
    private void getBuyerInfo(){
        // Asks for six profile fields of the task's user; Common.USER_INFO_ACTION is the type
        // getResult switches on.
        Request r = new Request(new UserInfoAction(userId, 
                "nickname,credit,usermobile,evaluation_buyer_num,timeliness,cooperation"), 
                new UserInfoResponse(-1), 
                Common.USER_INFO_ACTION);
        // The progress dialog opened here is dismissed in both getResult and notifyError.
        proDialog.show();
        NetManager.getInstance(this).queue(r, this, this);
    }
    
    @Override
    public void getResult(Request params) {
        super.getResult(params);
        proDialog.dismiss();
        int type = params.getType();
        
        switch (type) {
            case Common.USER_INFO_ACTION:
                UserInfoResponse info = (UserInfoResponse) params.getResponse();
                // userInfo is set before initMap because initMap reads the nickname; setting it
                // also lets the buyer button open the profile.
                userInfo = info.data;
                initMap();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void notifyError(int errorCode, int type) {
        // On failure userInfo stays null, so no overlays are added and the buyer button keeps
        // showing the wait message.
        proDialog.dismiss();
        super.notifyError(errorCode, type);
    }
    
    @Override
    public void beginSearchLocation() {
        super.beginSearchLocation();
    }
    
    @Override
    public void endSearchLocation(TitleActivity.GPSINFO info) {
        // Only a successful fix updates the user's coordinates; every other status just shows a
        // toast, and super runs in all cases.
        switch (info.status) {
        case TitleActivity.GPSINFO.NO_OPEN_GPS:
            Toast.makeText(this, "GPS没有打开", Toast.LENGTH_SHORT).show();
            break;
        case TitleActivity.GPSINFO.NO_GET_GPS:
            Toast.makeText(this, "没有获取到GPS", Toast.LENGTH_SHORT).show();
            break;
        case TitleActivity.GPSINFO.GET_GPS_SUCCESS:
            yoursLatitude = info.laitude;
            yoursLongitude = info.longitude;
            break;
        default:
            Toast.makeText(this, "获取GPS未知异常", Toast.LENGTH_SHORT).show();
            break;
        }
        super.endSearchLocation(info);
    }
}
