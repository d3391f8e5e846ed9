/*
 * Plain GET to /service/category for one category's programs, with optional paging and sort,
 * always asking for XML.
 */
package com.garlavo.services.request;

import android.text.TextUtils;

import com.garlavo.services.NLSValidationException;
import com.garlavo.services.response.NLSCategoryProgramsResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Get the programs for the corresponding subcategory.
 */
public class CategoryProgramsRequest extends SimpleRequest<NLSCategoryProgramsResponse> {

	private String categoryId;
	/**
	 * Integer.MIN_VALUE marks unset; buildParams sends ps and pn only when the value is above
	 * zero.
	 */
	private int pageSize = Integer.MIN_VALUE;
	private int pageNumber = Integer.MIN_VALUE;
	
	private String sort;
	
	public CategoryProgramsRequest(String categoryId) {
		super();
		this.categoryId = categoryId;
	}

	/**
	 * Zero or a negative page leaves pn out; setPageNumber(3) sends pn=3.
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	@Override
	public void validate() throws NLSValidationException {
		// A null or empty ID fails here, before any request is built.
		if(TextUtils.isEmpty(this.categoryId)){
			throw new NLSValidationException("Category ID must not be empty");
		}
	}

	@Override
	public Map<String, String> buildParams() {
		Map<String, String> params = new HashMap<String, String>();
		
		// When sent through NLSClient, validate has already rejected an empty categoryId, so id
		// always carries a value.
		params.put("id", categoryId);
		
		if(pageSize > 0){
			params.put("ps", String.valueOf(pageSize));
		}
		if(pageNumber > 0){
			params.put("pn", String.valueOf(pageNumber));
		}
		
		if(!TextUtils.isEmpty(sort)){
			params.put("sort", sort);
		}
		
		params.put("format", "xml");
		
		return params;
	}	
	
	@Override
	public String getPath() {
		return "/service/category";
	}

	@Override
	public Class<NLSCategoryProgramsResponse> getResponseClass() {
		return NLSCategoryProgramsResponse.class;
	}

}
