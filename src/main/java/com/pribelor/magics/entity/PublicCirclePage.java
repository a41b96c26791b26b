package com.pribelor.magics.entity;

import java.util.List;

/**
 * A page of recommended circle pictures.
 */
public class PublicCirclePage extends BasePageEntity {
	public List<PublicCircleBean> list;
}
