/*
 * Shows a navigation menu whose rows are the children of a ConfigNode passed in through the
 * fragment arguments and resolved through MenuManager. MenuManager and APIManager listeners are
 * registered once the view exists and unregistered in onDestroyView; they rebuild the list when
 * the menu changes and redraw the sign-in row when device linking changes. A row shows as checked
 * when it is the selected node or one of its ancestors. Clicks go to the host's MenuItemListener,
 * except the sign-in row while linked, which opens SettingsFragment in place of the current page.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.ui.adapter.InflatingRecyclerAdapter;
import com.garlavo.app.core.ui.adapter.ListRecyclerAdapter;
import com.garlavo.app.core.ui.widgets.RecyclerViewHolder;
import com.garlavo.app.template.R;
import com.garlavo.app.template.application.launch.MenuManager;
import com.garlavo.app.template.ui.activity.impl.MainActivity;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.engine.application.config.ConfigNode;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.util.FragmentUtils;
import com.garlavo.engine.ui.util.ViewUtils;

import java.util.List;

public class MenuFragment extends TigoBaseFragment
{
    public static MenuFragment newInstance(ConfigNode items)
    {
        MenuFragment fragment = new MenuFragment();
        Bundle arguments = new Bundle();
        // The node travels as a Serializable under this key; onViewCreated reads it back with the
        // same key.
        arguments.putSerializable("com.garlavo.app.core.ui.fragment.impl.MenuFragment.intent.extra.MENU_LIST", items);
        fragment.setArguments(arguments);
        return fragment;
    }

    private RecyclerViewHolder menuView;
    private MenuItemListener listener;
    private ConfigNode menu;
    private ConfigNode selectedItem;
    private APIManager.OnDeviceLinkingChangedListener linkingListener;

    /**
     * Resolves the stored menu again through the manager and redraws it, so the list follows
     * dynamic menu changes.
     */
    private final MenuManager.OnDynamicMenuChangedListener menuChangeListener = new MenuManager.OnDynamicMenuChangedListener()
    {
        @Override
        public void onMenuChanged(MenuManager manager, ConfigNode dynamicItems)
        {
            showMenu(manager.findMenuItem(menu));
        }
    };

    private MenuAdapter adapter;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must implement MenuItemListener for clicks to be reported; a null host makes
        // normal clicks do nothing.
        listener = FragmentUtils.findHost(this, MenuItemListener.class);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Must run before showMenu, which needs the adapter that initViews sets on menuView.
        initViews(view);

        MenuManager menu = MenuManager.getInstance();
        menu.registerListener(menuChangeListener);
        // The argument node is passed through MenuManager.findMenuItem before its children are
        // shown.
        showMenu(menu.findMenuItem((ConfigNode) getArguments().getSerializable("com.garlavo.app.core.ui.fragment.impl.MenuFragment.intent.extra.MENU_LIST")));

        registerLinkingListener();
    }

    /**
     * Both callbacks redraw just the sign-in row, whose title depends on linking state; the bounds
     * check covers the -1 returned when the menu has no sign-in row.
     */
    private void registerLinkingListener()
    {
        linkingListener = new APIManager.OnDeviceLinkingChangedListener()
        {
            @Override
            public void onDeviceLinkingChanged(boolean newStatus, String provider)
            {
                if(null != adapter)
                {
                    int position = adapter.findSigninPosition();
                    if(position >= 0 && position < adapter.getItemCount())
                        adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onSessionKickoff()
            {
                if(null != adapter)
                {
                    int position = adapter.findSigninPosition();
                    if(position >= 0 && position < adapter.getItemCount())
                        adapter.notifyItemChanged(position);
                }
            }
        };

        // Paired with the unregister call in onDestroyView; both listeners live only as long as
        // the view.
        APIManager.getDefault().registerOnDeviceLinkingChangedListener(linkingListener);
    }

    private void initViews(View v)
    {
        adapter = new MenuAdapter(getActivity());
        menuView = new RecyclerViewHolder(v);
        menuView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        MenuManager.getInstance().unregisterListener(menuChangeListener);
        APIManager.getDefault().unregisterOnDeviceLinkingChangedListener(linkingListener);
        linkingListener = null;
    }

    /**
     * The sign-in row never becomes the selection, and re-selecting the same node does nothing;
     * silent updates the state without redrawing.
     */
    public void selectItem(ConfigNode item, boolean silent)
    {
        if (!TextUtils.equals(item.getName(), "kSignin") && selectedItem != item)
        {
            selectedItem = item;
            if (!silent)
                menuView.notifyDataChanged();
        }
    }

    private void showMenu(ConfigNode items)
    {
        this.menu = items;
        // A null node or one without children passes null to setItems.
        if (menuView.getAdapter() != null)
        {
            List<ConfigNode> children = (items != null ? items.getChildren() : null);
            ((MenuAdapter) menuView.getAdapter()).setItems(children);
        }
    }

    /**
     * Walks from the selected node up through its parents. Example: if the selection is C, child
     * of B, child of A, then A, B and C all count as selected, while a sibling of C does not.
     */
    private boolean isSelected(ConfigNode item)
    {
        ConfigNode temp = selectedItem;
        boolean found = false;
        while (temp != null)
        {
            found = temp == item;
            if (found)
            {
                break;
            }
            temp = temp.getParent();
        }
        return found;
    }

    private final class MenuAdapter extends ListRecyclerAdapter
    {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
        {
            bindHolder((MenuItemViewHolder) holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
        {
            return createHolder(parent, type);
        }

        MenuAdapter(Context context)
        {
            super(context);
        }

        @Override
        public int getItemViewType(int i)
        {
            // Separator nodes get their own view type so they use the separator layout.
            return typeOf((ConfigNode) getItem(i));
        }

        public MenuItemViewHolder createHolder(ViewGroup parent, int type)
        {
            MenuItemViewHolder vh = new MenuItemViewHolder(getInflater(), parent, layoutForType(type));
            vh.setListener(itemClickListener);
            return vh;
        }

        /**
         * Returns the index of the first node named "kSignin", or -1 when there is none or no list
         * is set.
         */
        public int findSigninPosition()
        {
            List<ConfigNode> items = getItems();
            if(null != items)
            {
                for (int i = 0; i < items.size(); i++)
                {
                    ConfigNode item = items.get(i);
                    if(null != item && TextUtils.equals(item.getName(), "kSignin"))
                        return i;
                }
            }
            return -1;
        }

        static final int TYPE_MENU_ITEM = 0;
        static final int TYPE_MENU_SEPARATOR = 1;

        public void bindHolder(MenuItemViewHolder holder, int i)
        {
            ConfigNode item = (ConfigNode) getItem(i);
            holder.setData(item);
            holder.setChecked(isSelected(item));

            // Separator layouts may lack a title or image view, so each is checked before use.
            if (holder.titleView != null)
            {
                // While a device is linked the sign-in row shows the linking user name; three
                // exact codes are swapped for localized names, any other value is shown as it is.
                if(TextUtils.equals(item.getName(), "kSignin") && APIManager.getDefault().isDeviceLinking())
                {
                    String linkingUser = APIManager.getDefault().getLinkingUserName();
                    if(TextUtils.equals("tigoh", linkingUser))
                        linkingUser = ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.mvpdhomename");
                    else if(TextUtils.equals("tigom", linkingUser))
                        linkingUser = ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.mvpdmobilename");
                    else if(TextUtils.equals("tigoo", linkingUser))
                        linkingUser = ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.mvpdothername");
                    ViewUtils.setText(holder.titleView, linkingUser);
                    ViewUtils.setVisible(holder.titleView, true);
                }
                else {
                    // A null title hides the text view instead of leaving stale text from a
                    // recycled row.
                    CharSequence data = MenuManager.getInstance().getMenuTitle(item);

                    ViewUtils.setText(holder.titleView, data);
                    ViewUtils.setVisible(holder.titleView, data != null);
                }
            }

            if (holder.imageView != null)
            {
                MenuManager.getInstance().loadMenuIcon(item, holder.imageView);
            }
            // do not show indicator for menu item without children.
            ViewUtils.setVisible(holder.forwardIndicator, item.getChildren() != null ? true : false);
        }

        /**
         * Any configuration other than SEPARATOR, including null, gives a normal menu item.
         */
        private int typeOf(ConfigNode menuItem)
        {
            return (menuItem.getConfiguration() != ConfigNode.NodeType.SEPARATOR) ? TYPE_MENU_ITEM
                    : TYPE_MENU_SEPARATOR;
        }

        private int layoutForType(int type)
        {
            return type == TYPE_MENU_ITEM ? R.layout.item_menu : R.layout.item_menu_separator;
        }

    }

    /**
     * Looks up its views once at creation; a view absent from the layout stays null, which
     * bindHolder checks for.
     */
    private static final class MenuItemViewHolder extends ListRecyclerAdapter.DataViewHolder<ConfigNode>
    {
        final TextView titleView;
        final ImageView imageView;
        final View forwardIndicator;

        MenuItemViewHolder(LayoutInflater inflater, ViewGroup parent, int layout)
        {
            super(inflater, parent, layout);
            titleView = (TextView) itemView.findViewById(R.id.title);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            forwardIndicator = itemView.findViewById(R.id.indicator_forward);
        }

    }

    private final InflatingRecyclerAdapter.OnItemClickListener itemClickListener = new InflatingRecyclerAdapter.OnItemClickListener()
    {
        @Override
        public void onItemClick(InflatingRecyclerAdapter.ClickableViewHolder holder, View v)
        {
            ConfigNode entry = ((MenuItemViewHolder) holder).getData();
            // The sign-in row while linked opens settings directly, and the host is not told.
            if(entry != null && TextUtils.equals(entry.getName(), "kSignin") && APIManager.getDefault().isDeviceLinking())
            {
                SettingsFragment fragment = new SettingsFragment();
                FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces whatever is in fragment_page and adds it to the named back stack, so
                // Back returns to the previous page.
                fm.replace(R.id.fragment_page, fragment);
                fm.addToBackStack("com.garlavo.app.core.ui.composite.FragmentNavigationComposite.back_stack.PRIMARY");
                fm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fm.commit();
                // The drawer is closed only when the host activity is a MainActivity.
                if(getActivity() instanceof MainActivity)
                {
                    ((MainActivity)getActivity()).closeDrawer();
                }

            }
            else if (listener != null)
            {
                // Always reports true for userClicked, since this path is reached only from a
                // click.
                listener.onMenuItemSelected(((MenuItemViewHolder) holder).getData(), true);
            }
        }
    };

    public interface MenuItemListener
    {
        void onMenuItemSelected(ConfigNode item, boolean userClicked);
    }

}
