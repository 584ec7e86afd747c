/*
 * Holds one page of Mimi entries with catalog, page size and data count; getMimilist returns the
 * list field itself, which starts empty.
 */
package com.ai9475.mimi.bean;

import java.util.ArrayList;
import java.util.List;

public class AngelList extends Entity  {

	public final static int CATALOG_NEW = 1;
	public final static int CATALOG_HOT = 2;
	public final static int CATALOG_LOGIN = 2;

	private int  catalog;
	private int  pageSize;
	private int  dataCount;
	private List<Mimi>  mimilist = new ArrayList<Mimi>();
	
	
	public int getCatalog() {
		return catalog;
	}


	public int getPageSize() {
		return pageSize;
	}


	public int getDataCount() {
		return dataCount;
	}


	public List<Mimi> getMimilist() {
		return mimilist;
	}


	
	
}
