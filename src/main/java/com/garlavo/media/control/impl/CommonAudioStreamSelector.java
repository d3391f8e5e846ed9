/*
 * Lists the available audio streams as selectable items, showing each language's name or a
 * formatted title, and tracks which stream ID is selected. The player pushes the stream list and
 * the selected ID through setAudioStreams, which maps the ID to a list position. A user click
 * selects that position and reports the chosen language to the change listener.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType;

import java.util.List;

/**
 * Default implementation of selector that selects audio stream.
 */
public class CommonAudioStreamSelector extends CommonListSelector implements VideoController.AudioStreamSelector {

    private List<DataType.IdLanguage> languages;

    /**
     * Holds a stream ID, not a list position; indexOfId converts it for setSelection.
     */
    private int selectedId;

    private AudioStreamChangeListener changeListener;

    private String titleFormat;

    public CommonAudioStreamSelector(Context context) {
        super(context);
        init(context, null);
    }

    public CommonAudioStreamSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        loadAttributes(context, attrs);

        // Disabled at the beginning.
        setEnabled(false);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.M_CommonAudioStreamSelector, 0, 0);
            String value = array.getString(R.styleable.M_CommonAudioStreamSelector_m_titleFormat);
            if (value != null) {
                titleFormat = value;
            }
            array.recycle();
        }
    }

    @Override
    public void reset() {
        // Clears the list but keeps the current ID, so whether items refresh depends only on the
        // list reference changing.
        setAudioStreams(null, selectedId);
    }

    @Override
    public void setAudioStreams(List<DataType.IdLanguage> list, int id) {
        boolean needsUpdate = false;

        // Lists are compared by reference, so passing the same list object with changed contents
        // and the same ID does not refresh the items.
        if (languages != list) {
            languages = list;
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
    public void setOnAudioStreamChangeListener(AudioStreamChangeListener listener) {
        changeListener = listener;
    }

    @Override
    protected int getCount() {
        return languages != null ? languages.size() : 0;
    }

    @Override
    protected CharSequence getItemText(int position) {
        DataType.IdLanguage language = getLanguage(position);
        // titleFormat receives the ID first and the name second; for example "%2$s (%1$d)" with ID
        // 2 and name English gives "English (2)".
        return titleFormat != null ? String.format(titleFormat, language.id, language.name) : language.name;
    }

    @Override
    protected CharSequence getItemDescription(int position) {
        return null;
    }

    @Override
    protected void onItemClick2(int position) {
        super.onItemClick2(position);

        // The selection is updated before the listener runs, so the list already shows the new
        // choice when the listener is notified.
        setSelection(position);
        refreshItems();

        if (languages != null) {
            DataType.IdLanguage language = getLanguage(position);
            if (language != null && changeListener != null) {
                // Notifies the change listener, if one has been set.
                changeListener.onAudioStreamChanged(language);
            }
        }
    }

    public void setTitleFormat(String titleFormat) {
        // Redraws at once so the new title format applies to the existing items.
        this.titleFormat = titleFormat;
        refreshItems();
    }

    protected int indexOfId(int id) {
        // Counts the streams before the first match; when no stream has the ID the result is the
        // list size, and with a null list it is 0.
        int index = 0;
        if (languages != null) {
            for (DataType.IdLanguage language : languages) {
                if (language.id != id) {
                    index++;
                } else {
                    break;
                }
            }
        }
        return index;
    }

    protected DataType.IdLanguage getLanguage(int position) {
        return languages == null ? null : languages.get(position);
    }

}
