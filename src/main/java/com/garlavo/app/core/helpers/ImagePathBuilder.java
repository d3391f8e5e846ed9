/*
 * Builds image URLs by asking ConfigManager for a template keyed "nl.image.path.*" with
 * per-request values such as an id. Most kinds also get a deviceType override of "android" or
 * "androidtab". Program images are first renamed to a device- and use-specific file name, then
 * passed through the program template, while headline images skip config entirely. The no-argument
 * constructor leaves context and config null until the members injector fills them, so any
 * config-backed method called before that fails.
 */
package com.garlavo.app.core.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.app.core.application.manager.impl.DeviceInfoManager.DeviceTypeChecker;
import com.garlavo.app.core.service.bean.V5HeadLine;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.application.config2.ConfigManager.ConfigAccess.RequestFactory;
import com.garlavo.services.bean.NLSDynamicLead;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSTeam;

public class ImagePathBuilder {

    Context context;
    protected ConfigManager config;

    public ImagePathBuilder() {

    }

    public ImagePathBuilder(Context context, ConfigManager config) {
        this.context = context;
        this.config = config;
    }

    public String dynamicLeadImagePath(NLSDynamicLead dl) {
        return config.getValue("nl.image.path.dl",
                RequestFactory.create("id", dl.getId())
                        .putOverride("deviceType", getDeviceType()));
    }

    /**
     * The team's code, not an id, is sent as "id", the same key teamLogoPathById uses with a raw
     * string.
     */
    public String teamLogoPath(NLSTeam team) {
        return config.getValue("nl.image.path.teamlogo",
                RequestFactory.create("id", team.getCode())
                        .putOverride("deviceType", getDeviceType()));
    }

    public String teamLogoPathById(String teamId) {
        return config.getValue("nl.image.path.teamlogo",
                RequestFactory.create("id", teamId)
                        .putOverride("deviceType", getDeviceType()));
    }

    /**
     * Returned as stored, with no config lookup or device suffix.
     */
    public String headlineImagePath(V5HeadLine headLine) {
        return headLine.getImage();
    }

    /**
     * No deviceType override is added here or in leagueLogoPath, and request keys are passed
     * verbatim: "sportId" here, all-lowercase "leagueid" there.
     */
    public String sportLogoPath(NLSGame game) {
        return config.getValue("nl.image.path.sportlogo",
                RequestFactory.create("sportId", game.getSportId()));
    }

    public String leagueLogoPath(NLSGame game) {
        return config.getValue("nl.image.path.leaguelogo",
                RequestFactory.create("leagueid", game.getLeagueId()));
    }

    public String programImagePath(NLSProgram program) {
        return programImagePathFor(program, false);
    }

    public String programImagePathFor(NLSProgram program, boolean forPlayback) {
        return buildProgramImagePath(program.getImage(), forPlayback);
    }

    /**
     * Null or empty input returns null without a config lookup. Only names ending in "_es.jpg" or
     * "_es.png" are rewritten: on a phone, "a_es.jpg" becomes "a_android_es.jpg" for display and
     * "a_android_eb.jpg" for playback, and on a tablet "a_es.png" becomes "a_androidtab_es.png"
     * for display. Other names go through unchanged.
     */
    public String buildProgramImagePath(String originImage, boolean forPlayback) {
        String ret = null;
        if (!TextUtils.isEmpty(originImage)) {
            String deviceTypeStr = "_" + getDeviceType() + (forPlayback ? "_eb" : "_es");
            String cdnImage = originImage;
            if (originImage.endsWith("_es.jpg")) {
                cdnImage = originImage.replace("_es.jpg", deviceTypeStr + ".jpg");
            } else if (originImage.endsWith("_es.png")) {
                cdnImage = originImage.replace("_es.png", deviceTypeStr + ".png");
            }
            ret = config.getValue("nl.image.path.program", RequestFactory.create("image", cdnImage));
        }
        return ret;
    }

    /**
     * Returns "android" when DeviceTypeChecker.hasDeviceType(1) is true and "androidtab"
     * otherwise; because it is protected, a subclass override changes every deviceType value and
     * program file suffix.
     */
    protected String getDeviceType() {
        return DeviceTypeChecker.hasDeviceType(1) ? "android" : "androidtab";
    }
}
