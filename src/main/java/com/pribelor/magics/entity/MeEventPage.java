package com.pribelor.magics.entity;

import java.util.List;

/**
 * A page of a user's own posts.
 */
public class MeEventPage extends BasePageEntity {
	public List<MeEvent> list;
}
