/*
 * Keeps a notification service's teams, games and their alerts in one MasterAlert and persists it
 * through the data provider from NotificationImplBase. initialize builds the provider and asks it
 * to read. onRead then takes the stored MasterAlert if there is one, merges the current alert
 * config into it, writes it back and fires the init callback once. Team and game changes edit the
 * MasterAlert maps, which are keyed by notification id, and then call every registered change
 * listener. refresh writes the MasterAlert again, and the getters return new arrays built from the
 * map values.
 */
package com.garlavo.notification.impl;

import android.content.Context;

import com.garlavo.notification.NotificationService;
import com.garlavo.notification.bean.AlertConfig;
import com.garlavo.notification.bean.MasterAlert;
import com.garlavo.notification.bean.NotificationConfig;
import com.garlavo.notification.bean.impl.Alert;
import com.garlavo.notification.bean.impl.GameNotification;
import com.garlavo.notification.bean.impl.TeamNotification;
import com.garlavo.notification.log.Logger2;
import com.garlavo.notification.log.NotificationLogger;
import com.garlavo.notification.provider.DataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class NotificationImplementerBase extends NotificationImplBase
        implements DataProvider.ReadListener, DataProvider.WriteListener, NotificationService {

    private static Logger2 logger;
    private static Logger2 getLogger(){
        if(logger == null){
            logger = new NotificationLogger(NotificationImplementerBase.class.getSimpleName());
        }
        return logger;
    }



    protected NotificationImplementerBase(){

    }

    private Context context;
    private NotificationConfig config;

    /**
     * Cleared after the first onInitialized call, so a callback fires at most once per initialize.
     */
    private InitCallback initListener;

    /**
     * Being a set, registering the same listener twice keeps one entry, so it is called once per
     * change.
     */
    private final Set<ChangeListener> listeners = Collections.synchronizedSet(new HashSet<ChangeListener>());

    protected Context getContext(){
        return context;
    }


    /**
     * All stored alerts, teams and games
     */
    private MasterAlert masterAlert;

    /**
     * Created empty on first use, and replaced by the stored one in onRead when the provider
     * returns data.
     */
    protected MasterAlert getMasterAlert(){
        if(masterAlert == null){
            masterAlert = new MasterAlert();
        }
        return masterAlert;
    }


    /**
     * init the implementer
     * @param c the context
     * @param b1 the init special config
     * @param d the init callback event listener
     */
    @Override
    public void initialize(Context c, NotificationConfig b1, InitCallback d){
        // The provider must exist before readData below, or the read only logs an error, onRead
        // never runs and the init callback is never called.
        super.initDataProvider(c);

        // These are set before the read so that onRead finds the config and the callback whenever
        // the provider calls it.
        context = c;
        config = b1;
        initListener = d;

        readData(this);
    }



    /**
     * A team counts as enabled only when it and its notification id are non-null, since the id is
     * the key in every map. The check also logs the outcome.
     */
    protected boolean checkTeamEnabled(TeamNotification team){
        boolean result = (team != null && team.getNotificationId() != null);
        if(result){
            getLogger().info("checkEnabled, team is enabled. [team:{}]", team);
        }else{
            getLogger().warn("checkEnabled, team is NOT enabled. action return. [team:{}]", team);
        }
        return result;
    }

    protected boolean checkGameEnabled(GameNotification game){
        boolean result = (game != null && game.getNotificationId() != null);
        if(result){
            getLogger().info("checkEnabled, game is enabled. [game:{}]", game);
        }else{
            getLogger().warn("checkEnabled, game is NOT enabled. action return. [game:{}]", game);
        }
        return result;
    }

    @Override
    public NotificationConfig getConfig(){
        return config;
    }
    @Override
    public Alert[] getGlobalAlerts(){
        Collection<Alert> all = getMasterAlert().getGlobalAlerts().values();
        // The array order follows the map's iteration order, and the elements are the stored Alert
        // objects themselves.
        return all.toArray(new Alert[all.size()]);
    }


    /**
     * add a team with this implementer
     * @param team the team to add
     * @return if successful
     */
    @Override
    public boolean addTeam(TeamNotification team){
        if(! checkTeamEnabled(team)){
            return false;
        }

        // An existing team with the same id is replaced, and updateTeamAlerts then overwrites its
        // alerts with fresh copies of the configured team alerts, so earlier switch states for
        // that id are lost.
        getMasterAlert().getTeams().put(team.getNotificationId(), team);
        updateTeamAlerts(team);
        getLogger().info("added successfully");

        notifyDataSetChanged();
        return true;
    }

    protected void updateTeamAlerts(TeamNotification team){
        AlertConfig config = getMasterAlert().getAlertConfig();
        // Without an alert config or configured team alerts, the team keeps whatever alert entry
        // it already had, or none.
        if(team == null || config == null || config.getTeamAlert() == null){
            return;
        }

        String notificationId = team.getNotificationId();
        // Each team gets its own copies, so switching an alert on one team leaves the config and
        // other teams unchanged.
        Alert[] alerts = cloneAlerts(config.getTeamAlert());
        if(notificationId == null || alerts == null){
            return;
        }
        getMasterAlert().getTeamAlerts().put(notificationId, alerts);
    }

    protected Alert[] cloneAlerts(Alert[] from){
        if(from == null){
            return null;
        }
        Alert[] result = new Alert[from.length];
        for (int i = 0; i < from.length; i++) {
            try {
                // If a clone fails, the stack trace is printed and that slot of the result stays
                // null.
                result[i] = from[i].clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * remove a team
     * @param team the team to remove
     * @return if successful
     */
    @Override
    public boolean removeTeam(TeamNotification team){
        if(! checkTeamEnabled(team)){
            return false;
        }
        String id = team.getNotificationId();
        // Both the team and its alerts are removed, so a team added again later starts from the
        // configured alerts.
        getMasterAlert().getTeams().remove(id);
        getMasterAlert().getTeamAlerts().remove(id);
        getLogger().info("removed successfully");

        notifyDataSetChanged();
        return true;
    }

    /**
     * check if has the team
     * @param teamCode the id of the team
     * @return if contain the team
     */
    @Override
    public boolean hasTeam(String teamCode){
        return getMasterAlert().getTeams().containsKey(teamCode);
    }

    /**
     * get all teams
     * @return all teams
     */
    @Override
    public TeamNotification[] getTeams(){
        Collection<TeamNotification> all = getMasterAlert().getTeams().values();
        return all.toArray(new TeamNotification[all.size()]);
    }

    /**
     * remove a game from this implementer
     * @param game the game
     * @return if successful
     */
    @Override
    public boolean removeGame(GameNotification game){
        if(! checkGameEnabled(game)){
            return false;
        }
        String id = game.getNotificationId();
        getMasterAlert().getGames().remove(id);
        getMasterAlert().getGameAlerts().remove(id);
        getLogger().info("removed successfully");

        notifyDataSetChanged();
        return true;
    }

    public GameNotification[] getGames() {
        Collection<GameNotification> all = getMasterAlert().getGames().values();
        return all.toArray(new GameNotification[all.size()]);
    }

    public Alert[] getCustomAlerts() {
        Collection<Alert> all = getMasterAlert().getCustomAlerts().values();
        return all.toArray(new Alert[all.size()]);
    }

    @Override
    public Alert[] getAlerts(String notificationId){
        if(notificationId == null){
            return null;
        }

        // Team alerts are checked first, so when a team and a game share an id the team's alerts
        // are returned. Null means neither map has the id.
        Alert[] alerts = getMasterAlert().getTeamAlerts().get(notificationId);
        if(alerts == null){
            alerts = getMasterAlert().getGameAlerts().get(notificationId);
        }

        return alerts;
    }

    /**
     * Passes this as the write listener, so the write result goes to onWritten, which does nothing
     * with it.
     */
    @Override
    public void refresh(){
        // persist the current alert data
        loadData(getMasterAlert(), this);
    }

    @Override
    public void notifyDataSetChanged() {
        getLogger().info("notifyDataSetChanged");
        if(listeners == null || listeners.size()<=0){
            getLogger().info("There is no listener registered");
            return;
        }
        // The loop runs over a copy taken under the set's lock, so listeners may register or
        // unregister while it runs.
        for (ChangeListener item : new ArrayList<ChangeListener>(listeners)){
            // registerListener adds whatever it is given, so a null entry can be present and is
            // skipped here.
            if(item == null){
                getLogger().warn("There is NULL item in listener list");
                continue;
            }
            getLogger().info("registered listener called, item:{}", item);
            item.onChanged();
        }
    }

    @Override
    public void onRead(Object obj){
        if(obj != null){
            // A null read leaves the current MasterAlert in place, so a first run with nothing
            // stored continues with an empty one.
            masterAlert = (MasterAlert) obj;
        }
        // getMasterAlert is called here, before loadData, so masterAlert is non-null by the time
        // it is written back.
        applyAlertConfig(this.config.getAlertConfig(), getMasterAlert());
        // The merged data is written back with no listener, then the init callback fires; no write
        // result is awaited.
        loadData(masterAlert, null);
        notifyInitFinished();
    }

    /**
     * Here to is the incoming config and from is the stored data, which is updated in place. The
     * config is saved on the MasterAlert and the global and custom maps are rebuilt by
     * mergeAlertMap. Then every stored team or game that already has alerts gets them rebuilt from
     * the configured team or game alerts by mergeAlerts, keeping switch states by type.
     */
    protected void applyAlertConfig(AlertConfig to, MasterAlert from){
        if(to == null || from == null){
            return;
        }


        from.setAlertConfig(to);


        //merge the configured global and custom alerts into the stored ones
        mergeAlertMap(to.getGlobalAlert(), from.getGlobalAlerts());
        mergeAlertMap(to.getCustomerAlert(), from.getCustomAlerts());

        Map<String, Alert[]> teamAlerts = from.getTeamAlerts();
        // getTeams and getGames read the masterAlert field, which onRead also passes as from, so
        // these are the stored teams and games.
        TeamNotification[] teams = getTeams();
        if(teams != null && teamAlerts != null){
            Alert[] newTeamAlert = to.getTeamAlert();
            Alert[] oldTeamAlert;
            for (TeamNotification team : teams) {
                oldTeamAlert = teamAlerts.get(team.getNotificationId());
                // A team with no alert entry is left without one rather than being given the
                // configured defaults.
                if(oldTeamAlert != null){
                    teamAlerts.put(team.getNotificationId(), mergeAlerts(newTeamAlert, oldTeamAlert));
                }
            }
        }

        Map<String, Alert[]> gameAlerts = from.getGameAlerts();
        GameNotification[] games = getGames();
        if(games != null && gameAlerts != null){
            Alert[] newGameAlert = to.getGameAlert();
            Alert[] oldGameAlert;
            for (GameNotification game : games) {
                oldGameAlert = gameAlerts.get(game.getNotificationId());
                // Same merge as for teams, using the configured game alerts.
                if(oldGameAlert != null){
                    gameAlerts.put(game.getNotificationId(), mergeAlerts(newGameAlert, oldGameAlert));
                }
            }
        }
    }

    /**
     * Builds clones of the configured alerts in config order, each taking the switch state of the
     * first stored alert with the same type. Stored types absent from the config are dropped, and
     * if either array is null the result is empty. For example, config [A off, B off] with stored
     * [B on] gives [A off, B on].
     */
    protected Alert[] mergeAlerts(Alert[] to, Alert[] from){
        Alert[] result;
        if(to == null || from == null) {
            result = new Alert[0];
        }else{
            List<Alert> list = new ArrayList<Alert>();
            for (Alert item : to) {
                try {
                    item = item.clone();
                    for (Alert fromItem : from) {
                        String type = item.getType();
                        if(type != null && type.equals(fromItem.getType())){
                            item.switchOn(fromItem.isSwitchOn());
                            break;
                        }
                    }
                    list.add(item);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            result = list.toArray(new Alert[list.size()]);
        }
        return result;
    }

    /**
     * Rebuilds the stored map in place, keyed by alert type. It first adds each configured alert
     * with a non-null type, in config order, taking the switch state of the stored entry under
     * that type. It then adds each remaining stored entry not marked isFromConfig. The configured
     * Alert objects themselves are put in the map and switched. For example, stored {x on, y on
     * custom, z on from config} with config [x off, w off] gives {x on, w off, y on}, and z is
     * dropped.
     */
    protected void mergeAlertMap(Alert[] to, Map<String, Alert> from){
        if(from == null){
            return;
        }

        // The copy is taken before clearing so that stored switch states can still be looked up
        // while the map is refilled.
        Map<String, Alert> cache = new LinkedHashMap<String, Alert>(from);
        from.clear();

        Set<String> containSet = new HashSet<String>();
        Alert item;
        String type;
        if(to != null){
            for (Alert a : to) {
                if(a == null){
                    continue;
                }
                type = a.getType();
                if(type == null){
                    continue;
                }
                // Recording the type keeps the stored entry under the same key from overwriting
                // the configured alert in the loop below.
                containSet.add(type);
                item = cache.get(type);
                if(item != null){
                    a.switchOn(item.isSwitchOn());
                }
                from.put(type, a);
            }
        }

        for (String key : cache.keySet()) {
            item = cache.get(key);
            if(containSet.contains(key) || item.isFromConfig()){
                continue;
            }
            from.put(key, item);
        }
    }

    @Override
    public void onWritten(boolean result) {

    }

    protected void notifyInitFinished(){
        getLogger().info("onInitFinished called");
        if(initListener != null){
            initListener.onInitialized();
            // Nulling the callback makes later onRead calls skip it until initialize supplies a
            // new one.
            initListener = null;
        }
    }

    @Override
    public void registerListener(ChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(ChangeListener listener){
        if(listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


}
