/*
 * Paging counters and flags inherited by the page classes that add a typed result list.
 */
package com.pribelor.magics.entity;

public class BasePageEntity {

    public int currentPage;
    public int pageSize;
    public int allRow;
    public int totalPage;
    public boolean hasNextPage;
    public boolean hasPreviousPage;
    public boolean firstPage;
    public boolean lastPage;

}
