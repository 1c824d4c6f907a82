/*
 * Shows each related article as one news_row, its text taken from the entity's title.
 */
package ro.norvatia.stiripesurse.modules.newslist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ro.selraria.social.stiripesurse.R;
import ro.norvatia.stiripesurse.data.RelatedNewsEntity;

/**
 * The titles of an article's related articles, in the order they were given.
 */
public class RelatedNewsListAdapter extends ArrayAdapter<RelatedNewsEntity> {

    public RelatedNewsListAdapter(Context context, ArrayList<RelatedNewsEntity> relatedNews) {
        // Given only a layout id, ArrayAdapter uses the layout's root as the TextView, so news_row
        // must be a single TextView.
        super(context, R.layout.news_row, relatedNews);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getNewsTitle());
        return view;
    }
}
