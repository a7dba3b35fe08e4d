/*
 * Backs an expandable list in which each group is a name from the groups list, and its children
 * are the MaldivesLocation entries stored under that name in the children map. Every child lookup
 * first resolves the group name by position and then indexes into that group's list, so each name
 * in groups needs a matching key in children. Rows are inflated only when no recycled view is
 * available. Child rows show the island name and group rows show the name in bold.
 */
package app.tafsir.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.prayertimes.model.MaldivesLocation;

import java.util.LinkedHashMap;
import java.util.List;

public class LocationExpandableListAdapter extends BaseExpandableListAdapter {
  /**
   * Group names in display order; a group's position is its index in this list.
   */
  private List<String> groups;
  /**
   * Locations keyed by group name; they are reached through groups, never by this map's own
   * iteration order.
   */
  private LinkedHashMap<String, List<MaldivesLocation>> children;

  public LocationExpandableListAdapter(List<String> groups,
                                       LinkedHashMap<String, List<MaldivesLocation>> children) {
    this.groups = groups;
    this.children = children;
  }

  @Override
  public MaldivesLocation getChild(int groupPosition, int childPosition) {
    // Position to name to list: with groups ["A", "B"], groupPosition 1 reads
    // children.get("B").get(childPosition).
    return children.get(groups.get(groupPosition)).get(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Child ids come from the location's own id while group ids are plain positions;
    // hasStableIds() returning true relies on both staying fixed for a given item.
    return children.get(groups.get(groupPosition)).get(childPosition).getId();
  }

  @Override
  public View getChildView(int groupPosition, final int childPosition,
                           boolean isLastChild, View convertView, ViewGroup parent) {

    MaldivesLocation location = getChild(
      groupPosition, childPosition);
    // Inflates only when the list has no recycled row to hand back; a reused row just gets its
    // text replaced below.
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) parent.getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.expandable_list_item_child, null);
    }

    TextView textView = convertView
      .findViewById(android.R.id.text1);
    textView.setText(location.getIslandName());
    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return children.get(groups.get(groupPosition)).size();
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
    String groupText = (String) getGroup(groupPosition);
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) parent.getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.expandable_list_item_group, parent, false);
    }

    TextView textView = convertView.findViewById(android.R.id.text1);
    // Bold is applied on every bind, not only at inflation, so the header style does not depend on
    // which view was recycled.
    textView.setTypeface(null, Typeface.BOLD);
    textView.setText(groupText);
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Returning true lets every child row receive click callbacks.
    return true;
  }
}
