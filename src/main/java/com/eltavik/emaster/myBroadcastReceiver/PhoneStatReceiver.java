/*
 * Reacts to call-state broadcasts by showing FloatingWindowService while an incoming call rings
 * and stopping it once that call ends. Static fields carry incomingFlag and the number across
 * broadcasts, since each broadcast may reach a new receiver instance.
 */
package com.eltavik.emaster.myBroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.eltavik.emaster.service.FloatingWindowService;

/**
 * 
 *  @description 来电广播
 *
 */
public class PhoneStatReceiver extends BroadcastReceiver {

    private static boolean incomingFlag=false;
    private static String incoming_number=null;
    private static final String TAG = "PhoneStatReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        //如果是去电（拨出）
        if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
            // Outgoing calls clear the flag, so their later idle state does not stop the service.
            incomingFlag = false;
            String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            Log.i(TAG, "call OUT:"+phoneNumber);

        }else{ //非去电即来电
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    incomingFlag = true;//标识当前是来电
                    incoming_number = intent.getStringExtra("incoming_number");
    				Intent intent1 = new Intent(context, FloatingWindowService.class);
    				intent1.putExtra("number", incoming_number);
                    // The ringing number is handed to the service as its number extra.
                    context.startService(intent1);
                    Log.i(TAG, "RINGING :"+ incoming_number);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Only logs; off-hook after an outgoing call has incomingFlag false and is
                    // ignored.
                    if(incomingFlag){
                        Log.i(TAG, "incoming ACCEPT :"+ incoming_number);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Stops the service only for calls that rang; exceptions from stopService are
                    // printed and ignored.
                    if(incomingFlag){
    					try {
							Intent intent2 = new Intent(context, FloatingWindowService.class);
							context.stopService(intent2);
						} catch (Exception e) {
							e.printStackTrace();
						}  
                        Log.i(TAG, "incoming IDLE");
                    }
                    break;
            }

        }

    }


}
