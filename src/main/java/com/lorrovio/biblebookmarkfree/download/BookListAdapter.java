/*
 * Feeds the download screen's expandable list, with one group per language and one child per
 * downloadable module. The constructor loads group titles from the LanguageName.txt asset and
 * localises the language keys it knows. setItems then buckets items by group and keeps only groups
 * that have a title, in the asset's order. Group and child views are looked up through groupKeys
 * and itemsByGroup, so setItems must run before the list asks for views; getDownloadItem serves
 * the activity's click handler.
 */
package com.lorrovio.biblebookmarkfree.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.R;
import com.lorrovio.biblebookmarkfree.util.LocaleUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class BookListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * A linked map, so iteration follows the asset's line order, and that order sets the group
     * order on screen.
     */
    private Map<String, String> groupTitles = new LinkedHashMap<String, String>();
    private ArrayList<String> groupKeys = new ArrayList<String>();
    private Map<String, ArrayList<DownloadItem>> itemsByGroup = new HashMap<String, ArrayList<DownloadItem>>();
    
    /**
     * Each non-blank line is key|name. For keys with a default locale, the name is replaced by
     * LocaleUtils' name for the device locale; other keys keep the name from the file. A line
     * without a separator throws, and the catch swallows the error, so titles after that line are
     * never loaded. A repeated key keeps its first position but takes the later name.
     */
    private void loadLanguageNames(Context ctx) {
        try {
            Map<String, Locale> basicLocales = LocaleUtils.getDefaultLanguageOptions();
            InputStream is = ctx.getAssets().open("LanguageName.txt");
            DataInputStream in = new DataInputStream(is);
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                if (strLine.trim().equals("")) {
                    continue;
                }
                
                String[] parts = strLine.split("\\|");
                String key = parts[0];
                String name = parts[1];
                Locale locale = basicLocales.get(key);
                if (locale != null) {
                    name = LocaleUtils.getLanguageName(key, locale, Locale.getDefault());
                    groupTitles.put(key, name);
                } else {
                    groupTitles.put(key, name);
                }
            }
            br.close();
        } catch (Exception error) {
        }
    }
    
    /**
     * Resolves positions the same way getChildView does, so the returned item is the one shown in
     * the tapped row.
     */
    public DownloadItem getDownloadItem(int groupPosition, int childPosition) {
        String key = groupKeys.get(groupPosition);
        ArrayList<DownloadItem> items = itemsByGroup.get(key);
        return items.get(childPosition);
    }
    
    public BookListAdapter(Context ctx) {
        context = ctx;
        loadLanguageNames(ctx);
    }

    /**
     * For example, items in groups a, a and b, with titles in file order b then a, give groupKeys
     * [b, a], and group a holds two items. An item whose group has no title is still bucketed, but
     * no group key points at it, so it is never shown.
     */
    public void setItems(ArrayList<DownloadItem> newItems) {
        groupKeys.clear();
        itemsByGroup.clear();

        Set<String> groups = new HashSet<String>();
        for (DownloadItem item : newItems) {
            groups.add(item.group);
            ArrayList<DownloadItem> items = itemsByGroup.get(item.group);
            if (items == null) {
                items = new ArrayList<DownloadItem>();
                itemsByGroup.put(item.group, items);
            }
            items.add(item);
        }
        for (String key : groupTitles.keySet()) {
            if (groups.contains(key)) {
                groupKeys.add(key);
            }
        }
    }
    
    @Override
    public String getGroup(int position) {
        return groupKeys.get(position);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String key = groupKeys.get(groupPosition);
        
        View newView = convertView;
        // Reuses the recycled view when one is passed in, and inflates the section layout only
        // otherwise.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            newView = inflater.inflate(R.layout.bible_list_section, null);     
        }
        
        TextView tv = (TextView) newView.findViewById(R.id.downloadsection_text);
        tv.setText(groupTitles.get(key));
        return newView;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return "dummy";
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String key = groupKeys.get(groupPosition);
        ArrayList<DownloadItem> children = itemsByGroup.get(key);
        DownloadItem item = children.get(childPosition);
        
        View newView = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            newView = inflater.inflate(R.layout.bible_list_row, null);     
        }
        TextView tv = (TextView) newView.findViewById(R.id.bible_list_name);
        ImageView img = (ImageView) newView.findViewById(R.id.bible_list_right_image);
        // Rows flagged for update get the update suffix. The check image shows only for installed
        // modules, and INVISIBLE keeps its space so the titles stay aligned.
        if (item.updateAvailable) {
            tv.setText(item.title + " "+context.getResources().getString(R.string.update_suffix));
        } else {
            tv.setText(item.title);
        }
        if (item.installed == true) {
            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.INVISIBLE);
        }
        return newView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every key in groupKeys came from at least one item, so its bucket exists.
        String key = groupKeys.get(groupPosition);
        ArrayList<DownloadItem> items = itemsByGroup.get(key);
        return items.size();
    }

    @Override
    public int getGroupCount() {
        return groupKeys.size();
    }

    
    @Override
    public boolean hasStableIds() {
        // Every group and child id is 0, so none of them is stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
