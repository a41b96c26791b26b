/*
 * One page of Emoticon results plus the inherited paging fields.
 */
package com.pribelor.magics.entity;

import java.util.List;

public class EmoticonPage extends BasePageEntity {
    public List<Emoticon> list;
}
