package com.garlavo.services.request;

import android.text.TextUtils;

import com.garlavo.services.response.NLSSearchResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link SearchRequest} provides a way to search games, programs,
 * channels, categories or playlists by name, category, etc.
 */
public class SearchRequest extends SimpleRequest<NLSSearchResponse> {

    /**
     * Search type codes sent as the "type" parameter. They are public but not final, so any caller
     * can reassign them.
     */
    public static int SEARCH_ALL = 0;
    public static int SEARCH_GAMES = 1;
    public static int SEARCH_PROGRAMS = 2;
    public static int SEARCH_CHANNELS = 3;
    public static int SEARCH_CATEGORIES = 4;
    public static int SEARCH_PLAYLISTS = 5;

    /**
     * Integer.MIN_VALUE marks the type as unset, so buildParams sends "type" only once setType
     * gives 0 or more.
     */
    private int type = Integer.MIN_VALUE;

    private String filterQuery;

    /**
     * search category by category ids, sent as a comma separated list.
     */
    private String[] categoryIds;

    /**
     * filter all games for a given league id.
     */
    private String leagueId;

    /**
     * a comma separate list of days.(e.g. 16,17,18)
     */
    private String days;

    /**
     * filter all games, programs for a given minimum date.
     */
    private String minDate;

    /**
     * filter all games, programs for a given maximum date.
     */
    private String maxDate;

    /**
     * Joined with commas and sent as "paramArray" when the array is non-empty.
     */
    private String[] parameters;

    /**
     * Page size, sent only when greater than 0.
     */
    private int pageSize = Integer.MIN_VALUE;

    /**
     * Page number, sent only when greater than 0.
     */
    private int pageNumber = Integer.MIN_VALUE;

    private String sortBy;

    /**
     * One of the SEARCH_* constants.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * The words a result's name or description must hold, sent as "fq".
     */
    public void setFilterQuery(String filterQuery) {
        this.filterQuery = filterQuery;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();

        // SEARCH_ALL is 0, so it passes this check and is sent explicitly rather than left out.
        if (type >= 0) {
            params.put("type", String.valueOf(type));
        }

        if (!TextUtils.isEmpty(filterQuery)) {
            // filter query, e.g. fq=Subscriptions:*
            params.put("fq", filterQuery);
        }

        // A null or empty array adds nothing. Otherwise {"a","b"} becomes "cidArray=a,b". The ids
        // are not escaped, so an id that contains a comma splits into two ids.
        if ((categoryIds != null) && (categoryIds.length > 0)) {
            StringBuilder boBuf = new StringBuilder();
            boBuf.append(categoryIds[0]);
            for (int i = 1; i < categoryIds.length; ++i) {
                boBuf.append(",");
                boBuf.append(categoryIds[i]);
            }
            params.put("cidArray", boBuf.toString());
            // Clears the builder after use; the map already holds its own String.
            boBuf.setLength(0);
        }

        if (!TextUtils.isEmpty(leagueId)) {
            params.put("lid", leagueId);
        }

        if (!TextUtils.isEmpty(days)) {
            params.put("days", days);
        }

        if (!TextUtils.isEmpty(minDate)) {
            params.put("mindate", minDate);
        }

        if (!TextUtils.isEmpty(maxDate)) {
            params.put("maxdate", maxDate);
        }

        if ((parameters != null) && (parameters.length > 0)) {
            StringBuilder boBuf = new StringBuilder();
            boBuf.append(parameters[0]);
            for (int i = 1; i < parameters.length; ++i) {
                boBuf.append(",");
                boBuf.append(parameters[i]);
            }
            params.put("paramArray", boBuf.toString());
            boBuf.setLength(0);
        }

        // Zero, negative and the unset default all leave out "ps", so the server's page size
        // applies.
        if (pageSize > 0) {
            params.put("ps", String.valueOf(pageSize));
        }

        if (pageNumber > 0) {
            params.put("pn", String.valueOf(pageNumber));
        }

        if (!TextUtils.isEmpty(sortBy)) {
            params.put("s", sortBy);
        }

        // Always added last, so the response is always requested as XML whatever the other fields
        // hold.
        params.put("format", "xml");
        return params;
    }

    @Override
    public String getPath() {
        return "/service/search";
    }

    @Override
    public Class<NLSSearchResponse> getResponseClass() {
        return NLSSearchResponse.class;
    }
}
