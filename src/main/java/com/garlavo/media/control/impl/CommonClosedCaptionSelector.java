package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

/**
 * This class is a base class which can be used as Closed caption view.
 * <p>
 * <dt><b>Usage</b>
 * <p>
 *
 * <ul>
 * <li>You can use {@link #setClosedCaptionNames(CharSequence[])} for setting
 * caption names.
 * <li>Use {@link #setItemsLayout(int)} for setting a custom item layout.
 * </ul>
 * <p>
 * <ul>
 * <strong>Related XML Attribute</strong>
 * </ul>
 * <p>
 * {@link R.styleable#M_CommonClosedCaptionSelector_m_closedCaptionNames
 * m_closedCaptionNames} <br/>
 * {@link R.styleable#M_CommonListSelector_m_titleId m_titleId} <br/>
 * {@link R.styleable#M_CommonListSelector_m_descriptionId m_descriptionId} <br/>
 * {@link R.styleable#M_CommonListSelector_m_itemsLayout m_itemsLayout} <br/>
 * {@link R.styleable#M_CommonListSelector_m_itemsTitleId m_itemsTitleId} <br/>
 * {@link R.styleable#M_CommonListSelector_m_itemsDescriptionId
 * m_itemsDescriptionId} <br/>
 * {@link R.styleable#M_CommonListSelector_m_itemsMaximumVisibleCount
 * m_itemsMaximumVisibleCount} <br/>
 * <p>
 */
public class CommonClosedCaptionSelector extends CommonListSelector implements VideoController.ClosedCaptionSelector {

  /**
   * Shown when no m_closedCaptionNames attribute is given; position in this array is the caption
   * index passed to listeners.
   */
  private static final CharSequence[] defaultNames
      = new CharSequence[] { "OFF", "CC1", "CC2", "DTV CC1", "DTV CC2" };

  private VideoController.ClosedCaptionSelector.ClosedCaptionListener changeListener;

  private CharSequence[] names;

  private boolean active;

  private int selectedIndex;

  public CommonClosedCaptionSelector(final Context context) {
    super(context);
    init(context, null);
  }

  public CommonClosedCaptionSelector(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  /**
   * Defaults are assigned before attributes load so an XML list only replaces them when it is
   * present.
   */
  private void init(final Context context, final AttributeSet attrs) {
    this.names = defaultNames;
    loadAttributes(context, attrs);
  }

  private void loadAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray array = context.obtainStyledAttributes(attrs,
          R.styleable.M_CommonClosedCaptionSelector, 0, 0);
      CharSequence[] names = array.getTextArray(
          R.styleable.M_CommonClosedCaptionSelector_m_closedCaptionNames);
      if (names != null) this.names = names;
      array.recycle();
    }
  }

  @Override
  public void reset() {
    updateState(false, selectedIndex);
  }

  @Override
  public void enable(final int captionIndex) {
    updateState(true, captionIndex);
  }

  @Override
  public void select(final int captionIndex) {
    updateState(active, captionIndex);
  }

  @Override
  public void setOnClosedCaptionChangeListener(
      final VideoController.ClosedCaptionSelector.ClosedCaptionListener listener) {
    changeListener = listener;
  }

  /**
   * The button drawable level follows the selection, with -1 (no selection) clamped to level 0.
   */
  @Override
  protected void updateItemCount() {
    super.updateItemCount();
    int selection = Math.max(getSelection(), 0);
    VideoController.setDrawableLevel(getButton(), selection);
  }

  /**
   * While inactive the list is empty, so updateItemCount clamps the selection to -1 and no title
   * is shown.
   */
  @Override
  protected int getCount() {
    return active ? names.length : 0;
  }

  @Override
  protected CharSequence getItemText(int index) {
    index = toNameIndex(index);
    return names[index];
  }

  @Override
  protected CharSequence getItemDescription(int index) {
    return null;
  }

  /**
   * The listener is called only while active, and only if one has been set.
   */
  @Override
  protected void onItemClick2(int position) {
    super.onItemClick2(position);
    setSelection(position);
    refreshItems();

    if (active && changeListener != null) {
      position = toNameIndex(position);
      changeListener.onCaptionSelected(position);
    }
  }

  public void setClosedCaptionNames(final CharSequence[] names) {
    if (names == null) {
      throw new NullPointerException("Names cannot be null.");
    }
    this.names = names;
    refreshItems();
  }

  /**
   * Views are refreshed only when the active flag or the index actually changes; repeating the
   * same call does nothing.
   */
  protected void updateState(final boolean active, final int selectedIndex) {
    boolean changed = false;
    if (this.active != active) {
      this.active = active;
      changed = true;
    }

    if (this.selectedIndex != selectedIndex) {
      this.selectedIndex = selectedIndex;
      changed = true;
    }

    if (changed) {
      setSelection(toSelectionIndex(selectedIndex));
      refreshItems();
    }
  }

  /**
   * Identity mapping here; subclasses may override this together with toNameIndex, and the two
   * must stay inverses.
   */
  protected int toSelectionIndex(final int captionIndex) {
    return captionIndex;
  }

  protected int toNameIndex(final int selectionIndex) {
    return selectionIndex;
  }

}
