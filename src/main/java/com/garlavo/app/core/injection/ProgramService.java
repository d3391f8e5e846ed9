/*
 * Loads category programs, search results and program details from the default APIManager and maps
 * them to UI types. The two list methods share one page counter. The load mode resets it to 1 or
 * advances it, a failed paging request rolls it back, and a SimpleEntry(9) is appended when the
 * response reports more total pages than the current page. Because the counter belongs to the
 * instance, mixing category and search calls on one service moves a single page number for both.
 * getProgramDetail builds a UIProgram with a parsed date and two image paths, and returns null
 * when the lookup fails.
 */
package com.garlavo.app.core.injection;

import android.text.TextUtils;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.app.core.helpers.DateParser;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.app.core.helpers.WebLauncher;
import com.garlavo.app.core.mapper.CategoryConverter;
import com.garlavo.app.core.mapper.ProgramConverter;
import com.garlavo.common.error.CommonException;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;
import com.garlavo.services.NLSException;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.request.CategoryProgramsRequest;
import com.garlavo.services.request.ProgramDetailsRequest;
import com.garlavo.services.request.SearchRequest;
import com.garlavo.services.response.NLSCategoryProgramsResponse;
import com.garlavo.services.response.NLSSearchResponse;

import java.util.ArrayList;
import java.util.List;

public class ProgramService
{
    ProgramConverter programMapper;

    CategoryConverter categoryMapper;

    DateParser dateFormatter;

    ImagePathBuilder imageUrlBuilder;

    /**
     * The page last requested by either list method; it is 0 before the first call, so paging
     * first requests page 1.
     */
    private int currentPage;

    public List<UIEntry> getCategoryPrograms(String categoryId, LoadMode mode) throws LoadException, CacheException, CommonException
    {
        List<UIEntry> children = null;

        CategoryProgramsRequest request = new CategoryProgramsRequest(categoryId);
        // FIRST_LOADING sets 1, two PULL_UP_PAGING calls then request pages 2 and 3, and
        // PULL_DOWN_REFRESH returns to 1; a null mode throws NullPointerException at the switch.
        switch (mode)
        {
            case PULL_DOWN_REFRESH:
                currentPage = 1;
                break;

            case PULL_UP_PAGING:
                currentPage++;
                break;

            case FIRST_LOADING:
                currentPage = 1;
                break;

        }

        request.setPageNumber(currentPage);

        NLSCategoryProgramsResponse response = null;
        try
        {
            response = APIManager.getDefault().execute(request);
        } catch (NLSException e)
        {
            // Only paging is rolled back, so a retry of the failed page asks for the same number
            // again; refresh and first loads stay at 1.
            if (mode == LoadMode.PULL_UP_PAGING)
            {
                currentPage--;
            }
            // Only NLSException is caught; response stays null and the method returns null, while
            // other exceptions propagate.
            WebLauncher.handleFeedError(e);
        }

        if (response != null)
        {
            List<UIEntry> items = new ArrayList<>();
            if (response.getPrograms() != null && response.getPrograms().size() != 0)
            {
                // Programs come first in the list, followed by subcategories and then the paging
                // entry.
                items.addAll(programMapper.convertAll(response.getPrograms()));
            }

            if (response.getSubCategories() != null && response.getSubCategories().size() != 0)
            {
                items.addAll(categoryMapper.convertAll(response.getSubCategories()));
            }

            // more pages available: append a load-more entry
            if (response.getPaging() != null && response.getPaging().getTotalPages() > currentPage)
            {
                items.add(new UIEntry.SimpleEntry(9));
            }

            // An empty result becomes null, the same value a failed request returns.
            children = items.isEmpty() ? null : items;
        }

        return children;
    }

    public List<UIEntry> getSearchResults(LoadMode mode, int type) throws LoadException, CacheException, CommonException
    {
        // Delegates with a null filter query.
        return getSearchResults(mode, type, null);
    }

    public List<UIEntry> getSearchResults(LoadMode mode, int type, String query) throws LoadException, CacheException, CommonException
    {
        List<UIEntry> children = null;

        SearchRequest request = new SearchRequest();
        request.setType(type);
        request.setFilterQuery(query);

        switch (mode)
        {
            case PULL_DOWN_REFRESH:
                currentPage = 1;
                break;

            case PULL_UP_PAGING:
                currentPage++;
                break;

            case FIRST_LOADING:
                currentPage = 1;
                break;

        }

        request.setPageNumber(currentPage);

        NLSSearchResponse response = null;
        try
        {
            response = APIManager.getDefault().execute(request);
        } catch (NLSException e)
        {
            if (mode == LoadMode.PULL_UP_PAGING)
            {
                currentPage--;
            }
            WebLauncher.handleFeedError(e);
        }

        if (response != null)
        {
            // Unlike category loading, a page without programs returns null even if paging reports
            // more pages.
            if (response.getPrograms() != null && response.getPrograms().size() != 0)
            {
                List<UIEntry> items = new ArrayList<>();
                items.addAll(programMapper.convertAll(response.getPrograms()));

                if (response.getPaging() != null && response.getPaging().getTotalPages() > currentPage)
                {
                    items.add(new UIEntry.SimpleEntry(9));
                }

                // items holds at least one program at this point, so this always returns the list.
                children = items.isEmpty() ? null : items;
            }
        }

        return children;
    }

    public UIProgram getProgramDetail(String programId)
    {
        ProgramDetailsRequest request = new ProgramDetailsRequest(programId);
        try
        {
            // Only NLSException is caught; its stack trace is printed and null is returned.
            NLSProgram program = APIManager.getDefault().execute(request).getDetail();

            // A null program or an empty id yields null rather than a partly filled UIProgram.
            if (program != null && !TextUtils.isEmpty(program.getId()))
            {
                UIProgram item = new UIProgram();
                item.setId(String.valueOf(program.getId()));
                item.setSeoName(program.getSeoName());
                item.setName(program.getName());
                item.setDescription(program.getDescription());
                item.setRunTime(program.getRuntime());
                item.setReleaseDate(dateFormatter.parseLocal(program.getReleaseDate()));

                // The boolean picks the image size: false for the regular image URL, true for the
                // big one, both from the same image.
                item.setImageUrl(imageUrlBuilder.buildProgramImagePath(program.getImage(), false));
                item.setBigImageUrl(imageUrlBuilder.buildProgramImagePath(program.getImage(), true));

                return item;
            }
        } catch (NLSException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Tells the list methods how to move the page counter: the two resets set page 1, and paging
     * advances it by one.
     */
    public enum LoadMode
    {
        PULL_DOWN_REFRESH,
        PULL_UP_PAGING,
        FIRST_LOADING
    }
}
