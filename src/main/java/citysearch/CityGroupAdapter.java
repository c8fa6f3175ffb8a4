/*
 * Supplies a two-level expandable list from a list of CityGroup entries: each group shows its name
 * in a group_item row, and each child is a CityGroupItem drawn as a choiceslistrow with its title
 * and an icon that Ion fetches from the item's icon URL. Group and child positions index straight
 * into the list passed to the constructor, so counts, items and views all read that same data.
 */
package citysearch;

import app.weather.CityGroup;
import app.weather.CityGroupItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import java.util.ArrayList;

import com.koushikdutta.ion.Ion;

class CityGroupAdapter extends BaseExpandableListAdapter {
    /**
     * Kept as the caller's own list, so positions used by every getter refer to it directly.
     */
    private ArrayList<CityGroup> groups;
    private Context context;


    public CityGroupAdapter(Context context,
                                   ArrayList<CityGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are the plain child positions, so child 2 of any group has id 2; an id is unique
        // only within its own group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with attachToRoot false gives the row the parent's layout parameters
        // without adding it to the parent, which the list view does itself.
        convertView = infalInflater.inflate(
                R.layout.choiceslistrow, parent,
                false);

        ImageView imgIcon = (ImageView) convertView
                .findViewById(R.id.imgIcon);

        TextView txtTitle = (TextView) convertView
                .findViewById(R.id.txtTitle);
        txtTitle.setText(((CityGroupItem)getChild(groupPosition,
                childPosition)).getTitle());
        // The icon loads asynchronously into imgIcon, while the title is set at once.
        Ion.with(MeteoMaroc.getAppContext())
                .load(((CityGroupItem)getChild(groupPosition,
                        childPosition)).getIconUrl())
                .intoImageView(imgIcon);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        CityGroup group = (CityGroup) getGroup(groupPosition);
        // Inflates group_item only when no recycled view is offered; otherwise only the name text
        // is replaced.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.group_item, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.group_name);
        tv.setText(group.getName());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
