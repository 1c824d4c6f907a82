/*
 * Flattens a listing into one list of rows for a ListView, with section headers and stories mixed,
 * and draws each row as a single TextView. setData rebuilds two parallel lists: the row objects,
 * and a flag per row that is true for a header. getItemViewType, isEnabled and getView all read
 * that flag by row index, so both lists must stay the same length.
 */
package ro.norvatia.stiripesurse.modules.newslist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.selraria.social.stiripesurse.R;

/**
 * Rows of a listing that JSONForAdapterFactory flattened: each header of "sectionList" stands
 * before the story of "newsList" at its "position", then come the stories.
 */
class NewsListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
    /**
     * Parallel to rows: true where the row at the same index is a header.
     */
    private final ArrayList<Boolean> sectionRows = new ArrayList<Boolean>();

    NewsListAdapter(Context context) {
        this.context = context;
    }

    void setData(JSONObject json) {
        rows.clear();
        sectionRows.clear();
        JSONArray newsList = json.optJSONArray("newsList");
        JSONArray sectionList = json.optJSONArray("sectionList");
        // The loop runs one step past the last story, so headers whose position equals the story
        // count come last. Headers at any other out-of-range position are dropped, and several
        // headers at one position keep their sectionList order. With stories [A, B] and headers at
        // 0 and 2, the rows are header, A, B, header.
        for (int position = 0; position <= newsList.length(); position++) {
            for (int i = 0; i < sectionList.length(); i++) {
                JSONObject section = sectionList.optJSONObject(i);
                if (section != null && section.optInt("position") == position) {
                    rows.add(section);
                    sectionRows.add(true);
                }
            }
            if (position < newsList.length()) {
                rows.add(newsList.optJSONObject(position));
                sectionRows.add(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With two view types, the ListView hands getView only a recycled view of the same kind,
        // so a header layout is never reused for a story.
        return sectionRows.get(position) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers can't be tapped, so onItemClick only gets story rows.
        return !sectionRows.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean section = sectionRows.get(position);
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) View.inflate(context, section ? R.layout.news_section_row : R.layout.news_row, null);
        }
        JSONObject row = rows.get(position);
        if (section) {
            view.setText(row.optString("nume_categorie"));
            // A missing colour reads as an empty string and, like any value not starting with #,
            // falls back to the brand colour.
            String color = row.optString("culoare");
            view.setBackgroundColor(color.startsWith("#") ? Color.parseColor(color) : context.getResources().getColor(R.color.brand));
        } else {
            view.setText(row.optString("titlu"));
        }
        return view;
    }
}
