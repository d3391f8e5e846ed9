/*
 * Fills a container with switchable alert rows followed by either team or game notification
 * sections, each section inflated from the same master layout with a localized title. Alert
 * switches save their state through AlertsManager; notification rows are slide-menu items whose
 * index 0 menu action removes the notification and saves, and whose content click goes to the
 * listener, throttled by one click timestamp shared by all rows. Each populate call clears the
 * container first, so calling it again rebuilds the whole list.
 */
package com.garlavo.app.core.ui.widgets;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlavo.app.core.R;
import com.garlavo.app.core.notification.AlertsManager;
import com.garlavo.app.core.ui.fragment.impl.AlertsFragment;
import com.garlavo.app.core.ui.widget.NLSlideMenuLayout;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.application.config2.DateManager;
import com.garlavo.engine.ui.util.ViewUtils;
import com.garlavo.notification.bean.impl.Alert;
import com.garlavo.notification.bean.impl.GameNotification;
import com.garlavo.notification.bean.impl.TeamNotification;

import java.lang.reflect.Field;
import java.util.Date;

public class AlertsListBuilder {

    protected LayoutInflater inflater;
    protected AlertsFragment.AlertListener listener;

    /**
     * Target of populate; all its children are removed on every populate call.
     */
    private ViewGroup container;

    /** Time of the last handled content click; clicks within 1000 ms of it are ignored. **/
    private long lastClickTime;

    /**
     * Besides creating the inflater, used only to read the switch text size in styleSwitch.
     */
    private Context context;

    public AlertsListBuilder(Context context, ViewGroup container,  AlertsFragment.AlertListener listener){
        this.context = context;
        this.listener = listener;
        this.container = container;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void populate(Alert[] alerts, TeamNotification[] notifications){
        // Clearing first keeps repeated calls from stacking duplicate sections.
        container.removeAllViews();
        addAlertsSection(container, alerts);
        // The team section is skipped only when the followMyTeam setting reads exactly "false"; a
        // missing value still shows it.
        String enabled = ConfigManager.getInstance().getParam("nl.app.settings", "followMyTeam");
        if(!String.valueOf(false).equals(enabled)){
            addTeamSection(container, notifications);
        }
    }

    public void populate(Alert[] alerts, GameNotification[] notifications){
        container.removeAllViews();
        addAlertsSection(container, alerts);
        // Game sections have no setting check.
        addGameSection(container, notifications);
    }

    private void addAlertsSection(ViewGroup parent, Alert[] alerts){
        // A null array adds no section, but an empty array still adds a titled section with no
        // rows, unlike the game section.
        if(alerts!=null){
            View alertsSection = inflater.inflate(R.layout.item_alerts_master, parent, false);
            ((TextView)alertsSection.findViewById(R.id.item_alerts_title)).setText(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.globalalerts"));
            ViewGroup contentHolder = (ViewGroup) alertsSection.findViewById(R.id.item_alerts_content);
            for(Alert alert : alerts){
                // Null entries are skipped here as well as inside addAlertItem.
                if(alert !=null) {
                    addAlertItem(contentHolder, alert);
                }
            }
            parent.addView(alertsSection);
        }
    }

    protected void addGameSection(ViewGroup parent, GameNotification[] alerts){
        // Null or empty arrays add nothing.
        if(alerts!=null && alerts.length>0){
            View alertsSection = inflater.inflate(R.layout.item_alerts_master, parent, false);
            ((TextView)alertsSection.findViewById(R.id.item_alerts_title)).setText(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.game.alerts"));
            ViewGroup contentHolder = (ViewGroup) alertsSection.findViewById(R.id.item_alerts_content);
            for(GameNotification alert : alerts){
                // Null entries are skipped inside addGameItem.
                addGameItem(contentHolder, alert);
            }
            parent.addView(alertsSection);
        }
    }

    protected void addGameItem(ViewGroup parent, final GameNotification notification)
    {
        if(notification != null)
        {
            View itemView = inflater.inflate(R.layout.item_alerts_indicator_game, parent, false);
            ViewUtils.setText(itemView.findViewById(R.id.notification_operation_delete), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.delete"));
            TextView name = (TextView)itemView.findViewById(R.id.item_alerts_name);
            name.setText(notification.getName());
            final TextView startTime = (TextView)itemView.findViewById(R.id.item_start_time);
            NLSlideMenuLayout menuLayout = (NLSlideMenuLayout)itemView.findViewById(R.id.item_alerts_indicator_menu_layout);
            // The listener captures notification, so each row acts on its own item.
            menuLayout.setSlideMenuLayoutListener(new NLSlideMenuLayout.SlideMenuListener() {
                @Override
                public void onItemClick(int index) {
                    switch (index) {
                        case 0:
                            // Index 0 removes the notification and saves the store before telling
                            // the listener; other indexes do nothing.
                            AlertsManager.getInstance().removeGameNotification(notification);
                            AlertsManager.getInstance().save();
                            if (listener != null) {
                                listener.onGameNotificationUpdated(notification);
                            }
                            break;
                    }
                }

                @Override
                public void onContentClick() {
                    if (listener != null) {
                        long curTime = System.currentTimeMillis();
                        // lastClickTime is shared by every row in this builder, so a click on any
                        // row is measured against the last accepted one: accepted at 5000, a click
                        // at 5800 is ignored and one at 6000 passes.
                        if (curTime - lastClickTime >= 1000) {
                            lastClickTime = curTime;
                            listener.onGameNotification(notification);
                        }
                    }
                }
            });

            // Start times of zero or less hide the label.
            if(notification.getStartTime() > 0)
            {
                startTime.setVisibility(View.VISIBLE);
                startTime.setText(formatTime(notification.getStartTime()));
            }
            else
            {
                startTime.setVisibility(View.GONE);
            }
            parent.addView(itemView);
        }
    }

    private String formatTime(long time)
    {
        String fullDateFormat = "dd/MM/yyyy hh:mm a";
        String tzFormat = ConfigManager.getInstance().getDefaultString("timezone_abbr_format");
        // A trailing space is added to the pattern, so the formatted date ends in a space, and the
        // timezone abbreviation format is concatenated after formatting as plain text.
        String date = DateManager.DateFacade.formatDate(new Date(time), fullDateFormat + " ") + tzFormat;
        if(date == null)
        {
            date = "";
        }
        else
        {
            // Uppercasing covers the whole string, including the am/pm marker and the appended
            // timezone text.
            date = date.toUpperCase();
        }
        return date;
    }

    protected void addTeamSection(ViewGroup parent, final TeamNotification[] alerts){
        // Unlike the game section, an empty array still adds the titled section.
        if(alerts!=null){
            View teamSection = inflater.inflate(R.layout.item_alerts_master, parent, false);
            ((TextView)teamSection.findViewById(R.id.item_alerts_title)).setText(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.teamalerts"));
            ViewGroup contentHolder = (ViewGroup) teamSection.findViewById(R.id.item_alerts_content);
            for(TeamNotification alert : alerts){
                addTeamItem(contentHolder, alert);
            }
            parent.addView(teamSection);
        }
    }

    protected void addTeamItem(ViewGroup parent, final TeamNotification notification){
        if(notification != null) {
            View item = inflater.inflate(R.layout.item_alerts_indicator_team, parent, false);
            ViewUtils.setText(item.findViewById(R.id.notification_operation_delete), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.delete"));
            TextView name = (TextView)item.findViewById(R.id.item_alerts_name);
            name.setText(notification.getName());
            NLSlideMenuLayout menuLayout = (NLSlideMenuLayout)item.findViewById(R.id.item_alerts_indicator_menu_layout);
            menuLayout.setSlideMenuLayoutListener(new NLSlideMenuLayout.SlideMenuListener() {
                @Override
                public void onItemClick(int index) {
                    switch (index) {
                        // Team deletion removes and saves but, unlike game rows, does not notify
                        // the listener.
                        case 0:
                            AlertsManager.getInstance().removeTeamNotification(notification);
                            AlertsManager.getInstance().save();
                            break;
                    }
                }

                @Override
                public void onContentClick() {
                    if (listener != null) {
                        long curTime = System.currentTimeMillis();
                        if (curTime - lastClickTime >= 1000) {
                            lastClickTime = curTime;
                            listener.onTeamNotification(notification);
                        }
                    }
                }
            });
            parent.addView(item);
        }
    }

    private void addAlertItem(ViewGroup parent, final Alert alert){
        if(alert != null) {
            View item = inflater.inflate(R.layout.item_alerts_switch, parent, false);
            TextView name = (TextView)item.findViewById(R.id.item_alerts_name);
            SwitchCompat checkButton = (SwitchCompat)item.findViewById(R.id.item_alerts_switch);
            // The on/off labels come from localized config text; styleSwitch then resizes them.
            checkButton.setTextOn(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.on"));
            checkButton.setTextOff(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.off"));

            styleSwitch(checkButton);

            name.setText(getAlertName(alert));
            // Clearing the listener first keeps the initial setChecked from firing a change and
            // saving.
            checkButton.setOnCheckedChangeListener(null);
            checkButton.setChecked(alert.isSwitchOn());
            checkButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle updates the alert and saves through AlertsManager at once.
                    alert.switchOn(isChecked);
                    AlertsManager.getInstance().save();
                }
            });
            parent.addView(item);
        }
    }

    // Sets the on/off label text size through the switch's private text paint.
    private void styleSwitch(SwitchCompat checkButton) {
        Class clazz = checkButton.getClass();
        Field field = null;
        try {
            // The field is looked up on the runtime class, and getDeclaredField ignores inherited
            // fields, so a SwitchCompat subclass throws NoSuchFieldException and keeps its default
            // size.
            field = clazz.getDeclaredField("mTextPaint");
            field.setAccessible(true);
            TextPaint textPaint = (TextPaint) field.get(checkButton);
            textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.app_switch_default_text_size));
            // Asks the switch to remeasure with the new text size.
            checkButton.requestLayout();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private String getAlertName(Alert alert)
    {
        // A null alert yields an empty name; a null name from the alert passes through.
        String name = "";
        if(alert != null)
        {
            name = alert.getName();
        }
        return name;
    }


}
