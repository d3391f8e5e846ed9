/*
 * Builds a screen of single-choice lists for test configuration. Each non-null group in the
 * ConfigManager configuration source becomes a titled section with a "Default" choice plus one
 * choice per non-null endpoint. Clicking a choice checks it, unchecks the group's previous choice
 * and stores the choice through setTestingValue under the group id. While a section is built, any
 * choice that isTestingValue reports as current is clicked in code, so the stored selection shows
 * as checked. listContainer is set in onViewCreated and must exist before loadGroups runs from
 * onActivityCreated.
 */
package com.garlavo.app.core.ui.fragment.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.app.core.R;
import com.garlavo.app.core.ui.fragment.NMTBaseFragment;
import com.garlavo.engine.application.config.Configuration2.Endpoint;
import com.garlavo.engine.application.config.Configuration2.NamedMap;
import com.garlavo.engine.application.config2.ConfigManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class TestingFragment extends NMTBaseFragment{

    private LinearLayout listContainer;
    /**
     * Keeps one TestingGroup per section, and each group keeps its own selectedItem.
     */
    private ArrayList<TestingGroup> groups = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_testing, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listContainer = (LinearLayout) view.findViewById(R.id.list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadGroups();
    }

    private void loadGroups() {
        // The local name shadows the field, hence this.groups below; entries are untyped, and each
        // value is cast to NamedMap.
        NamedMap groups = ConfigManager.getInstance().getConfigurationSource();
        if (groups == null) return;

        Set<Map.Entry> entries = groups.entrySet();
        for (Map.Entry entry : entries) {
            NamedMap value = (NamedMap) entry.getValue();
            if (value == null) continue;
            this.groups.add(new TestingGroup(listContainer, value));
        }
    }

    private class TestingGroup {
        private ViewGroup container;
        private NamedMap<NamedMap<Endpoint>> group;
        private ViewGroup contentList;
        private CheckedTextView selectedItem;

        public TestingGroup(ViewGroup container, NamedMap<NamedMap<Endpoint>> group) {
            this.container = container;
            this.group = group;
            buildGroup();
        }

        private void buildGroup() {
            View childView = getActivity().getLayoutInflater().inflate(R.layout.comp_testing_group, container, false);
            container.addView(childView);

            contentList = (ViewGroup) childView.findViewById(R.id.content_list);
            ((TextView) childView.findViewById(R.id.group_title)).setText(group.getName());

            // The Default choice has a null key, so selecting it stores null as the group's
            // testing value.
            addItem(null, "Default");

            Set<Map.Entry<String, NamedMap<Endpoint>>> endpoints = group.entrySet();
            for (Map.Entry<String, NamedMap<Endpoint>> entry : endpoints) {
                NamedMap<Endpoint> endpoint = entry.getValue();
                if (endpoint == null) continue;

                // A one-pixel divider comes before every endpoint row, including the first, so it
                // also separates Default from the endpoints.
                View div = new View(getActivity());
                div.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                div.setBackgroundResource(R.drawable.testing_item_div);
                contentList.addView(div);

                addItem(endpoint.getId(), endpoint.getName());
            }
        }

        private CheckedTextView addItem(String key, String name) {
            final CheckedTextView item = (CheckedTextView) getActivity().getLayoutInflater().inflate(R.layout.item_testing, contentList, false);
            item.setText(name);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking an already checked item does nothing, so once any choice is
                    // selected the group keeps exactly one; because selectedItem is per group,
                    // other sections are not touched.
                    if (!item.isChecked()) {
                        if(selectedItem != null) {
                            selectedItem.toggle();
                        }

                        selectedItem = item;
                        item.toggle();

                        ConfigManager.getInstance().setTestingValue(group.getId(), key);
                    }
                }
            });

            contentList.addView(item);

            if (ConfigManager.getInstance().isTestingValue(group.getId(), key)) {
                // performClick runs the listener above, which checks the item and also writes the
                // same value back through setTestingValue. If more than one item matches, the last
                // one built ends up checked.
                item.performClick();
            }

            return item;
        }
    }
}
