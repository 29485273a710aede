/*
 * Keeps a list of registered ImageViews; unbind clears each one's bitmap and then empties the
 * list, so views must be registered again.
 */
package priberix.util;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageViewUnbinder {
    protected List<ImageView> views = new ArrayList<>();

    public void register(ImageView v){
        views.add(v);
    }

    public void unbind() {
        for(int i=0;i<views.size();i++){
            ImageView v = views.get(i);
            // register accepts null, so null entries are skipped here.
            if(v != null){
                v.setImageBitmap(null);
            }
        }
        views.clear();
    }
}
