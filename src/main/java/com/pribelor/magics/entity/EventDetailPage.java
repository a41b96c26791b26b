/*
 * One page of EventCircleBean posts plus the inherited paging fields.
 */
package com.pribelor.magics.entity;

import java.util.List;

public class EventDetailPage extends BasePageEntity {
    public List<EventCircleBean> list;
}
