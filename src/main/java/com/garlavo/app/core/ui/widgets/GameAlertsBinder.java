/*
 * Fills a container with one master item for a GameNotification. The item shows the notification's
 * name as a title, with one on/off switch under it for each non-null alert the notification
 * manager returns for the notification id. Flipping a switch writes the new state into that alert
 * and asks the manager to refresh. bindNotification clears the container first, so each call
 * replaces the previous content, and a null notification leaves the container empty.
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
import com.garlavo.app.core.notification.AirshipBaseApplication;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.notification.bean.impl.Alert;
import com.garlavo.notification.bean.impl.GameNotification;

import java.lang.reflect.Field;

public class GameAlertsBinder {

    private Context context;
    private ViewGroup container;
    private LayoutInflater inflater;

    public GameAlertsBinder(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        inflater = LayoutInflater.from(this.context);
    }

    public void bindNotification(GameNotification notification) {
        container.removeAllViews();
        addNotificationView(container, notification);
    }

    private void addNotificationView(ViewGroup container, GameNotification notification) {
        if (notification != null) {

            // The container is passed only for layout params; the item is attached at the end,
            // after its switches have been added.
            View itemView = inflater.inflate(R.layout.item_alerts_master, container, false);

            TextView title = (TextView) itemView.findViewById(R.id.item_alerts_title);
            title.setText(notification.getName());

            ViewGroup content = (ViewGroup) itemView.findViewById(R.id.item_alerts_content);

            // A null result leaves the item with its title and no switches.
            Alert[] alerts = AirshipBaseApplication.getNotificationManager().getAlerts(notification.getNotificationId());
            if (alerts != null) {
                for (Alert alert : alerts) {
                    if (alert != null)
                        addAlertSwitch(content, alert);
                }
            }

            container.addView(itemView);
        }
    }

    private void addAlertSwitch(ViewGroup container, final Alert alert) {
        if (alert != null) {
            View itemView = inflater.inflate(R.layout.item_alerts_switch, container, false);
            TextView name = (TextView) itemView.findViewById(R.id.item_alerts_name);
            SwitchCompat control = (SwitchCompat) itemView.findViewById(R.id.item_alerts_switch);
            // The on and off labels are localized config texts looked up on every switch built.
            control.setTextOn(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.on"));
            control.setTextOff(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.off"));
            applyTextSize(control);
            name.setText(alertName(alert));
            // The listener is attached only after setChecked, so showing the stored state never
            // calls switchOn or refresh. Only a later change of the switch updates the alert and
            // triggers a manager refresh.
            control.setOnCheckedChangeListener(null);
            control.setChecked(alert.isSwitchOn());
            control.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    alert.switchOn(isChecked);
                    AirshipBaseApplication.getNotificationManager().refresh();
                }
            });
            container.addView(itemView);
        }
    }

    /**
     * Sets the size of the switch's private text paint, reached by reflection, then requests
     * layout so the switch is measured again. getDeclaredField looks only at the runtime class
     * itself, so a subclass instance or a missing field ends in NoSuchFieldException, which is
     * printed and leaves the default size.
     */
    private void applyTextSize(SwitchCompat control) {
        Class<? extends SwitchCompat> clazz = control.getClass();
        try {
            Field field = clazz.getDeclaredField("mTextPaint");
            field.setAccessible(true);
            TextPaint textPaint = (TextPaint) field.get(control);
            textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.app_switch_default_text_size));
            control.requestLayout();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null alert gets an empty name.
     */
    private String alertName(Alert alert) {
        return alert == null ? "" : alert.getName();
    }
}
