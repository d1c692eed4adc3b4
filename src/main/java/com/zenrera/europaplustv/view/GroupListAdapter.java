/*
 * Adapter base that flattens sectioned data into one list, where each non-empty section shows a
 * header followed by its rows. Subclasses supply the section count, the row counts and the header
 * and cell views. getIndexPath maps a flat position back to a section and row, and the view type,
 * the enabled state and the choice of view all use that mapping.
 */
package com.zenrera.europaplustv.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class GroupListAdapter extends BaseAdapter  {
        /**
         * Section and row of a flat position; a row of -1 marks the section header.
         */
        public class IndexPath {
            int m_row;
            int m_section;

            public IndexPath(int row, int section) {
                m_row = row;
                m_section = section;
            }

            public IndexPath(int section) {
                m_row = -1;
                m_section = section;
            }

            public boolean isSectionIndex() {
                return (m_row == -1);
            }

            public int getRow() {return m_row;}
            public int getSection() {return m_section;}
        }


    public GroupListAdapter() {
    }

    public IndexPath getIndexPathForItem(int pos) {
        return getIndexPath(pos);
    }

    /**
     * Each non-empty section adds its rows plus one header, so sizes 2, 0 and 3 give 3 + 0 + 4 = 7
     * positions.
     */
    public int getCount() {
        int count = 0;
        int sectionCount = getSectionsCount();
        for (int i = 0; i < sectionCount; i++) {
            int section_size = getRowsCountInSection(i);
            if (section_size > 0) {
                count += (section_size + 1);
            }
        }
        return count;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Must stay 2 to match the values 0 (header) and 1 (cell) from getItemViewType, so the list
     * recycles headers and cells separately.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        IndexPath indexPath = getIndexPath(position);
        return (indexPath.isSectionIndex()) ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        IndexPath indexPath = getIndexPath(position);
        View view = (indexPath.isSectionIndex()) ? getListViewHeader(indexPath.getSection(), convertView, parent) :
                getListViewCell(indexPath.getSection(), indexPath.getRow(), convertView, parent);
        return view;
    }

    /**
     * Headers are disabled, so they cannot be clicked and act only as separators.
     */
    public boolean isEnabled(int position) {
        IndexPath indexPath = getIndexPath(position);
        return !indexPath.isSectionIndex();
    }

    protected int getSectionsCount() {
        return 0;
    }

    protected int getRowsCountInSection(int section) {
        return 0;
    }

    protected View getListViewCell(int section, int row, View convertView, ViewGroup parent) {
        return null;
    }

    protected View getListViewHeader(int section, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Walks sections subtracting each size plus one header. With sizes 2 and 3, position 3 leaves
     * pos 0 in section 1, giving row -1, which is that section's header. Like getCount, this loop
     * skips empty sections.
     */
    public IndexPath getIndexPath(int position) {
        int total_sections = getSectionsCount();
        int pos = position;
        int section = 0;
        for (int i = 0; i < total_sections; i++) {
            int section_size = getRowsCountInSection(i);
            if (section_size <= 0) {
                section = i + 1;
                continue;
            }
            int value = pos - section_size - 1; // - 1 for section header
            if (value < 0) {
                break;
            }
            pos = value;
            section = i + 1;
        }
        // pos counts from the section header, so subtracting one makes pos 0 the header (row -1)
        // and pos 1 the first row (row 0).
        return new IndexPath(pos - 1, section);
    }

}
