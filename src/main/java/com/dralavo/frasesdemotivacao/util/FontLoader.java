/*
 * Maps a font name to a Typeface: "system" gives the default typeface, and any other name loads
 * from assets, so "a.ttf" is read from "fonts/a.ttf".
 */
package com.dralavo.frasesdemotivacao.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {

    public static Typeface loadTypeface(Context context, String fontFileName) {
    	if(fontFileName.equals("system")){
    		return Typeface.DEFAULT;
    	}else{
    		return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFileName);
    	}
    }

}
