/*
 * Builds and posts a status-bar notification with a title, text, icons, an optional tap intent and
 * an optional sound. The manager is kept in a static field set by show, so cancel does nothing
 * until show has run once.
 */
package com.dratatec.basic.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {
	private static NotificationManager notificationManager = null;
	private static Notification notification = null;   
	  
	    public static void cancel(int nId) {   
	        if (notificationManager != null) {   
	            notificationManager.cancel(nId);   
	        }   
	    }   
	  
	    @SuppressWarnings("deprecation")   
	    public static void show(Context context, String title,   
	            String text, int icon, Bitmap largeIcon, String ringtone ,int nId,Intent intent) {   
	        notificationManager = (NotificationManager) context   
	                .getSystemService(Context.NOTIFICATION_SERVICE);   
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(
        		context);
	        builder.setContentTitle(title)
	        .setContentText(text).setSmallIcon(icon);
	        if(largeIcon!=null){
	        	builder.setLargeIcon(largeIcon);
	        }
	        notification=builder.build();
	        if (null != intent) {   
	        	// The request code is always 0, so FLAG_UPDATE_CURRENT updates the extras of a
	        	// matching earlier PendingIntent rather than creating a new one.
	        	notification.contentIntent=PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
	        }   
	  
	        // Assignment replaces any flags the builder set, leaving only auto-cancel so the
	        // notification is dismissed on tap.
	        notification.flags=Notification.FLAG_AUTO_CANCEL;
	  
	        if (null != ringtone) {   
	        	// "-1" selects the default notification sound
	        	if("-1".equals(ringtone)){
	        		notification.defaults |=Notification.DEFAULT_SOUND;
	        	}else{
	                // Any other string is parsed as a sound URI.
	                notification.sound = Uri.parse(ringtone);   
	        	}
	        }   
	  
	        // Reusing an nId replaces the notification already posted under it.
	        notificationManager.notify(nId, notification);   
	    }   
	    public static void show(Context context, String title,   
	            String text, int icon, Bitmap largeIcon,int nId,Intent intent) {   
	    	// Posts without a custom sound.
	    	show(context, title,text, icon, largeIcon, null ,  nId, intent);
	    }   

}
