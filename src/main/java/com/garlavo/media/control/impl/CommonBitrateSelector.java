/*
 * Lists the available bitrates behind a leading Auto item and reports the user's choice to a
 * change listener. setBitrates passes the incoming list through filterBitrates, which orders it
 * or, in resolution mode, keeps one highest-bitrate entry per resolution. The result then passes
 * through an optional BitrateFilter into a new list. List positions are shifted by one for the
 * Auto item, so indexOfId and getBitrate translate between bitrate IDs and positions. Item text is
 * a resolution alias when one is set, otherwise the bitrate divided by 1000 with a suffix.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CommonBitrateSelector extends CommonListSelector implements VideoController.BitrateSelector {

    private List<DataType.IdBitrate> bitrates;

    private int selectedId;
    /**
     * 0 keeps the incoming order; any other value groups entries by resolution in filterBitrates.
     */
    private int displayMode = 0;
    private boolean descending = false;

    private CharSequence suffix;
    private CharSequence autoTitle;
    private CharSequence autoSuffix;

    private BitrateChangeListener changeListener;

    private BitrateFilter bitrateFilter;

    public CommonBitrateSelector(Context context) {
        super(context);
        init(context, null);
    }

    public CommonBitrateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Defaults that the XML attributes below may replace; autoSuffix stays null unless its
        // attribute is set.
        autoTitle = "Auto";
        autoSuffix = null;
        suffix = "kbps";
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.M_CommonBitrateSelector, 0, 0);

            CharSequence value = array.getText(R.styleable.M_CommonBitrateSelector_m_autoTitle);
            if (value != null) {
                autoTitle = value;
            }
            value = array.getText(R.styleable.M_CommonBitrateSelector_m_autoSuffix);
            if (value != null) {
                autoSuffix = value;
            }
            value = array.getText(R.styleable.M_CommonBitrateSelector_m_suffix);
            if (value != null) {
                suffix = value;
            }

            array.recycle();
        }
    }

    @Override
    public void reset() {
        setBitrates(null, selectedId);
    }

    @Override
    public void setBitrates(List<DataType.IdBitrate> list, int id) {
        boolean needsUpdate = false;

        // filterBitrates may return a reordered copy instead of the caller's list.
        list = filterBitrates(list);
        List<DataType.IdBitrate> filter = null;
        if (list != null) {
            // A new list is built on each call, so with a non-null input the reference check below
            // always marks the items for update.
            filter = new ArrayList<DataType.IdBitrate>(list.size());
            if (bitrateFilter != null) {
                for (DataType.IdBitrate bitrate: list) {
                    if (bitrateFilter.accept(bitrate)) {
                        filter.add(bitrate);
                    }
                }
            } else {
                filter.addAll(list);
            }
        }

        if (bitrates != filter) {
            bitrates = filter;
            needsUpdate = true;
        }

        if (selectedId != id) {
            selectedId = id;
            needsUpdate = true;
        }

        if (needsUpdate) {
            setSelection(indexOfId(id));
            refreshItems();
        }
    }

    @Override
    public void setOnBitrateChangeListener(BitrateChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void setBitrateFilter(BitrateFilter filter) {
        bitrateFilter = filter;
    }

    public void setBitrateDisplayMode(int mode, boolean descending) {
        // Only stored here; the new mode and order take effect on the next setBitrates call.
        displayMode = mode;
        this.descending = descending;
    }

    @Override
    protected int getCount() {
        // One extra row for Auto at position 0; a null list shows no rows, while an empty list
        // still shows Auto.
        return bitrates != null ? bitrates.size() + 1 : 0;
    }

    @Override
    protected CharSequence getItemText(int position) {
        CharSequence text;
        if (isAutoPosition(position)) {
            text = autoTitle;
        } else {
            DataType.IdBitrate bitrate = getBitrate(position);
            // Without an alias the bitrate is shown divided by 1000, so 2500000 becomes "2500",
            // followed by the "kbps" suffix from getItemDescription.
            text = TextUtils.isEmpty(bitrate.alias) ? String.valueOf(bitrate.bitrate / 1000) : bitrate.alias;
        }

        return text;
    }

    @Override
    protected CharSequence getItemDescription(int position) {
        // Auto shows autoSuffix, a plain bitrate shows suffix, and an aliased entry such as "720P"
        // shows an empty description.
        return isAutoPosition(position) ? autoSuffix : TextUtils.isEmpty(getBitrate(position).alias) ? suffix : "";
    }

    @Override
    protected void onItemClick2(int position) {
        super.onItemClick2(position);

        setSelection(position);
        refreshItems();

        if (changeListener != null) {
            // getBitrate returns null only when no list is set, so the listener is skipped in that
            // case.
            DataType.IdBitrate bitrate = getBitrate(position);
            if (bitrate != null) {
                changeListener.onBitrateChanged(bitrate);
            }
        }
    }

    protected int indexOfId(int id) {
        int index = 0;

        // An ID of -1, or no list at all, selects the Auto row.
        if (id == -1 || bitrates == null) {
            return index;
        }

        for (DataType.IdBitrate bitrate : bitrates) {
            // Incremented before the comparison so the first bitrate maps to position 1, past the
            // Auto row.
            index++;
            if (bitrate.id == id) {
                break;
            }
        }
        return index;
    }

    protected DataType.IdBitrate getBitrate(int position) {
        // Position 0 is the Auto row; other positions are shifted down by one to index the list.
        return bitrates == null ? null : isAutoPosition(position) ? NO_BITRATE : bitrates.get(position - 1);
    }

    protected List<DataType.IdBitrate> filterBitrates(List<DataType.IdBitrate> list) {
        if (list == null) {
            return null;
        }

        if (displayMode == 0) {
            if (descending) {
                // Reversed on a copy so the caller's list keeps its order.
                list = new ArrayList<DataType.IdBitrate>(list);
                Collections.reverse(list);
            }
        } else {
            // Keep only the highest bitrate for each resolution.
            HashMap<String, DataType.IdBitrate> map = new HashMap<String, DataType.IdBitrate>(list.size() + 4);
            DataType.IdBitrate bitrate2;
            for (DataType.IdBitrate bitrate : list) {
                // Writes the alias onto the caller's bitrate objects, and getItemText then shows
                // it in place of the number.
                bitrate.alias = formatResolution(bitrate.resolution);
                bitrate2 = map.get(bitrate.resolution);
                if (bitrate2 == null) {
                    map.put(bitrate.resolution, bitrate);
                } else if (bitrate2.bitrate < bitrate.bitrate) {
                    map.put(bitrate.resolution, bitrate);
                }
            }

            list = new ArrayList<DataType.IdBitrate>(map.values());
            // HashMap values have no defined order, so sorting by bitrate restores an ascending
            // order before the optional reverse.
            Collections.sort(list, BITRATE_COMPARATOR);
            if (descending) {
                Collections.reverse(list);
            }

        }
        return list;
    }

    private String formatResolution(String resolution) {
        // Returns null, so the entry is shown by bitrate, when the resolution is empty or has no
        // "x".
        if (TextUtils.isEmpty(resolution) || !resolution.contains("x")) {
            return null;
        }

        String[] split = resolution.split("x");
        try {
            // The part after "x" is the height: "1920x1080" gives "1080P" and "3840x2160" gives
            // "UHD"; a height that is not a number is kept as is with "P" appended.
            if (Integer.parseInt(split[1]) > 1080) {
                return "UHD";
            }
        } catch (NumberFormatException ignore) {}

        return split[1] + "P";
    }

    protected static boolean isAutoPosition(int position) {
        return position == 0;
    }

    private static final Comparator<DataType.IdBitrate> BITRATE_COMPARATOR = new Comparator<DataType.IdBitrate>() {
        @Override
        public int compare(DataType.IdBitrate lhs, DataType.IdBitrate rhs) {
            // Null entries count as Integer.MIN_VALUE and so sort first.
            int left = lhs != null ? lhs.bitrate : Integer.MIN_VALUE;
            int right = rhs != null ? rhs.bitrate : Integer.MIN_VALUE;
            return left < right ? -1 : (left == right ? 0 : 1);
        }
    };

}
