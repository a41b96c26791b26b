/*
 * One page of OfficialActivitiesBean entries plus the inherited paging fields.
 */
package com.pribelor.magics.entity;

import java.util.List;

public class EventListPage extends BasePageEntity {
    public List<OfficialActivitiesBean> list;
}
