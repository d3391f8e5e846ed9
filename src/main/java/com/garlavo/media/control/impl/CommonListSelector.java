/*
 * An abstract selector whose popup content is a ListView filled from three subclass hooks:
 * getCount, getItemText and getItemDescription. refreshItems ties them together. It copies the
 * count into itemCount, clamps the selection, updates the title views on the selector itself, then
 * tells the adapter to redraw. Rows are either inflated from a configured layout or built as plain
 * text views. A weak map records which layout each row came from, so rows are rebuilt after the
 * layout changes. A row click goes to onItemClick2, which dismisses the popup; subclasses override
 * it to record the choice.
 */
package com.garlavo.media.control.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.media.R;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class CommonListSelector extends CommonBaseSelector {

  private LayoutInflater inflater;

  private ItemAdapter adapter;

  private ItemClickListener itemClickListener;

  private int titleId;

  private int descriptionId;

  private int itemsLayoutId;

  private int itemsTitleId;

  private int itemsDescriptionId;

  private int maxVisibleCount;

  /**
   * The adapter reports this cached value, not getCount, so count changes show only after
   * updateItemCount runs.
   */
  private int itemCount;

  /**
   * -1 means nothing is selected.
   */
  private int selection;

  /**
   * Weak keys, so rows the ListView drops are not kept alive by this map.
   */
  private final Map<View, Integer> rowLayouts = new WeakHashMap<View, Integer>();

  public CommonListSelector(final Context context) {
    super(context);
    init(context, null);
  }

  public CommonListSelector(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(final Context context, final AttributeSet attrs) {
    // Each id starts at -1, which setTextViews treats as not set.
    selection = -1;
    titleId = -1;
    descriptionId = -1;
    itemsLayoutId = -1;
    itemsTitleId = -1;
    itemsDescriptionId = -1;
    maxVisibleCount = -1;

    inflater = LayoutInflater.from(context);
    loadAttributes(context, attrs);
  }

  private void loadAttributes(final Context context, final AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs,
          R.styleable.M_CommonListSelector, 0, 0);
      titleId = a.getResourceId(R.styleable.M_CommonListSelector_m_titleId, titleId);
      descriptionId = a.getResourceId(R.styleable.M_CommonListSelector_m_descriptionId, descriptionId);
      itemsLayoutId = a.getResourceId(R.styleable.M_CommonListSelector_m_itemsLayout, itemsLayoutId);
      itemsTitleId = a.getResourceId(R.styleable.M_CommonListSelector_m_itemsTitleId, itemsTitleId);
      itemsDescriptionId = a.getResourceId(R.styleable.M_CommonListSelector_m_itemsDescriptionId, itemsDescriptionId);
      maxVisibleCount = a.getResourceId(R.styleable.M_CommonListSelector_m_itemsMaximumVisibleCount, maxVisibleCount);
      a.recycle();

      // Item rows fall back to the selector's own title and description ids when none are given
      // for them.
      if (itemsTitleId == -1) itemsTitleId = titleId;
      if (itemsDescriptionId == -1) itemsDescriptionId = descriptionId;
    }
  }

  @Override
  protected View createPopupContent() {
    return new ListView(getContext());
  }

  @Override
  protected void setPopupContentView(final View contentView) {
    super.setPopupContentView(contentView);

    // Any view that is not a ListView is rejected, including one returned by an overriding
    // createPopupContent.
    if (!(contentView instanceof ListView)) {
      throw new IllegalStateException("Content must extents list view.");
    }

    ListView listView = (ListView) contentView;
    // The adapter and the click listener are created lazily and then reused for each content view.
    listView.setAdapter(getAdapter());
    listView.setOnItemClickListener(getOnItemClickListener());
  }

  /**
   * getView inflates new rows instead of reusing old ones made with a previous layout.
   */
  public void setItemsLayout(final int itemsLayout) {
    this.itemsLayoutId = itemsLayout;
    // On redraw, each row's recorded layout no longer matches the new id, so getView inflates a
    // new row.
    getAdapter().notifyDataSetChanged();
  }

  public void setIds(final int titleId, final int descriptionId) {
    this.titleId = titleId;
    this.descriptionId = descriptionId;
    // Titles update only if the current selection lies inside the current item count.
    refreshSelectedItem();
  }

  public void setItemsIds(final int itemsTitleId, final int itemsDescriptionId) {
    this.itemsTitleId = itemsTitleId;
    this.itemsDescriptionId = itemsDescriptionId;
    getAdapter().notifyDataSetInvalidated();
  }

  public void setItemsMaximumVisibleCount(final int visibleCount) {
    this.maxVisibleCount = visibleCount;
  }

  public void setSelection(final int selection) {
    // Only stores the value. Callers call refreshItems afterwards to update rows and titles.
    this.selection = selection;
  }

  public int getSelection() {
    return selection;
  }

  public void refreshItems() {
    updateItemCount();
    getAdapter().notifyDataSetChanged();
  }

  protected void updateItemCount() {
    itemCount = getCount();
    itemCount = Math.max(itemCount, 0);
    // The selection is clamped only from above. For example, selection 4 with 2 items becomes 1,
    // and any selection with 0 items becomes -1.
    selection = Math.min(selection, itemCount - 1);
    refreshSelectedItem();
  }

  protected void onItemClick2(int position) {
    dismissPopup();
  }

  protected View createItemView(final ViewGroup parent) {
    // The test is > 0, not != -1, so an id of 0 also falls back to the built-in text row.
    return itemsLayoutId > 0
        ? inflater.inflate(itemsLayoutId, parent, false)
        : new ItemTextView(getContext());
  }

  protected void updateTitles(final int selection) {
    setTextViews(this, titleId, descriptionId, selection);
  }

  protected void bindItemView(final View convertView, final int position) {
    // Built-in rows put title and description on one line and show no checked state.
    if (convertView instanceof ItemTextView) {
      CharSequence title = getItemText(position);
      CharSequence description = getItemDescription(position);
      ((ItemTextView) convertView).setTitleAndDescription(title, description);
    } else {
      if (convertView instanceof Checkable) {
        ((Checkable) convertView).setChecked(position == getSelection());
      }

      setTextViews(convertView, itemsTitleId, itemsDescriptionId, position);
    }
  }

  private void refreshSelectedItem() {
    int currentSelection = getSelection();
    // With no selection, or one out of range, the selector's own titles keep their old text.
    if (currentSelection >= 0 && currentSelection < itemCount) {
      updateTitles(currentSelection);
    }
  }

  private void setTextViews(final View root,
                            final int titleId, final int descriptionId,
                            final int position) {
    View textView;

    // An id that is unset, not found, or not a TextView is skipped.
    if (titleId != -1) {
      textView = root.findViewById(titleId);
      if (textView instanceof TextView) {
        ((TextView) textView).setText(getItemText(position));
      }
    }

    if (descriptionId != -1) {
      textView = root.findViewById(descriptionId);
      if (textView instanceof TextView) {
        ((TextView) textView).setText(getItemDescription(position));
      }
    }
  }

  private ItemAdapter getAdapter() {
    if (adapter == null) {
      adapter = new ItemAdapter();
    }
    return adapter;
  }

  private ItemClickListener getOnItemClickListener() {
    if (itemClickListener == null) {
      itemClickListener = new ItemClickListener();
    }
    return itemClickListener;
  }

  protected abstract CharSequence getItemText(final int position);

  protected abstract CharSequence getItemDescription(final int position);

  protected abstract int getCount();

  private static class ItemTextView extends TextView {

    ItemTextView(Context context) {
      super(context);
    }

    void setTitleAndDescription(CharSequence title, CharSequence description) {
      // Example: ("CC1", null) shows "CC1", ("CC1", "desc") shows "CC1 desc", and a null title
      // shows the description alone.
      if (title != null) {
        setText(title);
        if (description != null) {
          append(" ");
          append(description);
        }
      } else {
        setText(description);
      }
    }

  }

  private class ItemAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return itemCount;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row is reused only if it was made from the current layout id. The map holds
      // boxed Integers, so equals is used.
      if (convertView == null
          || !Integer.valueOf(itemsLayoutId).equals(rowLayouts.get(convertView))) {
        convertView = createItemView(parent);
        rowLayouts.put(convertView, itemsLayoutId);
      }
      bindItemView(convertView, position);
      return convertView;
    }
  }

  private class ItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      onItemClick2(position);
    }
  }

}
