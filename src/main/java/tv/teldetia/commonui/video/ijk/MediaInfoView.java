/*
 * Builds a two-column table of name/value rows for showing playback information, inflating each
 * row from a layout resource and appending it to a TableLayout. Rows come in three kinds:
 * first-level, second-level and section headers, which carry only a name. The text views of each
 * row are looked up once and cached in the row's tag, so later value updates skip the search.
 * Every constructor sets context, container and table before any row is added, and
 * createDialogBuilder wraps the finished container in an AlertDialog.
 */
package tv.teldetia.commonui.video.ijk;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.commonui.R;

/**
 * 播放信息展示
 */

public class MediaInfoView
{
    /**
     * Used both to inflate rows and to resolve string resource ids; kept exactly as passed in.
     */
    private Context context;

    /**
     * The view handed to dialogs; rows go into table. When built from an existing TableLayout,
     * both fields point to the same view.
     */
    public ViewGroup container;
    public TableLayout table;

    /**
     * Caches the name and value TextViews of one row. Either may be null when the row layout lacks
     * that id, and the setters then do nothing, so one holder serves all row kinds.
     */
    private static class RowHolder
    {
        public TextView nameView;
        public TextView valueView;

        public void setName(String name)
        {
            if (nameView != null)
            {
                nameView.setText(name);
            }
        }

        public void setValue(String value)
        {
            if (valueView != null)
            {
                valueView.setText(value);
            }
        }
    }

    public MediaInfoView(Context context)
    {
        this(context, R.layout.table_media_info);
    }

    public MediaInfoView(Context context, int tableResId)
    {
        this.context = context;
        // Inflated without a parent; the layout must contain a TableLayout with id table,
        // otherwise table stays null and every addRow call fails.
        container = (ViewGroup) LayoutInflater.from(this.context).inflate(tableResId, null);
        table = (TableLayout) container.findViewById(R.id.table);
    }

    public MediaInfoView(Context context, TableLayout tableView)
    {
        this.context = context;

        container = tableView;
        table = tableView;
    }

    public View addSecondRow(String name, String value)
    {
        return addRow(R.layout.table_media_info_row2, name, value);
    }

    public View addSecondRowByResId(int nameId, String value)
    {
        return addSecondRow(context.getString(nameId), value);
    }

    public View addFirstRow(String name, String value)
    {
        return addRow(R.layout.table_media_info_row1, name, value);
    }

    public View addFirstRowByResId(int nameId, String value)
    {
        return addFirstRow(context.getString(nameId), value);
    }

    public View addSectionRow(String name)
    {
        // Section rows pass a null value; if the section layout has a value view, its text becomes
        // empty.
        return addRow(R.layout.table_media_info_section, name, null);
    }

    public View addSectionRowByResId(int nameId)
    {
        return addSectionRow(context.getString(nameId));
    }

    public View addRow(int rowResId, String name, String value)
    {
        // The table is given as parent only so that table-appropriate layout params are generated;
        // attachToRoot is false because the row is added explicitly after its text is set. The
        // returned row can later be passed to setRowValue.
        ViewGroup row = (ViewGroup) LayoutInflater.from(context).inflate(rowResId, table, false);
        setRowText(row, name, value);
        table.addView(row);
        return row;
    }

    public RowHolder getRowHolder(View row)
    {
        // The tag doubles as the cache, so a row must not carry a tag of another type or the cast
        // fails.
        RowHolder holder = (RowHolder) row.getTag();
        if (holder == null)
        {
            holder = new RowHolder();
            holder.nameView = (TextView) row.findViewById(R.id.name);
            holder.valueView = (TextView) row.findViewById(R.id.value);
            row.setTag(holder);
        }

        return holder;
    }

    public void setRowText(View row, String name, String value)
    {
        RowHolder holder = getRowHolder(row);
        holder.setName(name);
        holder.setValue(value);
    }

    /**
     * Changes only the value and leaves the name as it was, for figures that are refreshed while
     * the table is shown.
     */
    public void setRowValue(View row, String value)
    {
        RowHolder holder = getRowHolder(row);
        holder.setValue(value);
    }

    public ViewGroup getContainer()
    {
        return container;
    }

    public AlertDialog.Builder createDialogBuilder()
    {
        // The caller adds title and buttons and then shows the builder; the container becomes the
        // dialog's content.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(getContainer());
        return builder;
    }
}
