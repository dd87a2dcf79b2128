/*
 * Supplies a list or grid with one image per item: the itemname array given to the base adapter
 * sets the item count, and getView shows the image resource at the same position in imgid.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

public class SKKT_CustomListAdapter extends ArrayAdapter<String>{

    private final Activity context;
    private final String[] itemname;
    private final Integer[] imgid;

    public SKKT_CustomListAdapter(Activity context, String[] itemname, Integer[] imgid) {
        super(context, R.layout.skkt_grid_image, itemname);
        this.context=context;
        this.itemname=itemname;
        this.imgid=imgid;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        // A new row is inflated on every call; the image for each position comes from imgid, which
        // must be at least as long as itemname or a high position throws.
        View rowView=inflater.inflate(R.layout.skkt_grid_image, null, true);

        ImageView imageView = rowView.findViewById(R.id.img);

        imageView.setImageResource(imgid[position]);


        return rowView;

    }
}
