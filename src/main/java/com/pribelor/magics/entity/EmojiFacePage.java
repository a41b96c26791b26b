/*
 * One page of EmojiFace results together with the inherited paging fields.
 */
package com.pribelor.magics.entity;

import java.util.List;

public class EmojiFacePage extends BasePageEntity {
    public List<EmojiFace> list;
}
