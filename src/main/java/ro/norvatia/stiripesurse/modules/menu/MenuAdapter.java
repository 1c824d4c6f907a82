/*
 * Adapts a list of MenuEntity items to menu_row rows, each showing the entity's toString text in
 * one custom typeface.
 */
package ro.norvatia.stiripesurse.modules.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ro.selraria.social.stiripesurse.R;
import ro.norvatia.stiripesurse.data.MenuEntity;

class MenuAdapter extends BaseAdapter {

    int layoutResourceId;
    Context context;
    ArrayList<MenuEntity> arrayList;
    Typeface tf;


    /**
     * The list is kept by reference, so changes to it appear after notifyDataSetChanged. The
     * typeface is created once from the asset path and reused for every row.
     */
    public MenuAdapter(Context context, int resource, ArrayList<MenuEntity> objects, String fontAsset) {
        layoutResourceId = resource;
        this.context = context;
        this.arrayList = objects;
        tf=Typeface.createFromAsset(context.getAssets(),fontAsset);

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the entities' own ids, not their positions.
        return  arrayList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Reuses a recycled row when the ListView supplies one and inflates only when none is
        // given.
        if(view == null){
            view = View.inflate(context, R.layout.menu_row, null);
        }

        MenuEntity entity = arrayList.get(position);
        TextView textView = (TextView)view.findViewById(R.id.tv);
        Log.d("WTF","WTF ArrayList: " + arrayList.get(position).toString());
        textView.setText(entity.toString());

        textView.setTypeface(tf);



        return view;
    }
}
