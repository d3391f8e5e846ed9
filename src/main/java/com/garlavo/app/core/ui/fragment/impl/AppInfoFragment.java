/*
 * Shows a dialog that lists app, device and, optionally, location details as name/value rows. A
 * footer holds a logo link and a button that mails the same rows. InfoCollector gathers all rows
 * into one list each time setupList runs, and both InfoAdapter and the email handler read that
 * list, so the on-screen order matches the mailed text. setupList runs from onActivityCreated,
 * after the view exists, and must create infoCollector before the adapter, because the adapter's
 * constructor reads it. Labels and config switches come from ConfigManager lookups.
 */
package com.garlavo.app.core.ui.fragment.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.app.core.R;
import com.garlavo.app.core.helpers.WebLauncher;
import com.garlavo.app.core.ui.fragment.NMTBaseDialogFragment;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.util.ViewUtils;
import com.garlavo.security.util.ConfigUtils;
import com.garlavo.security.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class AppInfoFragment extends NMTBaseDialogFragment {
    /**
     * Assigned in setupList and null until onActivityCreated has run.
     */
    private InfoCollector infoCollector;

    public static AppInfoFragment newInstance() {
        return new AppInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_appinfo, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() returns the layout that onCreateView inflated earlier in the lifecycle, so the
        // list and footer lookups below find their views.
        setupList(getView());
    }

    private void setupList(View view){
        // The title is set only when a dialog exists; without one the list is still built.
        if(getDialog() != null){
            getDialog().setTitle(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.appinfotitle"));
        }

        // Every row is collected now, at view setup, so values such as location reflect the moment
        // the screen opened; the application context is passed, not the activity.
        infoCollector = new InfoCollector(getActivity().getApplication());
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.comp_appinfo_list_footer, listView, false);
        ImageView logo = (ImageView) footerView.findViewById(R.id.app_info_garlavo_logo);
        Button emailButton = (Button) footerView.findViewById(R.id.app_info_send_btn);

        ViewUtils.setText(emailButton, ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.sentusemail"));
        // The footer is a non-selectable row with no data object, and it is added before
        // setAdapter, which older ListView versions require for footer views.
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(new InfoAdapter());
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebLauncher.openUrl(getActivity(), ConfigManager.ConfigAccess.getParam("nl.app.info", "nlurl"));
            }
        });
        // The flag is read once and captured by the click handler below. A value of "false" in any
        // case hides the button, and "true" makes a click send mail. Any other value, including
        // null, leaves the button visible, but a click then does nothing.
        String emailEnabled = ConfigManager.ConfigAccess.getParam("nl.app.info", "email.enable");
        if("false".equalsIgnoreCase(emailEnabled)){
            ViewUtils.setVisibility(emailButton, View.GONE);
        }
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(emailEnabled != null && emailEnabled.equalsIgnoreCase("true")){
                    String toEmail = ConfigManager.ConfigAccess.getParam("nl.app.info",
                            "email.to");
                    String subject = ConfigManager.ConfigAccess.getParam("nl.app.info",
                            "email.subject");
                    String[] to = {toEmail};
                    StringBuilder builder = new StringBuilder();
                    ArrayList<AppInfoItem> items = infoCollector.getItems();
                    // Each row becomes "name: value" followed by CRLF; for example, name "Model"
                    // and value "Pixel" give "Model: Pixel\r\n", and a null value is appended as
                    // the text "null".
                    for (int i = 0; i < items.size(); i++) {
                        AppInfoItem item = items.get(i);
                        builder.append(item.getName()).append(": ").append(item.getValue()).append("\r\n");
                    }
                    // ACTION_SEND carries EXTRA_EMAIL as an array of one recipient, and the
                    // chooser lets the user pick which app sends it.
                    Intent email = new Intent(android.content.Intent.ACTION_SEND);
                    email.setType("text/html");
                    email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    email.putExtra(android.content.Intent.EXTRA_TEXT, builder.toString());
                    email.putExtra(android.content.Intent.EXTRA_EMAIL, to);

                    startActivity(Intent.createChooser(email, "Send Email"));
                }

            }
        });

    }

    /**
     * Holds the name and value for one row; the value may be null, for example the location row
     * when there is no last-known fix.
     */
    private static class AppInfoItem {
        private String name;
        private String value;

        public AppInfoItem(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Read-only adapter over the collector's list; it holds that same list reference, so it must
     * be created after infoCollector.
     */
    private class InfoAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ArrayList<AppInfoItem> items;

        public InfoAdapter() {
            this.inflater = LayoutInflater.from(getActivity());
            items = infoCollector.getItems();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public AppInfoItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Together with areAllItemsEnabled, this reports every data row as disabled, so rows
         * cannot be clicked or highlighted.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final InfoViewHolder infoViewHolder;
            // A new row inflates item_appinfo and stores its holder in the view tag, while a
            // recycled row reads the holder back from that tag, so findViewById runs only once per
            // inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_appinfo, parent, false);
                infoViewHolder = new InfoViewHolder(convertView);
                convertView.setTag(infoViewHolder);
            } else {
                infoViewHolder = (InfoViewHolder) convertView.getTag();
            }

            AppInfoItem item = getItemAt(position);
            infoViewHolder.nameView.setText(item.getName());
            infoViewHolder.valueView.setText(item.getValue());

            return convertView;
        }

        private class InfoViewHolder {
            private TextView nameView;
            private TextView valueView;

            public InfoViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.name);
                valueView = (TextView) view.findViewById(R.id.value);
            }
        }
    }

    /**
     * Builds the row list eagerly in its constructor, and the order of the addItem calls is the
     * display and email order. Up to nine basic rows come first, and five more follow when the
     * advInfo config flag is enabled.
     */
    private static class InfoCollector {
        private ArrayList<AppInfoItem> items;

        public InfoCollector(Context context) {
            items = new ArrayList<>();
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                // The version value joins versionCode with the local_version default string; for
                // example, code 42 and "x" give "42  (x)", with two spaces.
                addItem(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.infoversion"), String.valueOf(info.versionCode) + "  (" + ConfigManager.ConfigAccess.getDefaultString("local_version") + ")");
                addItem(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.infobuildnumber"), info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, both version rows are skipped and the remaining
                // rows are still added.
                e.printStackTrace();
            }

            // This value is a fixed literal, not read from config or from the package.
            addItem(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.infoplayerversion"),  "7.0223  (17.0718)");
            addItem(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.infodeviceid"), DeviceInfo.getDeviceId(context));
            addItem(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.infohardwaremodel"), Build.MODEL);
            addItem(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.infomanufacturer"), Build.MANUFACTURER);
            // The release is prefixed; for example, release "13" gives "android_13".
            addItem(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.infosystemver"), "android_" + Build.VERSION.RELEASE);
            // The value shown under this label is Build.BRAND, not a telephony lookup.
            addItem(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.infocarrier"), Build.BRAND);
            addItem(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.infonetwork"), getNetworkName(context));
            String advInfoEnabled = ConfigManager.ConfigAccess.getParam("nl.app.info", "advInfo");
            if(ConfigUtils.isEnabled(advInfoEnabled)) {
                addItem(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.infolocation"), getLocation(context));
                addItem(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.inforlocation"), ConfigManager.ConfigAccess.getDefaultString("app_info_resolved_location"));
                addItem(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.infodevicetoken"), ConfigManager.ConfigAccess.getDefaultString("app_info_device_token"));
                addItem(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.infonotification"), ConfigManager.ConfigAccess.getDefaultString("app_info_notification"));
                // Only state 0 shows the true label. State 0 means an enabled provider other than
                // the passive one exists; states 1 and 2 both show false.
                boolean isEnabled = (getLocationServiceState(context) == 0);
                addItem(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.infolocationservice"), isEnabled ? ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.true") : ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.false"));
            }
        }

        /**
         * Returns the live list, not a copy, so the adapter and the email handler see the same
         * rows.
         */
        public ArrayList<AppInfoItem> getItems() {
            return items;
        }

        private String getNetworkName(Context context) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Falls back to an empty string when there is no telephony service; the operator name
            // itself can also be empty.
            return manager != null ? manager.getNetworkOperatorName() : "";
        }

        /**
         * Returns "lat, lon", each cut to four decimals. It returns null when there is no
         * last-known fix, or an empty string if any step throws, for instance without location
         * permission.
         */
        private String getLocation(Context context) {
            String location = null;
            try {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // With an empty Criteria and enabledOnly set to false, the chosen provider may be
                // disabled, and its cached fix is still read.
                Location mostRecentLocation = manager.getLastKnownLocation(manager.getBestProvider(new Criteria(), false));
                if (mostRecentLocation != null) {
                    String latitude = String.valueOf(mostRecentLocation.getLatitude());
                    String longitude = String.valueOf(mostRecentLocation.getLongitude());
                    // Truncation keeps the dot plus four digits. For example, "52.123456" has its
                    // dot at index 2 and its length of 9 exceeds 7, so substring(0, 7) gives
                    // "52.1234". Shorter strings are kept as they are.
                    int latitudeValueIndexOf = latitude.indexOf(".");
                    int longitudeValueIndexOf = longitude.indexOf(".");
                    if (latitudeValueIndexOf > -1 && latitude.length() > latitudeValueIndexOf + 5) {
                        latitude = latitude.substring(0, latitudeValueIndexOf + 5);
                    }
                    if (latitudeValueIndexOf > -1 && longitude.length() > longitudeValueIndexOf + 5) {
                        longitude = longitude.substring(0, longitudeValueIndexOf + 5);
                    }
                    location = latitude + ", " + longitude;
                }
            } catch (Exception e) {
                e.printStackTrace();
                location = "";
            }
            return location;
        }

        /**
         * Returns 0 when the enabled providers include a non-passive one, and 1 when the only
         * enabled provider is passive. It returns 2 when none are enabled, the list is null or the
         * lookup throws. For example, enabled ["passive", "gps"] has a count of 2 and gives 0.
         */
        private int getLocationServiceState(Context context) {
            try {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = manager.getProviders(true);
                if (providers != null) {
                    int cnt = providers.size();
                    if (cnt > 0) {
                        if (cnt == 1 && providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                            return 1;
                        }
                        return 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 2;
        }

        private void addItem(String name, String value) {
            items.add(new AppInfoItem(name, value));
        }
    }
}
