package com.pribelor.magics.entity;

import java.util.List;

/**
 * A page of a user's moments, grouped by day.
 */
public class UserCenterPage {
	public boolean hasNextPage;
	public List<UserCenter> list;
}
