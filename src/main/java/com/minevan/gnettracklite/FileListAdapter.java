/*
 * Fills a file browser list from FileEntry items. Each row shows the entry's name with an
 * open-folder icon for folders, no icon for files, and an up-arrow icon for the "../" entry.
 */
package com.minevan.gnettracklite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class FileListAdapter extends ArrayAdapter{
    Context context;
    public FileListAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v= convertView;
        FileEntry fe;

        try {
            fe =(FileEntry)this.getItem(position);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // Recycled rows are reused, and a new row is inflated only when none is passed in.
            if (v == null)
                v = inflater.inflate(R.layout.file_entry, null);

            if (fe !=null) {
                TextView nameView = v.findViewById(R.id.browse_filename_textview);
                ImageView iconView = v.findViewById (R.id.browse_filename_imageview);
                nameView.setText(fe.name);

                // Every branch sets the icon, so a recycled row never keeps the previous entry's
                // picture.
                if (fe.isFolder)
                    iconView.setImageResource(R.drawable.f_open_h);
                else
                    iconView.setImageDrawable( null );
                // Tested after the folder check, so the up arrow replaces any folder icon for
                // "../".
                if (fe.name.equals("../"))
                    iconView.setImageResource(R.drawable.arrow_up_h);
            }
        }catch(Exception ee){
        }
        // If anything above throws, the row is returned as it stands, which may be null when
        // nothing was passed in.
        return  v;
    }
}
