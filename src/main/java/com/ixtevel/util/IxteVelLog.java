/*
 * Forwards info-level messages unchanged to Android's Log.
 */
package com.ixtevel.util;

import android.util.Log;

public class IxteVelLog {
   public static void i(String tag, String  string){
       Log.i(tag,string);
   }
}
