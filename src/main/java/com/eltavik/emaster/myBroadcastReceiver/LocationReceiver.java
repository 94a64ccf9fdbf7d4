/*
 * On any broadcast, marks the shared mLocation instance for sending and then requests a fresh
 * location fix.
 */
package com.eltavik.emaster.myBroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.eltavik.emaster.location.LocationInterface;
import com.eltavik.emaster.location.mLocation;

public class LocationReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent){
        // 发送经纬度信息给后台
        mLocation.getInstance().setSend(true);
        // Both callbacks are empty, so results and errors are handled only inside mLocation.
        mLocation.getInstance().getLocationNow(new LocationInterface()
        {
            @Override
            public void reLocation(String address, double longitude, double latitude, AMapLocation aMapLocation)
            {

            }

            @Override
            public void error(String error)
            {

            }
        });
    }
}
