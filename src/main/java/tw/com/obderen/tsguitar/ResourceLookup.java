/*
 * Resolves a name to a drawable or string resource in the app package through the application
 * context, falling back when no resource has that name.
 */
package tw.com.obderen.tsguitar;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

class ResourceLookup {

    public Drawable loadDrawable(String resourceKey){
        Drawable res=null;
        int resId;
        String resPackage=MainActivity.getAppContext().getPackageName();
        resId=MainActivity.getAppContext().getResources().getIdentifier(resourceKey, "drawable", resPackage);
        // getIdentifier returns 0 when no drawable has that name, so the generic genre icon is
        // used instead.
        if(resId==0){
            // 如果是沒匹配到
            res=ContextCompat.getDrawable(MainActivity.getAppContext(),R.drawable.ic_by_genre);
        }else{
            res=ContextCompat.getDrawable(MainActivity.getAppContext(),resId);
        }
        return res;
    }

    String loadString(String resourceKey)
    {
        int resId;
        String res;
        String resPackage=MainActivity.getAppContext().getPackageName();
        resId=MainActivity.getAppContext().getResources().getIdentifier(resourceKey, "string", resPackage);
        // An unmatched key is returned as given, so a key with no string resource is shown as its
        // own text.
        if (resId==0)
        {
            res=resourceKey;
        }
        else
        {
            res=MainActivity.getAppContext().getString(resId);
        }
        return res;
    }
}
