/*
 * Holds process-wide static state: the default language as a string and a Locale, a
 * maximized-running flag, and one ActivityComunication receiver. playMaximized and stopMaximized
 * forward to that receiver only while it is set, and after destroy they do nothing. openLink hands
 * a URL to an Android ACTION_VIEW intent.
 */
package com.evvolia.needforspeed.Core.Components.Application;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class Application {
    public static String localeLGSTR =  Locale.getDefault().getLanguage();
    public static Locale localeLG = Locale.forLanguageTag(Locale.getDefault().getLanguage());

    public static boolean runningMaximized = false;

    public static ActivityComunication activityComunication;
    public static void playMaximized(){
        if (activityComunication!= null)
            activityComunication.playMaximized();
    }
    public static void stopMaximized(){
        if (activityComunication!= null)
            activityComunication.stopMaximized();
    }


    public static void destroy(){
        activityComunication = null;
    }



    public static void openLink(String link, Context context){

        if (!link.startsWith("http://") && !link.startsWith("https://")){
            link = "https://"+link;
        }

        Uri pageUri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, pageUri);
        context.startActivity(intent);
    }




}
